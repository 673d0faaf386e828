/*
 * Keeps a local SQLite list of other users, shows it as a table, and lets the person add a user by
 * email, block ticked users, or remove one through a long-press menu. Adding runs onClick's
 * checks, then SearchAndAddUser calls checkUser in the background. checkUser fills the
 * strfirstname, strlastname, uid and flag fields that onPostExecute then reads to insert the row
 * or offer an unblock. Blocking sends the uids collected in arrUserIds through setUserStatus, and
 * on success deleteUserFromDatabase drops those rows. Every database use opens and closes
 * taskaid.db itself, and displayUsers rebuilds the whole table after each change.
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One listener serves the add and block buttons and every row checkbox; onClick tells them apart
 * by comparing view identity with the two button fields.
 */
public class userList extends Activity implements View.OnClickListener{

	private EditText txtUname;
	private Button btnAdd,btnBlock;
	private TableLayout tblUser;
	/**
	 * Reassigned by each method that opens the database, and closed again before that method
	 * returns.
	 */
	private SQLiteDatabase db;
	/**
	 * Supplies the stored login, server URL, connectivity check, dialog display and the escaping
	 * applied to stored text.
	 */
	datetimefunction helper = new datetimefunction(this);
	/**
	 * Uids, as strings, of the rows whose checkbox is ticked. They are sent as the block list and
	 * cleared after a block succeeds or an unblock reply arrives. They survive activity recreation
	 * through the instance state bundle.
	 */
	private ArrayList<String> arrUserIds;
	/**
	 * Written by checkUser from the server reply and read afterwards by onPostExecute and addUser,
	 * so they always reflect the most recent successful lookup.
	 */
	private String strfirstname,strlastname,uid;
	/**
	 * Hold the first character of the flagblock and flagPermanentBlock elements. 'N' in both lets
	 * the user be added directly, and 'Y' in either leads to the unblock prompt.
	 */
	private char flagPermanentBlock,flagBlock;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlist);
        
        txtUname = (EditText)findViewById(R.id.txtUname);
        btnAdd = (Button)findViewById(R.id.btnAdd);
        btnBlock = (Button)findViewById(R.id.btnBlock);
        tblUser=(TableLayout)findViewById(R.id.tbluser);
        
        btnAdd.setOnClickListener(this);
        btnBlock.setOnClickListener(this);
        
        // Created before displayUsers so checkbox clicks always have a list;
        // onRestoreInstanceState can later replace it with the saved one.
        arrUserIds=new ArrayList<String>();
        
        displayUsers();
        
    }
    
    private void displayUsers()
	{
	    // Existing rows are removed first so calling this again after an add, block or remove does
	    // not duplicate entries.
	    tblUser.removeAllViews();
		db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		// All columns are fetched, sorted by first name without regard to case.
		Cursor curUsers = db.query("userlist", null, null, null, null, null, "upper(firstname) ASC ");
		
		LayoutInflater inflater = getLayoutInflater();
		
		// On an empty table moveToFirst is false and no rows are inflated.
		if(curUsers != null && curUsers.moveToFirst() )
		{
			curUsers.moveToFirst();
			while(!curUsers.isAfterLast())
			{
				View tr = inflater.inflate(R.layout.userinfo, null);
				
				CheckBox chkUsername=(CheckBox)tr.findViewById(R.id.chkUserName);
				// The checkbox's view id is set to the row's uid. onClick and onCreateContextMenu
				// read it back with getId to know which user was touched.
				chkUsername.setId(curUsers.getInt(curUsers.getColumnIndex("uid")));
				
				// A long press on either the name or the email opens the menu built in
				// onCreateContextMenu.
				registerForContextMenu(chkUsername);
				
				tr.setFocusableInTouchMode(true);
				
				
				
				chkUsername.setOnClickListener(this);
				
				// Names and email are stored through helper.str_escape_sequence, so they are
				// passed through str_revescape_sequence before display.
				chkUsername.setText(helper.str_revescape_sequence(curUsers.getString(curUsers.getColumnIndex("firstname"))) + " " + helper.str_revescape_sequence(curUsers.getString(curUsers.getColumnIndex("lastname"))));
				
				TextView tvEmailId=(TextView)tr.findViewById(R.id.tvEmailId);
				registerForContextMenu(tvEmailId);
				// Given the same uid as the checkbox, so a long press on the email finds the same
				// user.
				tvEmailId.setId(curUsers.getInt(curUsers.getColumnIndex("uid")));
				tvEmailId.setText("Email : " +helper.str_revescape_sequence(curUsers.getString(curUsers.getColumnIndex("emailid"))));
				
				tblUser.addView(tr);
				curUsers.moveToNext();
			}
			
		}
		
		curUsers.close();
		db.close();
	}
    
    private void addUser()
	{
		db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// Bound placeholders take uid and the escaped names and typed email. uid comes from the
		// last checkUser result, so this only makes sense after a lookup returned true.
		String strQuery="INSERT INTO userlist (uid, firstname, lastname, emailid) VALUES (?,?,?,?)";
		db.execSQL(strQuery, new Object[]{uid, helper.str_escape_sequence(strfirstname), helper.str_escape_sequence(strlastname), helper.str_escape_sequence(txtUname.getText().toString().trim())});
		db.close();
		// Redraws so the new row appears at once in sorted position.
		displayUsers();
		
	}
    
    private boolean isUserAlreadyExists()
	{
		db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor curuser=db.query("userlist",new String[]{"uid"},"UPPER(emailid) = ?",new String[]{helper.str_escape_sequence(txtUname.getText().toString().trim().toUpperCase())},null,null,null);
		if(curuser!=null && curuser.moveToFirst())
		{
			curuser.close();
			db.close();
			return true;
		}
		else
		{
			curuser.close();
			db.close();
			return false;
		}
	}
    
    private boolean checkValidation()
	{
		if(txtUname.getText()!=null && !txtUname.getText().toString().equalsIgnoreCase("") && (txtUname.getText().toString().trim().contains("@") && txtUname.getText().toString().contains(".")))
		 return true;
		return false;
	}
    
    /**
     * Runs on the background thread. It returns TRUE with the user fields filled when the reply
     * status is 1, and FALSE for status 0 or any other value. It returns null when any step
     * throws, which onPostExecute reports as an unsuccessful request.
     */
    private Boolean checkUser()
	{
		//Get User info
		String[] userInfo=helper.getUserInfo();
		
		String uname=userInfo[0];
		String pass=userInfo[1];
						
		 HttpPost httppost = new HttpPost(helper.getURL());
         HttpClient httpclient = new DefaultHttpClient();
       
         // Add your data
         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
         // The form carries the GETUSER action, the stored login, and the trimmed email typed in
         // the field.
         nameValuePairs.add(new BasicNameValuePair("doAction", "GETUSER"));
         nameValuePairs.add(new BasicNameValuePair("username",uname));
         nameValuePairs.add(new BasicNameValuePair("password",pass));
         nameValuePairs.add(new BasicNameValuePair("email", txtUname.getText().toString().trim()));

         
         try {
              
                 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
               
                 InputStream is = httpclient.execute(httppost).getEntity().getContent();

                 BufferedInputStream bis = new BufferedInputStream(is);
                 ByteArrayBuffer baf = new ByteArrayBuffer(20);

                 // Reads the whole body one byte at a time into a growing buffer, then decodes it
                 // with the platform default charset.
                 int current = 0;
                 while ((current = bis.read()) != -1) {
                         baf.append((byte) current);
                 }

                 String responseBody = new String(baf.toByteArray());
                 
                 DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                 InputSource is1 = new InputSource();
                 is1.setCharacterStream(new StringReader(responseBody));
                 Document doc = db.parse(is1);
				
			     // The status attribute is read from the root element. If it is missing, the
			     // exception path returns null.
			     Node att=doc.getChildNodes().item(0).getAttributes().getNamedItem("status");  
			   
				 if(Integer.parseInt(att.getNodeValue())==0)
				 {
					return false;	
				 }
				 else if(Integer.parseInt(att.getNodeValue())==1)
				{
					
					// Only the first userinfo element and the first child of each tag inside it
					// are used.
					NodeList nodes = doc.getElementsByTagName("userinfo");
					
					Element element = (Element)nodes.item(0);
					
					NodeList nodelistfirstname = element.getElementsByTagName("firstname");
					Element firstname = (Element)nodelistfirstname.item(0);
					strfirstname=getNodeValue(firstname);
					
					NodeList nodelistLastname = element.getElementsByTagName("lastname");
					Element lastname = (Element)nodelistLastname.item(0);
					strlastname=getNodeValue(lastname);
					
					NodeList nodelistuserid = element.getElementsByTagName("userid");
					Element userid = (Element)nodelistuserid.item(0);
					uid=getNodeValue(userid);
					
					
					NodeList nodeFlagBlock=element.getElementsByTagName("flagblock");
					Element elFlagBlock=(Element)nodeFlagBlock.item(0);
					// An empty flag value makes charAt(0) throw, which also ends in the null
					// result.
					flagBlock=getNodeValue(elFlagBlock).charAt(0);
					
					NodeList nodeFlagPermanentBlock=element.getElementsByTagName("flagPermanentBlock");
					Element elFlagPermentBlock=(Element)nodeFlagPermanentBlock.item(0);
					flagPermanentBlock=getNodeValue(elFlagPermentBlock).charAt(0);
					
					return true;
				}
				 else
					 return false;
								 
				
         }
	
        	catch (Exception e) {
        		System.out.println("Error from userlist :"+e.getMessage());
        		return null;
				}
         finally {
        	 httpclient.getConnectionManager().shutdown(); // releases the reply's stream and connection
         }
	}
    
    /**
     * Joins the selection with ';', so ["12","40"] becomes "12;40" once substring trims the
     * trailing separator. Callers reach it with at least one id: blocking requires a non-empty
     * list, and the unblock path adds uid first.
     */
    private String getUserIdString()
	{
		String str="";
		if(arrUserIds!=null)
		{
			for(int i=0;i<arrUserIds.size();i++)
				str+=arrUserIds.get(i)+";";
			
			str=str.substring(0, str.length()-1);
			return str;
		}
		else
			return str;
	}
    
    /**
     * Returns the first child's data when that child is text or CDATA, and "" otherwise. If the
     * text is split across several children, only the first piece is returned.
     */
    private String getNodeValue( Element e ) {
 	    String str = "";
 		Node child = e.getFirstChild();
 	    if( child instanceof CharacterData ) {
 	        CharacterData cd = (CharacterData) child;
 	    	str = cd.getData();
 	    }
 	    return str;
 	}
    
	@Override
	public void onClick(View view) {
		// Checks run in a fixed order: email form, stored login present, not already listed
		// locally, network available. Only after all pass does the lookup task start.
		if(view==btnAdd)
		{
			if(checkValidation())
			{
				//Get User info
				String[] userInfo=helper.getUserInfo();
				// Both stored login values must be non-null before any server request is made.
				if(userInfo[0]!=null && userInfo[1]!=null){
				
				if(!isUserAlreadyExists())
				{
					if(helper.checkInternetConnection())
					{
						new SearchAndAddUser().execute();
					}
					else
						helper.showDialog("Network not found");
				}
				else
				{
					Toast.makeText(view.getContext(), "User is already in your list", Toast.LENGTH_LONG).show();
				}
				}
				else
				{
					 Toast.makeText(view.getContext(), "Invalid login details", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				 Toast.makeText(view.getContext(), "Please enter valid username", Toast.LENGTH_LONG).show();
			}
		}
		else if(view==btnBlock)
		{
			if(arrUserIds!=null && arrUserIds.size()>0){
				//Get User info
				String[] userInfo=helper.getUserInfo();
				if(userInfo[0]!=null && userInfo[1]!=null){
				if(helper.checkInternetConnection())
				{
					// "BU" selects the BLOCKUSER form in setUserStatus.
					new BlockUsers().execute("BU");
				}
				else
					helper.showDialog("Network not found");
				}
				else
				{
					Toast.makeText(view.getContext(), "Invalid login details", Toast.LENGTH_LONG).show();
				}
			}
			else
			   Toast.makeText(view.getContext(), "Please select user to block", Toast.LENGTH_LONG).show();
		}
		else{
			
			// Any other clicked view is a row checkbox whose id is the uid. Its string form is
			// added on the first tick and removed on the next.
			if(arrUserIds!=null)
			{
				if(arrUserIds.contains(String.valueOf(view.getId())))
				{
					arrUserIds.remove(String.valueOf(view.getId()));
				}
				else
				  arrUserIds.add(String.valueOf(view.getId()));
			}
			else
				arrUserIds.add(String.valueOf(view.getId()));
		}
		
	}
	
	/**
	 * Wraps checkUser in a cancellable progress dialog and acts on its Boolean result back on the
	 * main thread.
	 */
	private class SearchAndAddUser extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener
	{
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(userList.this);
			progressDialog.setTitle("Checking user...");
			progressDialog.setMessage("please wait...");
			// Cancelling the dialog calls onCancel, which cancels the task; onCancelled then runs
			// instead of onPostExecute.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {		
			return checkUser();
		}
		
		protected void onPostExecute(Boolean result)
		{
			if(result==null){
				Toast.makeText(userList.this, "Request unsuccessfull", Toast.LENGTH_LONG).show();
			}
			else if(result){
				
				// Both flags 'N' means the user is not blocked, so the row is stored immediately.
				if(flagBlock=='N' && flagPermanentBlock=='N'){
					addUser();
					Toast.makeText(userList.this,"User added : " + strfirstname + " " + strlastname, Toast.LENGTH_LONG).show();
				}
				else if(flagBlock=='Y' || flagPermanentBlock=='Y')
				{
					// The user was found but is blocked, so confirmation is asked before
					// unblocking and adding.
					AlertDialog.Builder builder = new AlertDialog.Builder(userList.this);
			    	builder.setMessage("You have blocked this user\nDo you want to unblock this user?")
			    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int id) {
			    	               dialog.cancel();
			    	               // The found uid joins the selection, so getUserIdString sends
			    	               // it in the unblock request.
			    	               arrUserIds.add(uid);
			    	               // the request runs off the main thread; its answer is shown on it
			    	               new AsyncTask<Void, Void, Document>() {
			    	               	@Override
			    	               	protected Document doInBackground(Void... params) {
			    	               		// "NU" selects the UNBLOCKUSER form.
			    	               		return setUserStatus("NU");
			    	               	}

			    	               	@Override
			    	               	protected void onPostExecute(Document doc) {
		            			   // The selection is cleared whatever the reply, so the uid added
		            			   // for the request does not linger.
		            			   arrUserIds.clear();
		            			   if(doc!=null)
		            			   {
			            				Element root = doc.getDocumentElement();
			            				
			            				// Status 0 reports failure and status 1 stores the user. A
			            				// null document or any other status shows nothing.
			            				if(root.getAttribute("status").equalsIgnoreCase("0"))
			            				{
			            					Toast.makeText(userList.this, "Could not unblocked user", Toast.LENGTH_LONG).show();	
			            				}
			            				else if (root.getAttribute("status").equalsIgnoreCase("1"))
			            				{
			            					addUser();
			            					Toast.makeText(userList.this, "User unblocked successfully", Toast.LENGTH_LONG).show();
											displayUsers();
											Toast.makeText(userList.this,"User added :" + strfirstname + " " + strlastname, Toast.LENGTH_LONG).show();
			            				}
		            			   }
			    	               	}
			    	               }.execute();
	            			    }
			    	           });
			    	       builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				    			   
				    			   @Override
				    			    public void onClick(DialogInterface dialog, int which) {
				    				   dialog.cancel();
				    				   Toast.makeText(userList.this, "User not added in your list", Toast.LENGTH_LONG).show();
				    			   }
				    		   });
			    	       builder.show();
					}
				}
				else
				{
					Toast.makeText(userList.this, "User not found", Toast.LENGTH_LONG).show();
				}
		   
			// The dialog is dismissed after the result is handled, on every outcome.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			 super.onPostExecute(result);
	   }
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			Toast.makeText(getBaseContext(), "Canceled searching", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if(dialog != null)
				dialog.dismiss();
			cancel(true);
		}
	}
	
	/**
	 * Sends the selected uids with the action code given to execute, then passes the parsed reply
	 * to showSuccessfullMessage on the main thread.
	 */
	private class BlockUsers extends AsyncTask<String, Void, Document> implements DialogInterface.OnCancelListener
	{
		ProgressDialog progressDialog;
		
		@Override
		protected Document doInBackground(String... params) {
			return setUserStatus(params[0]);
		}
		
		protected void onPostExecute(Document result)
		{
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			showSuccessfullMessage(result);
			
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(userList.this);
			progressDialog.setTitle("Blocking users...");
			progressDialog.setMessage("please wait...");
			progressDialog.setCancelable(true);
			// As with the lookup, cancelling the dialog cancels the task, so onCancelled runs
			// instead of onPostExecute.
			progressDialog.setOnCancelListener(this);
			progressDialog.show();
			
				super.onPreExecute();
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			Toast.makeText(getBaseContext(), "Blocking cancelled", Toast.LENGTH_LONG).show();
		}	

		@Override
		public void onCancel(DialogInterface dialog) {
			
		    if(dialog != null)
			   dialog.dismiss();
			
			cancel(true);
		}
	}
	
	
	/**
	 * A null document shows nothing. Status 0 reports failure. Status 1 removes the selected users
	 * locally, then redraws. Any other status shows nothing.
	 */
	private void showSuccessfullMessage(Document doc)
	{
		if(doc!=null)
		{
			Element root = doc.getDocumentElement();
			
			if(root.getAttribute("status").equalsIgnoreCase("0"))
			{
				Toast.makeText(this, "Could not blocked user", Toast.LENGTH_LONG).show();	
			}
			else if (root.getAttribute("status").equalsIgnoreCase("1"))
			{
				deleteUserFromDatabase();
				Toast.makeText(this, "User blocked successfully", Toast.LENGTH_LONG).show();
				displayUsers();
			}
		}
	}
	
	/**
	 * Deletes each selected uid's row, then clears the selection, so blocked users vanish from
	 * both the table and arrUserIds.
	 */
	private void deleteUserFromDatabase()
	{
		if(arrUserIds!=null && arrUserIds.size()>0){
			
			SQLiteDatabase myDb=openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			
			for(int i=0;i<arrUserIds.size();i++)
			{
				myDb.delete("userlist", "uid = ?", new String[]{arrUserIds.get(i)});
			}
			
			myDb.close();
			
			arrUserIds.clear();
		}
	}
	
	/**
	 * Returns the parsed reply, or null if any step throws. A code other than "BU" or "NU" posts
	 * an empty form.
	 */
	private Document setUserStatus(String status)
	{	
		 Document doc=null;
		//Get User info
		String[] userInfo=helper.getUserInfo();
		
		String uname=userInfo[0];
		String pass=userInfo[1]; 
		
		//Android Side http request	
		 HttpPost httppost = new HttpPost(helper.getURL());
         HttpClient httpclient = new DefaultHttpClient();
       
         // Add your data
         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        // Built once before the branch, so both actions send the same semicolon-joined selection.
        String userIds=getUserIdString();
         
         if(status.equalsIgnoreCase("BU"))
         {
	         nameValuePairs.add(new BasicNameValuePair("doAction", "BLOCKUSER"));
	         nameValuePairs.add(new BasicNameValuePair("username",uname));
	         nameValuePairs.add(new BasicNameValuePair("password",pass));
	         nameValuePairs.add(new BasicNameValuePair("blockuser",userIds)); //Semicolon-separated user ids
         }
         else if(status.equalsIgnoreCase("NU"))
         {
        	 nameValuePairs.add(new BasicNameValuePair("doAction", "UNBLOCKUSER"));
	         nameValuePairs.add(new BasicNameValuePair("username",uname));
	         nameValuePairs.add(new BasicNameValuePair("password",pass));
	         nameValuePairs.add(new BasicNameValuePair("unblockuser",userIds)); //Semicolon-separated user ids
         }
         try {
              
                 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
               
                 InputStream is = httpclient.execute(httppost).getEntity().getContent();
				
				BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayBuffer baf = new ByteArrayBuffer(20);

                int current = 0;
                while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                }

                String responseBody = new String(baf.toByteArray());
                
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource is1 = new InputSource();
                is1.setCharacterStream(new StringReader(responseBody));
                doc=db.parse(is1);
         }
	
        	catch (Exception e) {
        		System.out.println("Error : "+e.getMessage());
        				}
         finally {
        	 httpclient.getConnectionManager().shutdown(); // releases the reply's stream and connection
         }
			return doc;
		
	}
    
    /**
     * The item id is the uid put there by onCreateContextMenu. A confirmed removal deletes that
     * row, drops it from the selection and redraws.
     */
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	   builder.setMessage("Are you sure to remove...?")
    	          .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	              public void onClick(DialogInterface dialog, int id) {
    	            	  dialog.cancel();
						  db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
						  db.delete("userlist", "uid = ?", new String[]{String.valueOf(item.getItemId())});
						  db.close();
						
						  if(arrUserIds!=null && arrUserIds.contains(String.valueOf(item.getItemId())))
								  arrUserIds.remove(String.valueOf(item.getItemId()));
						  
						  Toast.makeText(getBaseContext(), "User removed successfully", Toast.LENGTH_LONG).show();
						
						  displayUsers();
    	              }
    	          })
    	          .setNegativeButton("No", new DialogInterface.OnClickListener() {
    	              public void onClick(DialogInterface dialog, int id) {
    	            	  dialog.cancel();
    	               }
    	          });
    	   AlertDialog alert = builder.create();
    	   alert.show();
		// Returns at once; the deletion happens later, only if "Yes" is pressed.
		return super.onContextItemSelected(item);
	}
	
	
    
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		//Display user name in title
		SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// The long-pressed view's id is its uid, used here to fetch the name for the menu header.
		Cursor cursor=db.query("userlist",new String[]{"firstname","lastname"}, "uid = ?", new String[]{String.valueOf(v.getId())}, null, null, null);
		
		if(cursor!=null && cursor.moveToFirst())
		{
			menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex("firstname")) +" "+ cursor.getString(cursor.getColumnIndex("lastname")));
		}
		cursor.close();
		db.close();
		
		// The menu item's id carries the uid on to onContextItemSelected.
		menu.add(0,v.getId(), 0, "Remove From List");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Replaces the list created in onCreate with the one saved in onSaveInstanceState.
		arrUserIds=savedInstanceState.getStringArrayList("arrUserIds");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the ticked uids so a recreated activity still knows the selection.
		outState.putStringArrayList("arrUserIds", arrUserIds);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
