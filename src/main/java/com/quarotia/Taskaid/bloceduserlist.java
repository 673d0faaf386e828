/*
 * Android screen that loads the signed-in account's blocked users from a server, shows each one as
 * a check box row, and lets the user unblock or permanently block the checked ones. On start,
 * BlockedUsers runs getBlockedUsers off the UI thread: getUserList posts a form and parses the XML
 * reply, filling users and arrKeys, and onPostExecute then calls displayBlockedUsers to rebuild
 * the table. Check box clicks add or remove ids in arrUserIds, and the two buttons send those ids,
 * joined by semicolons, through setUserStatus or BlockPermanent in their own background tasks.
 * When the reply status is 1, unblocked users are also inserted into the local userlist table, and
 * both actions drop the chosen users from users and arrKeys before the table is redrawn.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class bloceduserlist extends Activity implements View.OnClickListener {

	// Button at top
	private Button btnUnblock;
	private Button btnPermanentBlock;

	// Table listing the blocked users
	private TableLayout tblUserlist;

	/**
	 * Details of each listed user, keyed by the userid attribute string from the server reply; a
	 * HashMap keeps no order, so display order comes from arrKeys.
	 */
	private Map<String, userDetails> users = new HashMap<String, userDetails>();
	/**
	 * Ids of the check boxes currently ticked, as strings; toggled in onClick and cleared after a
	 * successful unblock or permanent block.
	 */
	private ArrayList<String> arrUserIds;
	/**
	 * User ids in the order the server listed them; displayBlockedUsers walks this list to look up
	 * entries in users.
	 */
	private ArrayList<String> arrKeys;
	/**
	 * Supplies the stored login pair, the server URL, the network check, dialogs and SQL string
	 * escaping used throughout this screen.
	 */
	private datetimefunction helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blockeduser);

		btnPermanentBlock = (Button) findViewById(R.id.btnPermanentBlock);
		btnUnblock = (Button) findViewById(R.id.btnUnblockUser);
		tblUserlist = (TableLayout) findViewById(R.id.tblBlockeduser);

		btnUnblock.setOnClickListener(this);
		btnPermanentBlock.setOnClickListener(this);

		arrUserIds = new ArrayList<String>();
		arrKeys = new ArrayList<String>();
		helper = new datetimefunction(this);

		// The list is fetched only when a network is found; otherwise the table stays empty and
		// the user sees a toast.
		if (helper.checkInternetConnection()) {
			new BlockedUsers().execute();
		} else
			Toast.makeText(this, "Network not found", Toast.LENGTH_LONG).show();
	}

	/**
	 * Posts doAction=GETUSERLIST with the stored username, password and the given usertype, then
	 * parses the reply body as an XML DOM. Returns null when either credential is null or when any
	 * step throws, including the HttpResponseException that BasicResponseHandler raises for a
	 * status of 300 or above.
	 */
	private Document getUserList(String blockUnblock) {
		Document doc = null;

		String[] userInfo = helper.getUserInfo();

		String uname = userInfo[0];
		String pass = userInfo[1];

		DefaultHttpClient hc = new DefaultHttpClient();
		ResponseHandler<String> res = new BasicResponseHandler();
		HttpPost postMethod = new HttpPost(helper.getURL());

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		nameValuePairs.add(new BasicNameValuePair("doAction", "GETUSERLIST"));
		nameValuePairs.add(new BasicNameValuePair("username", uname));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		nameValuePairs.add(new BasicNameValuePair("usertype", blockUnblock));

		// The form is built before this check, but nothing is sent unless both credentials are
		// present.
		if (uname != null && pass != null) {
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String responseBody = hc.execute(postMethod, res);

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is1 = new InputSource();
				is1.setCharacterStream(new StringReader(responseBody));
				doc = db.parse(is1);
			} catch (Exception e) {
				System.out.println("Error : " + e.getMessage());
			}
		}

		return doc;
	}

	/**
	 * Returns the text of the element's first child only when that child is character data (text
	 * or CDATA); for <firstname>Ann</firstname> it gives "Ann", and for <firstname/> or an element
	 * whose first child is another element it gives "".
	 */
	private String getNodeValue(Element e) {
		String str = "";

		Node node = e.getFirstChild();
		if (node instanceof CharacterData) {
			CharacterData cd = (CharacterData) node;
			str = cd.getData();
		}

		return str;
	}

	/**
	 * Looks up uid in the local userlist table through its own database connection and reports
	 * true when at least one row matches; the cursor and database are closed on both branches.
	 */
	private boolean isUserAlreadyExistsInDatabase(String userid) {
		boolean isExists = false;

		SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		Cursor userInfo = db.query("userlist", new String[] { "id" },
				"uid = ?", new String[] { userid }, null, null, null);
		if (userInfo != null && userInfo.moveToFirst()) {
			userInfo.close();
			db.close();
			isExists = true;
		} else {
			userInfo.close();
			db.close();

			isExists = false;
		}

		return isExists;
	}

	/**
	 * Runs after a successful unblock: each ticked id whose uid is not yet in userlist is inserted
	 * with its escaped names and email, and every ticked id is then removed from users and arrKeys
	 * so the redraw no longer shows it. The selection is cleared at the end.
	 */
	private void addUsersInDatabase() {
		if (users == null || users.isEmpty())
			return;

		SQLiteDatabase myDb = openOrCreateDatabase("taskaid.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		int size = arrUserIds.size();
		for (int i = 0; i < size; i++) {
			String userId = arrUserIds.get(i);
			// This check opens a second connection to the same database file while myDb is still
			// open.
			if (!isUserAlreadyExistsInDatabase(userId)) {
				userDetails details = users.get(userId);
				String qryInsert = "INSERT INTO userlist (uid, firstname, lastname, emailid) VALUES ('"
						+ userId
						+ "','"
						+ helper.str_escape_sequence(details.getFirstname())
						+ "','"
						+ helper.str_escape_sequence(details.getLastname())
						+ "','"
						+ helper.str_escape_sequence(details.getEmailId()) + "')";

				myDb.execSQL(qryInsert);
			}
			users.remove(userId);
			// userId is a String, so the remove(Object) overload is chosen and the matching key is
			// removed by equality, not by index.
			arrKeys.remove(userId);
		}

		arrUserIds.clear();

		myDb.close();
	}

	/**
	 * Fetches the blocked list in the background behind a cancellable progress dialog and redraws
	 * the table whether the fetch finishes or is cancelled.
	 */
	private class BlockedUsers extends AsyncTask<Void, Void, Void> implements
			DialogInterface.OnCancelListener {

		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			getBlockedUsers();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			displayBlockedUsers();

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// Redraws with whatever entries had already been parsed into users before the cancel.
			displayBlockedUsers();

			Toast.makeText(getBaseContext(), "Request stopped",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (dialog != null)
				dialog.dismiss();

			// Cancelling the progress dialog (for example with the back key) cancels the task and
			// may interrupt the background thread; onCancelled then runs instead of onPostExecute.
			cancel(true);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(bloceduserlist.this);
			progressDialog.setTitle("Fetching blocked userlist...");
			progressDialog.setMessage("please wait...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();

			super.onPreExecute();
		}

	}

	/**
	 * Requests the "BU" list and, only when the root status attribute parses to 1, reads every
	 * blockuser element. For a reply like status="1" holding one blockuser with userid="42",
	 * firstname Ann, lastname Lee and an email, users gains key "42" and arrKeys becomes ["42"].
	 */
	private void getBlockedUsers() {
		Document doc = getUserList("BU");

		if (doc != null) {
			Element elroot = doc.getDocumentElement();
			if (Integer.parseInt(elroot.getAttribute("status")) == 1) {
				NodeList nodes = doc.getElementsByTagName("blockuser");

				for (int i = 0; i < nodes.getLength(); i++) {
					Node ndUnblockUser = nodes.item(i);

					// get userids
					String userId = ndUnblockUser.getAttributes()
							.getNamedItem("userid").getNodeValue();

					Element elUnblockuser = (Element) nodes.item(i);

					// get firstname
					NodeList ndFirstname = elUnblockuser
							.getElementsByTagName("firstname");
					Element elFirstname = (Element) ndFirstname.item(0);
					String firstname = getNodeValue(elFirstname);

					// get lastname
					NodeList ndLastname = elUnblockuser
							.getElementsByTagName("lastname");
					Element elLastname = (Element) ndLastname.item(0);
					String Lastname = getNodeValue(elLastname);

					// get email address
					NodeList ndEmail = elUnblockuser
							.getElementsByTagName("email");
					Element elEmail = (Element) ndEmail.item(0);
					String Email = getNodeValue(elEmail);

					// create a object;
					userDetails user = new userDetails();
					user.setEmailId(Email);
					user.setFirstname(firstname);
					user.setLastname(Lastname);
					// The userid must be numeric, since it becomes both this int and, later, the
					// check box view id.
					user.setUserId(Integer.parseInt(userId));

					// A repeated userid replaces the map entry, but arrKeys gets the id again, so
					// the same user is drawn twice.
					users.put(userId, user);
					arrKeys.add(userId);
				}
			}
		}
	}

	/**
	 * Clears the table and inflates one userinfo row per id in arrKeys, in server order; with no
	 * users it only clears the table.
	 */
	private void displayBlockedUsers() {
		if (users != null && !users.isEmpty()) {
			tblUserlist.removeAllViews();

			LayoutInflater inflater = getLayoutInflater();

			for (int i = 0; i < arrKeys.size(); i++) {
				userDetails details = users.get(arrKeys.get(i));

				View tr = inflater.inflate(R.layout.userinfo, null);
				CheckBox chkUsername = (CheckBox) tr
						.findViewById(R.id.chkUserName);
				// The check box takes the user id as its view id so onClick can recover which user
				// was toggled from view.getId(); the activity itself is the listener.
				chkUsername.setId(details.getUserId());
				chkUsername.setOnClickListener(this);

				chkUsername.setText(details.getFirstname() + " "
						+ details.getLastname());

				TextView tvEmailId = (TextView) tr.findViewById(R.id.tvEmailId);
				tvEmailId.setText("Email : " + details.getEmailId());

				tblUserlist.addView(tr);
			}
		} else
			tblUserlist.removeAllViews();
	}

	/**
	 * Handles three sources: the unblock button, the permanent block button (both need a
	 * selection, stored credentials and a network) and any check box, which toggles its id in the
	 * selection.
	 */
	@Override
	public void onClick(View view) {
		if (view == btnUnblock) {
			if (arrUserIds != null && arrUserIds.size() > 0) {
				String[] userInfo = helper.getUserInfo();
				if (userInfo[0] != null && userInfo[1] != null) {
					if (helper.checkInternetConnection()) {
						new UnblockRequestedUsers().execute("NU");
					} else {
						helper.showDialog("Network not found");
					}
				} else
					Toast.makeText(view.getContext(),
							"Invalid login details", Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(view.getContext(),
						"Please select user to unblock", Toast.LENGTH_LONG)
						.show();
		} else if (view == btnPermanentBlock) {
			if (arrUserIds != null && arrUserIds.size() > 0) {
				String[] userInfo = helper.getUserInfo();
				if (userInfo[0] != null && userInfo[1] != null) {
					if (helper.checkInternetConnection()) {
						// Permanent block is started only after the user confirms with Yes; No
						// just closes the dialog and leaves the selection as it is.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								view.getContext());
						builder.setTitle("Are you sure to permanent block ?");

						builder.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {

										dialog.cancel();
										new PermanentBlockRequestedUsers()
												.execute();
									}
								});
						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
						builder.show();
					} else {
						helper.showDialog("Network not found");
					}
				} else
					Toast.makeText(getBaseContext(),
							"Invalid login details...", Toast.LENGTH_LONG)
							.show();
			} else
				Toast.makeText(getBaseContext(),
						"Please select user to permanent block...",
						Toast.LENGTH_LONG).show();
		} else {
			if (arrUserIds != null) {
				// The first click on a box adds its id and the next click removes it, so the list
				// mirrors which boxes are ticked; two clicks on box 42 leave it without "42".
				if (arrUserIds.contains(String.valueOf(view.getId())))
					arrUserIds.remove(String.valueOf(view.getId()));
				else
					arrUserIds.add(String.valueOf(view.getId()));
			} else
				arrUserIds.add(String.valueOf(view.getId()));
		}
	}

	/**
	 * Joins the ticked ids with ";" and drops the trailing separator: ["42", "7"] becomes "42;7;"
	 * and then "42;7". Both callers only use it when the selection is non-empty.
	 */
	private String getUserIdString() {
		String str = "";

		if (arrUserIds != null) {
			for (int i = 0; i < arrUserIds.size(); i++) {
				str += arrUserIds.get(i) + ";";
			}

			str = str.substring(0, str.length() - 1);
		}

		return str;
	}

	/**
	 * Posts doAction=UNBLOCKUSER with the credentials and the semicolon-joined ids, reads the
	 * whole body byte by byte into a growing buffer, and parses it as XML. Returns null when a
	 * credential is null, when nothing is ticked, or when any step throws.
	 */
	private Document setUserStatus() {
		Document doc = null;

		String[] userInfo = helper.getUserInfo();

		String uname = userInfo[0];
		String pass = userInfo[1];

		if (uname != null && pass != null) {
			HttpPost httppost = new HttpPost(helper.getURL());
			HttpClient httpclient = new DefaultHttpClient();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			if (arrUserIds != null && !arrUserIds.isEmpty()) {

				String userIds = getUserIdString();

				nameValuePairs
						.add(new BasicNameValuePair("doAction", "UNBLOCKUSER"));
				nameValuePairs.add(new BasicNameValuePair("username", uname));
				nameValuePairs.add(new BasicNameValuePair("password", pass));
				nameValuePairs
						.add(new BasicNameValuePair("unblockuser", userIds));

				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();

					InputStream is = entity.getContent();

					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(20);

					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
					// The bytes are decoded with the platform default charset before parsing.
					String responseBody = new String(baf.toByteArray());

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is1 = new InputSource();
					is1.setCharacterStream(new StringReader(responseBody));
					doc = db.parse(is1);
				} catch (Exception e) {
					System.out.println("Error : " + e.getMessage());
				}
			}
		}

		return doc;
	}

	/**
	 * Sends the unblock request behind a cancellable progress dialog and hands the parsed reply,
	 * or null, to showSuccessfullMessage.
	 */
	private class UnblockRequestedUsers extends
			AsyncTask<String, Void, Document> implements DialogInterface.OnCancelListener {

		ProgressDialog progressDialog;

		@Override
		protected Document doInBackground(String... arg) {
			return setUserStatus();
		}

		@Override
		protected void onPostExecute(Document result) {

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			showSuccessfullMessage(result);

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(bloceduserlist.this);
			progressDialog.setTitle("Unblocking users...");
			progressDialog.setMessage("please wait...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// A cancelled unblock leaves the selection, the in-memory lists and the table
			// untouched.
			Toast.makeText(getBaseContext(), "Unblocking cancelled",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (dialog != null)
				dialog.dismiss();

			cancel(true);
		}

	}

	/**
	 * Same request and reply handling as setUserStatus, but it sends doAction=PERMANENTBLOCKUSER
	 * with the ids in the permanentblockuser field.
	 */
	private Document BlockPermanent() {
		Document doc = null;

		String[] userInfo = helper.getUserInfo();

		String uname = userInfo[0];
		String pass = userInfo[1];

		if (uname != null && pass != null) {
			HttpPost httppost = new HttpPost(helper.getURL());
			HttpClient httpclient = new DefaultHttpClient();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			if (arrUserIds != null && !arrUserIds.isEmpty()) {

				String userIds = getUserIdString();

				nameValuePairs.add(new BasicNameValuePair("doAction",
						"PERMANENTBLOCKUSER"));
				nameValuePairs.add(new BasicNameValuePair("username", uname));
				nameValuePairs.add(new BasicNameValuePair("password", pass));
				nameValuePairs.add(new BasicNameValuePair("permanentblockuser",
						userIds));

				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();

					InputStream is = entity.getContent();

					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(20);

					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
					String responseBody = new String(baf.toByteArray());

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is1 = new InputSource();
					is1.setCharacterStream(new StringReader(responseBody));
					doc = db.parse(is1);
				} catch (Exception e) {
					System.out.println("Error : " + e.getMessage());
				}
			}
		}

		return doc;
	}

	/**
	 * Sends the permanent block request behind a cancellable progress dialog and updates the list
	 * from the reply status.
	 */
	private class PermanentBlockRequestedUsers extends
			AsyncTask<Void, Void, Document> implements DialogInterface.OnCancelListener {

		ProgressDialog progressDialog;

		@Override
		protected Document doInBackground(Void... arg) {
			return BlockPermanent();
		}

		@Override
		protected void onPostExecute(Document result) {
			if (result != null) {
				Element root = result.getDocumentElement();

				// Status is compared as a string ignoring case; any value other than "0" or "1"
				// shows no message and changes nothing, and only the progress dialog is dismissed.
				if (root.getAttribute("status").equalsIgnoreCase("0")) {
					Toast.makeText(bloceduserlist.this,
							"Could not block users", Toast.LENGTH_LONG).show();
				} else if (root.getAttribute("status").equalsIgnoreCase("1")) {
					Toast.makeText(bloceduserlist.this,
							"Users permanently blocked", Toast.LENGTH_LONG).show();

					// The users are removed from the in-memory lists before the redraw so their
					// rows disappear; unlike unblocking, nothing is written to the local userlist
					// table.
					removeUsers();
					displayBlockedUsers();
				}
			} else
				Toast.makeText(bloceduserlist.this, "Request unsuccessfull",
						Toast.LENGTH_LONG).show();
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(bloceduserlist.this);
			progressDialog.setTitle("Blocking users...");
			progressDialog.setMessage("please wait...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			Toast.makeText(getBaseContext(), "blocking user cancelled",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (dialog != null)
				dialog.dismiss();

			cancel(true);
		}

	}

	/**
	 * Reports the unblock reply: status "0" means failure, status "1" stores the users locally and
	 * redraws, and a null document means the request or parse failed.
	 */
	private void showSuccessfullMessage(Document doc) {
		if (doc != null) {
			Element root = doc.getDocumentElement();

			if (root.getAttribute("status").equalsIgnoreCase("0")) {
				Toast.makeText(bloceduserlist.this, "Could not unblock users",
						Toast.LENGTH_LONG).show();
			} else if (root.getAttribute("status").equalsIgnoreCase("1")) {
				// Must run before displayBlockedUsers, because it is what removes the unblocked
				// users from users and arrKeys.
				addUsersInDatabase();
				Toast.makeText(bloceduserlist.this,
						"Users unblocked successfully", Toast.LENGTH_LONG).show();
				displayBlockedUsers();
			}
		} else
			Toast.makeText(bloceduserlist.this, "Request unsuccessfull", Toast.LENGTH_LONG)
					.show();
	}

	@Override
	public void onBackPressed() {
		// Back closes this screen directly with finish().
		finish();
	}

	/**
	 * Drops every ticked id from users and arrKeys, where present, and clears the selection so the
	 * next redraw shows only the users still blocked.
	 */
	private void removeUsers() {
		if (users == null || users.isEmpty())
			return;

		SQLiteDatabase myDb = openOrCreateDatabase("taskaid.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		int size = arrUserIds.size();
		for (int i = 0; i < size; i++) {
			String userId = arrUserIds.get(i);
			if (users.containsKey(userId)) {
				users.remove(userId);
			}

			if (arrKeys.contains(userId))
				arrKeys.remove(userId);
		}

		arrUserIds.clear();

		myDb.close();
	}

	/**
	 * Holds one user's id, names and email as parsed from a blockuser element; the id doubles as
	 * the check box view id.
	 */
	private class userDetails {
		int userId;
		String firstname;
		String lastname;
		String emailId;

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public String getFirstname() {
			return firstname;
		}

		public void setFirstname(String firstname) {
			this.firstname = firstname;
		}

		public String getLastname() {
			return lastname;
		}

		public void setLastname(String lastname) {
			this.lastname = lastname;
		}

		public String getEmailId() {
			return emailId;
		}

		public void setEmailId(String emailId) {
			this.emailId = emailId;
		}

	}
}
