/*
 * Sign-in screen that checks an email and password against the server and, on success, stores them
 * in the "userdetails" preferences. onCreate pre-fills the fields from helper.getUserInfo() when
 * both values are present. Pressing save runs ckeckValidation and the connectivity check, then
 * addUserIfExists starts an AsyncTask whose background step calls checkUser. checkUser posts a
 * GETUSER request and reads the integer "status" attribute of the reply's root element. A true
 * result saves the details, starts the sync notification service and closes the screen; false
 * reports invalid details and null an unsuccessful request.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class signin extends Activity implements View.OnClickListener {
	private EditText txtUname, txtPass;
	private SharedPreferences userDetails;
	private Button btnBack;
	private datetimefunction helper;
	private ImageButton imgbtnSave, imgbtnCreateAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
		txtUname = (EditText) findViewById(R.id.txtUname);
		txtPass = (EditText) findViewById(R.id.txtPassword);
		imgbtnSave = (ImageButton) findViewById(R.id.imgbtnSave);
		btnBack = (Button) findViewById(R.id.btnBack);
		imgbtnCreateAccount = (ImageButton) findViewById(R.id.imgbtnCreateAccount);

		btnBack.setOnClickListener(this);

		imgbtnSave.setOnClickListener(this);
		imgbtnCreateAccount.setOnClickListener(this);
		helper = new datetimefunction(this);
		String[] userInfo = helper.getUserInfo();
		// Both entries must be non-null, so a stored name without a password leaves the fields
		// empty.
		if (userInfo[0] != null && userInfo[1] != null) {
			txtUname.setText(userInfo[0]);
			txtPass.setText(userInfo[1]);
		}
	}

	private boolean ckeckValidation() {
		// user name must contain "." and "@", and password must not be empty
		boolean emailExists = true, passwordExists = true;

		// Only the presence of '.' and '@' is checked, in any order, so "a.b@c" passes here even
		// though registration's pattern would reject it.
		if (!txtUname.getText().toString().trim().contains(".")
				|| !txtUname.getText().toString().trim().contains("@"))
			emailExists = false;

		if (txtPass.getText().toString().trim().equals(""))
			passwordExists = false;

		return (emailExists && passwordExists);
	}

	private Boolean checkUser() {

		HttpPost httppost = new HttpPost(helper.getURL());
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		DefaultHttpClient httpclient = new DefaultHttpClient(params);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		String uname = txtUname.getText().toString().trim();
		String pass = txtPass.getText().toString().trim();

		nameValuePairs.add(new BasicNameValuePair("doAction", "GETUSER"));
		nameValuePairs.add(new BasicNameValuePair("username", uname));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		// The trimmed user name is sent twice, once as "username" and once as "email".
		nameValuePairs.add(new BasicNameValuePair("email", uname));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			ResponseHandler<String> res = new BasicResponseHandler();

			// BasicResponseHandler returns the body as a string and throws for a status code of
			// 300 or more, which the empty catch turns into a null result.
			String responseBody = httpclient.execute(httppost, res);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is1 = new InputSource();
			is1.setCharacterStream(new StringReader(responseBody));
			Document doc = db.parse(is1);
			NodeList nodes = doc.getChildNodes();
			Node rootNode = nodes.item(0);
			NamedNodeMap att = rootNode.getAttributes();
			Node status = att.getNamedItem("status");

			// Status 1 means valid credentials; 0 and any other number both give false, so only an
			// exception leads to null.
			if (Integer.parseInt(status.getNodeValue()) == 0)
				return false;
			else if (Integer.parseInt(status.getNodeValue()) == 1)
				return true;
			else
				return false;
		} catch (Exception e) {

		} finally {
			httpclient.getConnectionManager().shutdown(); // releases the connection
		}
		return null; // no answer could be read
	}

	private void addUserIfExists() {
		new AsyncTask<Void, Void, Boolean>() {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(signin.this, "Authenticating...","Please wait...");
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return checkUser();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The dialog from ProgressDialog.show cannot be cancelled by the user, so it is
				// closed here before any branch.
				progressDialog.dismiss();
				if (result == null) {
					Toast.makeText(signin.this, "Request unsuccessfull", Toast.LENGTH_LONG).show();
				} else if (result) {
					// saveLoginDetails runs first, so the credentials are stored before
					// startSyncNotificationService is called and before the screen closes.
					saveLoginDetails();
					// start sync notification service
					helper.startSyncNotificationService();
					onBackPressed();
				} else {
					Toast.makeText(signin.this, "Invalid login details", Toast.LENGTH_LONG)
							.show();

				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	private void saveLoginDetails() {
		userDetails = getSharedPreferences("userdetails", MODE_PRIVATE);
		SharedPreferences.Editor ed = userDetails.edit();
		// clear() drops every other key in "userdetails", so after a successful sign-in the file
		// holds only these two entries.
		ed.clear();
		ed.putString("username", txtUname.getText().toString().trim());
		ed.putString("password", txtPass.getText().toString().trim());
		ed.commit();
		Toast.makeText(signin.this, "Login details are saved..", Toast.LENGTH_LONG).show();

	}

	@Override
	public void onClick(View v) {
		if (v == imgbtnSave) {
			// Any validation failure, including an empty password, shows the same "Enter valid
			// email" message.
			if (ckeckValidation()) {
				if (helper.checkInternetConnection())
					addUserIfExists();
				else
					helper.showDialog("Network not found");
			} else
				Toast.makeText(signin.this, "Enter valid email", Toast.LENGTH_LONG).show();
		} else if (v == imgbtnCreateAccount) {
			// Registration opens on top of this screen; when it finishes, the user comes back
			// here.
			Intent intentCreateAccount = new Intent(signin.this,
					registration.class);
			startActivity(intentCreateAccount);
		} else if (v == btnBack)
			onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
