/*
 * Account-creation screen that collects names, an email and two password fields, checks them
 * locally and then posts a CREATEUSER request off the UI thread. onClick runs checkValidation,
 * which uses checkEmailId, then asks the datetimefunction helper about connectivity before
 * starting RegistrationProcess. Its doInBackground calls createAccount. createAccount joins the
 * fields and a short timezone code into one semicolon-separated string, sends it to
 * helper.getURL() and reads the integer "status" attribute of the reply's root element. The
 * three-state Boolean result (true created, false email taken, null failure) chooses the toast in
 * onPostExecute.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class registration extends Activity implements View.OnClickListener {
	private EditText txtFname,txtLname,txtEmail,txtPassword,txtConfirmPassword;
	private Button btnRegister,btnBack;
	/**
	 * Created in onCreate and used for the server URL, dialogs and the connectivity check, so it
	 * exists before any click is handled.
	 */
	private datetimefunction helper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		txtFname=(EditText)findViewById(R.id.txtFname);
		txtLname=(EditText)findViewById(R.id.txtLname);
		txtEmail=(EditText)findViewById(R.id.txtEmail);
		txtPassword=(EditText)findViewById(R.id.txtPass);
		txtConfirmPassword=(EditText)findViewById(R.id.txtConfirmPass);
		btnRegister=(Button)findViewById(R.id.btnRegister);
		btnBack=(Button)findViewById(R.id.btnBack);
		
		btnBack.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		
		helper=new datetimefunction(this);
		
	}
	
	private boolean checkEmailId() {
		 
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	 
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		// The input is trimmed before matching, so surrounding spaces do not cause a rejection.
		Matcher matcher = pattern.matcher(txtEmail.getText().toString().trim());
		return  matcher.matches();	 
	}
	
	/**
	 * Runs createAccount off the UI thread behind a cancelable progress dialog; its Boolean result
	 * keeps createAccount's three states.
	 */
	private class RegistrationProcess extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener
	{
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			progressDialog=new ProgressDialog(registration.this);
			progressDialog.setTitle("Creating account...");
			progressDialog.setMessage("please wait...");
			// Being cancelable lets the back key dismiss the dialog, which routes to onCancel
			// below and cancels the task.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();			
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {	
			return createAccount();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog may already be gone after a cancel, hence the check.
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			// null means the request or the parsing failed, as opposed to a server answer.
			if(result==null){
				Toast.makeText(getBaseContext(), "Request unsuccessfull", Toast.LENGTH_LONG).show();
			}else if(result){
				Toast.makeText(getBaseContext(), "Account created successfully", Toast.LENGTH_LONG).show();
				// On success the screen closes, because onBackPressed here calls finish().
				onBackPressed();
				
			}else{
				Toast.makeText(getBaseContext(), "Email id already exists", Toast.LENGTH_LONG).show();
				// false is the server's status 0, reported as a duplicate email, so the email
				// field is selected for correction.
				txtEmail.selectAll();
				txtEmail.requestFocus();
				
			}			
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			Toast.makeText(getBaseContext(), "Cancelled", Toast.LENGTH_LONG).show();
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			if(dialog!=null)
				dialog.dismiss();
			// cancel(true) asks to interrupt doInBackground; afterwards onCancelled runs instead
			// of onPostExecute, so no result toast is shown.
			cancel(true);
		}
		
	}
	
	/**
	 * Checks run in field order and stop at the first failure, so the user sees a single toast and
	 * false is returned.
	 */
	private boolean  checkValidation()
	{
		// all fields are required, email must be valid and both passwords must match
		if(txtFname.getText()!=null && txtFname.getText().toString().trim().equalsIgnoreCase("")){
				Toast.makeText(getBaseContext(), "Please enter firstname", Toast.LENGTH_LONG).show();
				return false;		
		}else if(txtLname.getText()!=null && txtLname.getText().toString().trim().equalsIgnoreCase("")){
				Toast.makeText(getBaseContext(), "Please enter lastname", Toast.LENGTH_LONG).show();
				return false;
		}else if(!checkEmailId()){
				Toast.makeText(getBaseContext(), "Please enter valid email", Toast.LENGTH_LONG).show();
				return false;
			
		}else if(txtPassword.getText() != null && txtPassword.getText().toString().trim().equalsIgnoreCase("")){
				Toast.makeText(getBaseContext(), "Please enter password", Toast.LENGTH_LONG).show();
				return false;
		}else if(txtConfirmPassword.getText() != null && txtConfirmPassword.getText().toString().trim().equalsIgnoreCase("")){
				Toast.makeText(getBaseContext(), "Please enter conform password", Toast.LENGTH_LONG).show();
				return false;
		}else if(!txtPassword.getText().toString().trim().equals(txtConfirmPassword.getText().toString().trim())){
				Toast.makeText(getBaseContext(), "Password must be same", Toast.LENGTH_LONG).show();
				return false;		
		}

		return true;		
	}

	private Boolean createAccount() {
		// The system configuration supplies the user's locale; when it has none, the JVM default
		// is used, and that locale picks the calendar and formats the timezone name.
		Configuration userConfig = new Configuration();
		Settings.System.getConfiguration(getContentResolver(), userConfig);
		if(userConfig.locale==null) userConfig.locale=Locale.getDefault();
		Calendar cal = Calendar.getInstance(userConfig.locale);
		TimeZone tz = cal.getTimeZone();	
		// false asks for the standard-time name in short form; the null check below handles the
		// case where no name comes back.
		String timezon=tz.getDisplayName(false,TimeZone.SHORT,userConfig.locale);
		if(timezon==null)
			{
				helper.showDialog("Please select Locale First");
				return false;
			}
		else
			{
				//keep only the offset part and encode its sign as P (plus) or M (minus)
				if(timezon.contains("+"))
					timezon=timezon.substring(timezon.indexOf('+'),timezon.length());
				else if(timezon.contains("-"))
					timezon=timezon.substring(timezon.indexOf('-'),timezon.length());
				
				
				// For example "GMT+05:30" is cut to "+05:30" above and becomes "P05:30" here,
				// "GMT-03:00" ends as "M03:00", and a name without a sign, such as "IST", is sent
				// unchanged.
				timezon = timezon.replace("+","P");

				timezon = timezon.replace("-","M");
				
				// The server receives first;last;email;password;timezone in this order as
				// "newuser", so a ';' typed in any field adds an extra segment.
				String newuser=txtFname.getText().toString().trim()+";"+txtLname.getText().toString().trim()+";"+txtEmail.getText().toString().trim()+";"+txtPassword.getText().toString().trim()+";"+timezon;

			HttpPost httppost=new HttpPost(helper.getURL());
			HttpClient httpclient=new DefaultHttpClient();
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("doAction", "CREATEUSER"));
			nameValuePairs.add(new BasicNameValuePair("newuser", newuser));
			
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// execute blocks until the reply arrives, which is why createAccount is called
				// only from doInBackground.
				HttpResponse res=httpclient.execute(httppost);
				
	     		//read response
	     		InputStream is=res.getEntity().getContent();
	     		
	     		//read response from stream
	     		 BufferedInputStream bis = new BufferedInputStream(is);
	             // The reply is read one byte at a time into a growable buffer (initial capacity
	             // 20) until end of stream, then decoded with the platform default charset.
	             ByteArrayBuffer baf = new ByteArrayBuffer(20);
	             int current = 0;
	             while((current=bis.read())!=-1){
	                baf.append((byte)current);	                	
	             }
	             String responseBody=new String(baf.toByteArray());
	             			             
	             
	             DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	             DocumentBuilder db=dbf.newDocumentBuilder();
	             InputSource is1=new InputSource();
	             is1.setCharacterStream(new StringReader(responseBody));
	             Document doc=db.parse(is1);
	             NodeList nodes=doc.getChildNodes();
	             // The document's first child is taken as the root element, whose "status"
	             // attribute carries the result code.
	             Node rootNode=nodes.item(0);
	             NamedNodeMap att=rootNode.getAttributes();
	             Node status=att.getNamedItem("status");	             
				
	             // Status 0 gives false (email exists) and 1 gives true; any other number falls
	             // through to the null return after the try block.
	             if(Integer.parseInt(status.getNodeValue())==0)
	            	 return false;
	             else if(Integer.parseInt(status.getNodeValue())==1)
	            	 return true;
				
			} catch (Exception e) {	
				// Any failure here, whether network, XML, or a missing or non-numeric status,
				// becomes null, which onPostExecute reports as an unsuccessful request.
				System.out.println("Error: "+e.getMessage());
				return null;
			} finally {
				httpclient.getConnectionManager().shutdown(); // releases the reply's stream and connection
			}
			return null;
			}		
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnRegister) {
			
			// Validation runs first on the UI thread because it shows toasts; the network task
			// starts only when every field passes and a connection is available.
			if(checkValidation()){
				if(helper.checkInternetConnection())
					new registration.RegistrationProcess().execute();
				else
					helper.showDialog("Network not found");
			}
			
		}
		else if(v == btnBack)
		{
			onBackPressed();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}
