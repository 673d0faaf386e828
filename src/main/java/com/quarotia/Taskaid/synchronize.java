/*
 * Shows tasks that other users have sent through a web service and lets the signed-in user accept
 * or reject them. A background task posts the stored credentials and parses the XML reply. It
 * copies each Timer or Location reminder into the local taskaid.db tables and links it to its
 * sender in the synchronize table. The two tables on screen are rebuilt from that table, and
 * ticking rows fills synTaskIds with synchronize row ids. Accept and Reject post those selections
 * back in one SETSTATUS request and change the local rows only when the reply's root status is 1.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class synchronize extends Activity implements View.OnClickListener 
{
	private Button btnAccept, btnBack, btnReject, btnUnblockuser, btnSync;
	private TableLayout tblTimebased, tblLocationBased;
	/**
	 * Holds the synchronize table ids, as decimal strings, of the rows the user has ticked. It
	 * survives table rebuilds so checkboxes stay ticked, and it is emptied only after a successful
	 * accept or reject.
	 */
	private ArrayList<String> synTaskIds;
	datetimefunction helper = new datetimefunction(this);
	/**
	 * Shared by all three background tasks. Each onPreExecute replaces it with a new dialog, and
	 * onPostExecute or onCancelled dismisses whichever one is current.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Indexed by month number minus one, so month 3 from the server date gives month[2], "Mar".
	 */
	private String month[] = 
		{
			"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"		
		};
	/**
	 * uname and pass are filled once by onCreate from helper.getUserInfo. The other fields hold
	 * the values of the reminder parseXML is handling and are overwritten for each reminder.
	 */
	private String rid, fromid, toid, fromemail, uname, pass, sendername;
	/**
	 * datetime must be set before getDate, getMonth, getYear, getHours or getMinutes are called,
	 * since they all split this field.
	 */
	private String datetime, repeat;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.synchronize);
	    
	    btnAccept = (Button)findViewById(R.id.btnAccept);
	    btnReject = (Button)findViewById(R.id.btnReject);
	    btnUnblockuser = (Button)findViewById(R.id.btnUnblockuser);
	    tblTimebased = (TableLayout)findViewById(R.id.tblTimebased);
	    tblLocationBased = (TableLayout)findViewById(R.id.tblLocationbased);
	    btnBack = (Button)findViewById(R.id.btnBack);
	    btnSync = (Button)findViewById(R.id.btnSync);
	    
	    btnAccept.setOnClickListener(this);
	    btnReject.setOnClickListener(this);
	    btnUnblockuser.setOnClickListener(this);
	    btnBack.setOnClickListener(this);
	    synTaskIds = new ArrayList<String>();
	    btnSync.setOnClickListener(this);
	    
	    // Index 0 is the user name and index 1 the password. They are read once here and reused by
	    // the sync button and both server requests, while accept and reject read them again to
	    // decide whether to offer sign-in.
	    String[] userInfo = helper.getUserInfo();
		uname = userInfo[0];
		pass = userInfo[1];
		
		// The download starts only with a network and both credentials. Otherwise a toast is
		// shown, and onResume still fills the tables from rows stored by earlier downloads.
		if(helper.checkInternetConnection())
		{
			if(uname == null || pass == null)
			{
				Toast.makeText(this, "Invalid login details", Toast.LENGTH_LONG).show();
			}
			else
			{
				new getSyncTaskInBackground().execute();
			}
		}
		else
			Toast.makeText(this, "Network not found", Toast.LENGTH_LONG).show();
	}
	
	@Override 
	protected void onResume() 
	{
	  // Rebuilding here, before super.onResume, refreshes the lists every time the user returns to
	  // this screen, for example from the detail screen opened by a row's arrow.
	  displaySynchronizetask();
	  super.onResume();
	}
	
	private void parseXML(Document doc)
	{
		if(doc != null)
		{
			doc.normalize();
			
			// The document's first child is taken as the root element, and its status attribute
			// must parse as an integer.
			Node root = doc.getChildNodes().item(0);
			Node att = root.getAttributes().getNamedItem("status");
			
			// Any root status other than 1 means nothing is written, even if reminder elements are
			// present.
			if(Integer.parseInt(att.getNodeValue()) == 1)
			{
				// getElementsByTagName searches the whole tree, so every reminder element is
				// visited wherever it sits. Its type attribute, compared without regard to case,
				// picks the Timer or Location branch; any other type is passed over.
				NodeList nodes = doc.getElementsByTagName("reminder"); // elements for each reminder
				
				for(int i = 0; i < nodes.getLength(); i++)
				{
					Node ndremidertype = nodes.item(i);
					String strRemindertype = ndremidertype.getAttributes().getNamedItem("type").getNodeValue();
					if(strRemindertype.equalsIgnoreCase("Timer"))
					{
						rid = ndremidertype.getAttributes().getNamedItem("id").getNodeValue(); // rid 
						
						Element elUser = (Element)nodes.item(i);	
						// The first user element holds the sender's ids and e-mail as attributes
						// and the sender's display name as its text.
						NodeList nlusers = elUser.getElementsByTagName("user");
						Node nduser = nlusers.item(0);
						fromid = nduser.getAttributes().getNamedItem("fromid").getNodeValue();	// fromid
						toid = nduser.getAttributes().getNamedItem("toid").getNodeValue();
						fromemail = nduser.getAttributes().getNamedItem("fromemail").getNodeValue();
						
						Element elusername = (Element)nlusers.item(0);
						sendername = getNodeValue(elusername);
						
						// These searches run on the reminder element, so each finds the first
						// matching descendant of this reminder, never one belonging to another
						// reminder.
						NodeList nltitle = elUser.getElementsByTagName("title");
						Element eltitle = (Element)nltitle.item(0);
						String taskname = getNodeValue(eltitle); 	//Taskname
						
						NodeList nldesc = elUser.getElementsByTagName("desc");
						Element eldesc = (Element)nldesc.item(0);
						String taskdesc = getNodeValue(eldesc);		// desc
						
						NodeList nldate = elUser.getElementsByTagName("date");
						Element eldate = (Element)nldate.item(0);
						datetime = getNodeValue(eldate);
						
						NodeList nlrepeat = elUser.getElementsByTagName("repeat");
						Element elrepeat = (Element)nlrepeat.item(0);
						repeat = getNodeValue(elrepeat);
						
						// The server date is day/month/year followed by hour:minute in 24-hour
						// form. Hour 14 and minute 5 give "PM" and 2, stored as "02:05 PM", while
						// hour 0 gives "AM" and 12.
						String ampm = GetAmPm(getHours());	// AM PM
						int hours = Integer.parseInt(convert12hrsFormate(getHours()));
						int day = getDate();	// date
						String monthname = month[getMonth() - 1];	//Month
						int year = getYear();	// year
						int miniuts = getMinutes();
						// Only the first character of the repeat text is stored.
						repeat = String.valueOf(repeat.charAt(0));	//repeat
						
						// The date is rebuilt as month name, two-digit day, year and 12-hour time.
						// For example, day 7 of month 3 at 9:30 gives "Mar-07-" followed by the
						// year and " 09:30 AM".
						String longdatetime = monthname + "-" + pad(day) + "-" + year + " " + pad(hours) + ":" + pad(miniuts) + " " + ampm;
						SQLiteDatabase sqliteDb=openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
						ContentValues cv = new ContentValues();
						cv.put("taskname", helper.str_escape_sequence(taskname));	// insert taskname
						cv.put("desc", helper.str_escape_sequence(taskdesc));		// insert desc
						cv.put("datetime", longdatetime);
						cv.put("repeat", repeat);
						// New rows are marked fromweb "Y" so they can be told apart from tasks the
						// user has accepted; AddTask changes this to "N".
						cv.put("status", "E");
						cv.put("fromweb", "Y");
						// insert returns the new row id, or -1 if the insert fails. That number,
						// as text, becomes the taskid that the synchronize row and the category
						// rows refer to.
						long id = sqliteDb.insert("timebasedlist", null, cv);
						String taskid = String.valueOf(id);
						
						ContentValues cv1 = new ContentValues();
						cv1.put("remid", rid);
						cv1.put("taskid", taskid);
						cv1.put("remindertype", "TB");
						cv1.put("fromid", fromid);
						cv1.put("toid", toid);
						cv1.put("fromemail", helper.str_escape_sequence(fromemail));
						cv1.put("sendername", helper.str_escape_sequence(sendername));
						// The escaped user name is stored so that each signed-in user sees only
						// the tasks sent to them. The display queries escape uname the same way
						// before matching.
						cv1.put("username", helper.str_escape_sequence(uname));
						sqliteDb.insert("synchronize", null, cv1);
						sqliteDb.close();
						
						NodeList nltodo = elUser.getElementsByTagName("todo");
						Element eltodo = (Element)nltodo.item(0);
						NodeList nlcategory = eltodo.getElementsByTagName("category");
						
						// A category with an empty name is skipped together with all its items.
						// Each kept category becomes a "C" row pointing at the task, and each
						// non-empty item below it becomes an "I" row pointing at that category's
						// new row id, so the two levels form a tree.
						for(int j = 0; j < nlcategory.getLength(); j++)
						{
							Node ndcategory = nlcategory.item(j);
							String catname = ndcategory.getAttributes().getNamedItem("name").getNodeValue();
							
							if(catname != null && !catname.equals(""))
							{
								// The database is opened and closed around every insert, so no
								// connection stays open between reminders.
								sqliteDb = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
								ContentValues cv2 = new ContentValues();
								cv2.put("title", helper.str_escape_sequence(catname));
								cv2.put("refid", taskid);
								cv2.put("categorytype", "C");
								cv2.put("remindertype", "T");
								long id1 = sqliteDb.insert("todolist", null, cv2);
								sqliteDb.close();
								
								String todoid = String.valueOf(id1);
								
								Element elcategory = (Element)nlcategory.item(j);
								NodeList nlitems = elcategory.getElementsByTagName("item");
								
								for(int k = 0; k < nlitems.getLength(); k++)
								{
									Element elitem = (Element)nlitems.item(k);
									String todoname = getNodeValue(elitem);
									if(todoname != null && !todoname.equals(""))
									{
										sqliteDb = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
										ContentValues cv3 = new ContentValues();
										cv3.put("title", helper.str_escape_sequence(todoname));
										cv3.put("refid", todoid);
										cv3.put("categorytype", "I");
										cv3.put("remindertype", "T");
										sqliteDb.insert("todolist", null, cv3);
										sqliteDb.close();
									}
								}
							}
						}
		//------------------------------------------------ Location bases--------------------------------------------------								
					}
					
					else if(strRemindertype.equalsIgnoreCase("Location"))
					{
						// Follows the same steps as the Timer branch, but the task row keeps
						// latitude, longitude, address and the radius value (in the accuracy
						// column), and has no date or repeat.
						rid = ndremidertype.getAttributes().getNamedItem("id").getNodeValue(); // rid 
						
						Element elUser = (Element)nodes.item(i);	
						NodeList nlusers = elUser.getElementsByTagName("user");
						Node nduser = nlusers.item(0);
						fromid = nduser.getAttributes().getNamedItem("fromid").getNodeValue();	// fromid
						toid = nduser.getAttributes().getNamedItem("toid").getNodeValue();
						fromemail = nduser.getAttributes().getNamedItem("fromemail").getNodeValue();
						
						Element elusername = (Element)nlusers.item(0);
						sendername = getNodeValue(elusername);
						
						NodeList nltitle = elUser.getElementsByTagName("title");
						Element eltitle = (Element)nltitle.item(0);
						String taskname = getNodeValue(eltitle); 
						
						NodeList nllat = elUser.getElementsByTagName("lat");
						Element ellat = (Element)nllat.item(0);
						String tasklatitude = getNodeValue(ellat);	
						
						NodeList nllon = elUser.getElementsByTagName("lon");
						Element ellon = (Element)nllon.item(0);
						String tasklongitude = getNodeValue(ellon);	
						
						NodeList nladdress = elUser.getElementsByTagName("adderess");
						Element eladdress = (Element)nladdress.item(0);
						String address = getNodeValue(eladdress);
						
						NodeList nldesc = elUser.getElementsByTagName("desc");
						Element eldesc = (Element)nldesc.item(0);
						String desc = getNodeValue(eldesc);		// desc
						
						NodeList nlradius = elUser.getElementsByTagName("radius");
						Element elradius = (Element)nlradius.item(0);
						String radius = getNodeValue(elradius);
					
						SQLiteDatabase sqliteDb = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
						ContentValues cv = new ContentValues();
						cv.put("taskname", helper.str_escape_sequence(taskname));	// task name
						cv.put("desc", helper.str_escape_sequence(desc));		// desc
						cv.put("latitude", tasklatitude);
						cv.put("longitude", tasklongitude);
						cv.put("accuracy", radius);
						cv.put("address", helper.str_escape_sequence(address));
						cv.put("status", "E");
						cv.put("fromweb", "Y");
						long id = sqliteDb.insert("locationbasedlist", null, cv);
						
						String taskid = String.valueOf(id);
						// taskid is replaced by the value of last_insert_rowid() on this
						// connection, which after the insert above is the new row's id.
						Cursor c = sqliteDb.rawQuery("SELECT last_insert_rowid()",null);
						if (c != null && c.moveToFirst())
						    taskid = c.getString(0);
						c.close();
						
						ContentValues cv1 = new ContentValues();
						cv1.put("remid", rid);
						cv1.put("taskid", taskid);
						cv1.put("remindertype", "LB");
						cv1.put("fromid", fromid);
						cv1.put("toid", toid);
						cv1.put("fromemail", helper.str_escape_sequence(fromemail));
						cv1.put("sendername", helper.str_escape_sequence(sendername));
						cv1.put("username", helper.str_escape_sequence(uname));
						sqliteDb.insert("synchronize", null, cv1);
						sqliteDb.close();
						
						NodeList nltodo = elUser.getElementsByTagName("todo");
						Element eltodo = (Element)nltodo.item(0);
						
						NodeList nlcategory = eltodo.getElementsByTagName("category");

						for(int j = 0; j < nlcategory.getLength(); j++)
						{
							Node ndcategory = nlcategory.item(j);
							String catname = ndcategory.getAttributes().getNamedItem("name").getNodeValue();
							if(catname != null && !catname.equals("")){
								sqliteDb = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
								ContentValues cv2 = new ContentValues();
								cv2.put("title", helper.str_escape_sequence(catname));		// Category Name
								cv2.put("refid", taskid);
								cv2.put("categorytype", "C");
								cv2.put("remindertype", "L");
								long id1 =sqliteDb.insert("todolist", null, cv2);
								sqliteDb.close();
	
								String todoid = String.valueOf(id1);
	
								Element elcategory = (Element)nlcategory.item(j);
								NodeList nlitems = elcategory.getElementsByTagName("item");
								
								for(int k = 0; k < nlitems.getLength(); k++){
									Element elitem = (Element)nlitems.item(k);
									String todoname = getNodeValue(elitem);
									if(todoname != null && !todoname.equalsIgnoreCase("")){
										sqliteDb = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
										ContentValues cv3 = new ContentValues();
										cv3.put("title", helper.str_escape_sequence(todoname));
										cv3.put("refid", todoid);
										cv3.put("categorytype", "I");
										cv3.put("remindertype", "L");
										sqliteDb.insert("todolist", null, cv3);
										sqliteDb.close();
									}
								}
							}
						}				
					}
				}
			}
		}
	}
	
	// get the synchronize task from server
	private Document getSynchronizeTask()
	{
		// BasicResponseHandler returns the body as a string and throws for an HTTP status of 300
		// or above; the catch below turns that into a null result.
		ResponseHandler <String> res = new BasicResponseHandler();
		Document doc=null;
		HttpPost httppost = new HttpPost(helper.getURL());
		
		HttpParams params = new BasicHttpParams();
	    HttpProtocolParams.setContentCharset(params, "UTF-8");
		final DefaultHttpClient httpclient = new DefaultHttpClient(params);
		
		// Form fields are doAction SYNCHRONIZE plus the user name and password. Without
		// credentials no request is made and null is returned.
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> (2);
		if(uname != null && pass  != null)
		{
			nameValuePairs.add(new BasicNameValuePair("doAction","SYNCHRONIZE"));
			nameValuePairs.add(new BasicNameValuePair("username",uname));
			nameValuePairs.add(new BasicNameValuePair("password",pass));
			
			try 
			{
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String responseBody =httpclient.execute(httppost,res);
				
				// The encoded apostrophe is turned into a plain one before the text reaches the
				// XML parser.
				if(responseBody.contains("&#039;"))
				{
					responseBody = responseBody.replace("&#039;", "'");
				}
							
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is1 = new InputSource();
				is1.setEncoding("UTF-8");
				is1.setCharacterStream(new StringReader(responseBody));
				
				doc = db.parse(is1);
			}
			catch (Exception e){
				// Every failure, network or parse, is only printed, so callers must handle a null
				// Document.
				System.out.println("Error: " + e.getMessage());
			}	
		}
		return doc;
	}
	
	/**
	 * Returns the trimmed text of the element's first child when it is text or CDATA, and ""
	 * otherwise, for example for an empty element or one whose first child is another element.
	 */
	private String getNodeValue(Element e)
	{
		String str = "";
		Node node= e.getFirstChild();
		if(node instanceof CharacterData){

			CharacterData cd =(CharacterData) node;
			str = cd.getData();
		}
		return str.trim();
	}
	
	/**
	 * The date part uses day first: "d/m/yyyy H:mm" split at the space and then at "/" gives day
	 * at index 0, month at 1 and year at 2.
	 */
	private int getDate()
	{
		String[] dateandtime = datetime.split(" ");
		String[] date = dateandtime[0].split("/");
		return (Integer.parseInt(date[0]));
	}
	
	private int getYear()
	{
		String[] dateandtime = datetime.split(" ");
		String[] date = dateandtime[0].split("/");
		return Integer.parseInt(date[2]);
	}
	
	private int getMonth()
	{
		String[] dateandtime = datetime.split(" ");
		String[] date = dateandtime[0].split("/");
		int month = Integer.parseInt(date[1]);
		
		return month;
	}
	
	/**
	 * Takes the part after the first space and splits it at ":"; "14:05" gives hours 14 and
	 * minutes 5.
	 */
	private int getHours()
	{
		String[] dateandtime = datetime.split(" ");
		String[] date = dateandtime[1].split(":");
		return Integer.parseInt((date[0]));
	}
	
	private int getMinutes()
	{
		String[] dateandtime = datetime.split(" ");
		String[] date = dateandtime[1].split(":");
		return Integer.parseInt((date[1]));
	}
	
	/**
	 * Hours 0 to 11 give "AM" and 12 to 23 give "PM".
	 */
	private static String GetAmPm(int h)
	{
		return (h < (12) ? "AM" : "PM");
	}
		
	/**
	 * Maps a 24-hour value to 12-hour form: 0 becomes 12, 13 to 23 lose 12 (15 becomes 3), and 1
	 * to 12 stay as they are, so noon stays 12.
	 */
	private static String convert12hrsFormate(int c)
	{
		return (c == 0 ? String.valueOf(12) : c > 12 ? String.valueOf(c - 12) : String.valueOf(c));
	}
	
	/**
	 * Rebuilds the location table from synchronize rows of type "LB" for the current user, sorted
	 * by sender name without regard to case.
	 */
	private void displayLocationbasedTask()
	{
		tblLocationBased.removeAllViews();
		SQLiteDatabase sqliteDb = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor curtaskinfo = sqliteDb.query("synchronize", new String[] {"id","sendername", "taskid"}, "remindertype = ? AND username = ?", 
				new String[]{"LB", helper.str_escape_sequence(uname)}, null, null, "UPPER(sendername)");
		if(curtaskinfo != null && curtaskinfo.moveToFirst())
		{
			curtaskinfo.moveToFirst();
			
			while (!curtaskinfo.isAfterLast()) 
			{
				// get taskname
				Cursor curSynchronizeTask = sqliteDb.query(
						"locationbasedlist",
						new String[] { "taskname" },
						"taskid = ?",
						new String[] { curtaskinfo.getString(curtaskinfo
								.getColumnIndex("taskid")) }, null, null, null);
				// A synchronize row whose task is not found in locationbasedlist gets no table
				// row.
				if (curSynchronizeTask != null
						&& curSynchronizeTask.moveToFirst())
				{
					LayoutInflater inflater = getLayoutInflater();
					RelativeLayout tr = (RelativeLayout) inflater.inflate(R.layout.synctablerow, null);
				
					// Tag key1 tells onClick which kind of view was tapped ("tr", "btn" or
					// "arrow"), and key2 holds the synchronize row id. The checkbox also takes
					// that id as its view id, so a tap on the row can find it with findViewById.
					tr.setTag(R.attr.key2, curtaskinfo.getInt(curtaskinfo.getColumnIndex("id")));
					tr.setTag(R.attr.key1, "tr");
					tr.setOnClickListener(this);
					
					CheckBox chkTaskName = (CheckBox)tr.findViewById(R.id.chkTaskName);
					chkTaskName.setTag(R.attr.key1, "btn");
					chkTaskName.setTag(R.attr.key2, curtaskinfo.getInt(curtaskinfo.getColumnIndex("id")));
					chkTaskName.setId(curtaskinfo.getInt(curtaskinfo.getColumnIndex("id")));
					chkTaskName.setText(helper.str_revescape_sequence(curSynchronizeTask.getString(curSynchronizeTask.getColumnIndex("taskname"))));
					chkTaskName.setOnClickListener(this);
					// Keeps the tick on rows still in synTaskIds, so selections survive a rebuild.
					if(synTaskIds.contains(curtaskinfo.getString(curtaskinfo.getColumnIndex("id")))){
						chkTaskName.setChecked(true);
					}
					
					TextView tvSendername = (TextView)tr.findViewById(R.id.tvUname);
					tvSendername.setText("From : " + curtaskinfo.getString(curtaskinfo.getColumnIndex("sendername")));
					
					Button btnArrow = (Button)tr.findViewById(R.id.btnarrow);
					btnArrow.setTag(R.attr.key1,"arrow");
					btnArrow.setTag(R.attr.key2, curtaskinfo.getString(curtaskinfo.getColumnIndex("id")));
					btnArrow.setOnClickListener(this);
					
					// A one-pixel-high view with the line drawable is added after each row as a
					// separator.
					LinearLayout line = new LinearLayout(this);
					line.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 1));
					line.setBackgroundResource(R.drawable.horizontal_line);
					tblLocationBased.addView(tr);
					tblLocationBased.addView(line);
				}
				curSynchronizeTask.close();
				curtaskinfo.moveToNext();
			}
		}
		curtaskinfo.close();
		sqliteDb.close();
	}
	
	/**
	 * Works like displayLocationbasedTask, but for "TB" rows whose names come from timebasedlist.
	 */
	private void displayTimebasedTask()
	{
		tblTimebased.removeAllViews();
		SQLiteDatabase sqliteDb = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor curtaskinfo = sqliteDb.query("synchronize", new String[] {"id", "sendername", "taskid"}, "remindertype = ? AND username = ?", 
				new String[]{"TB", helper.str_escape_sequence(uname)}, null, null, "UPPER(sendername)");
		if(curtaskinfo != null && curtaskinfo.moveToFirst())
		{
			curtaskinfo.moveToFirst();
			
			while (!curtaskinfo.isAfterLast()) 
			{
				// get taskname
				Cursor curSynchronizeTask = sqliteDb.query(
						"timebasedlist",
						new String[] { "taskname" },
						"taskid = ?",
						new String[] { curtaskinfo.getString(curtaskinfo
								.getColumnIndex("taskid")) }, null, null, null);
				if (curSynchronizeTask != null
						&& curSynchronizeTask.moveToFirst())
				{
					LayoutInflater inflater = getLayoutInflater();
					RelativeLayout tr = (RelativeLayout) inflater.inflate(R.layout.synctablerow, null);
					
					tr.setTag(R.attr.key2, curtaskinfo.getInt(curtaskinfo.getColumnIndex("id")));
					tr.setTag(R.attr.key1, "tr");
					tr.setOnClickListener(this);
					
					CheckBox chkTaskName = (CheckBox)tr.findViewById(R.id.chkTaskName);
					chkTaskName.setTag(R.attr.key1, "btn");
					chkTaskName.setTag(R.attr.key2, curtaskinfo.getInt(curtaskinfo.getColumnIndex("id")));
					chkTaskName.setId(curtaskinfo.getInt(curtaskinfo.getColumnIndex("id")));
					chkTaskName.setText(helper.str_revescape_sequence(curSynchronizeTask.getString(curSynchronizeTask.getColumnIndex("taskname"))));
					chkTaskName.setOnClickListener(this);
					if(synTaskIds != null){
						// The id is compared as a decimal string, the same form onClick stores.
						if(synTaskIds.contains(String.valueOf(curtaskinfo.getInt(curtaskinfo.getColumnIndex("id"))))){
							chkTaskName.setChecked(true);
						}
					}
					
					TextView tvSendername = (TextView)tr.findViewById(R.id.tvUname);
					tvSendername.setText("From : " + curtaskinfo.getString(curtaskinfo.getColumnIndex("sendername")));
					
					Button btnArrow = (Button)tr.findViewById(R.id.btnarrow);
					btnArrow.setTag(R.attr.key1,"arrow");
					btnArrow.setTag(R.attr.key2, curtaskinfo.getString(curtaskinfo.getColumnIndex("id")));
					btnArrow.setOnClickListener(this);
					
					LinearLayout line = new LinearLayout(this);
					line.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 1));
					line.setBackgroundResource(R.drawable.horizontal_line);
					tblTimebased.addView(tr);
					tblTimebased.addView(line);
				}
				curSynchronizeTask.close();
				curtaskinfo.moveToNext();
			}
		}
		curtaskinfo.close();
		sqliteDb.close();
	}

	/**
	 * Rebuilds the time-based table first, then the location-based one.
	 */
	private void displaySynchronizetask()
	{
		displayTimebasedTask();
		displayLocationbasedTask();
	}
	
	/**
	 * Called only after the server has confirmed an accept or reject.
	 */
	protected void clearTaskSelection() 
	{
		if(synTaskIds != null){
			synTaskIds.clear();
		}
	}
	
	/**
	 * Hands each ticked row's taskid and remindertype to helper.deleteTask. It runs only after the
	 * server has accepted the reject request.
	 */
	private void removeTask()
	{
		SQLiteDatabase sqliteDb = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		if(synTaskIds != null){
			for(int i = 0; i < synTaskIds.size(); i++){
				String synTaskid = synTaskIds.get(i);
				Cursor curSynTask = sqliteDb.query("synchronize", new String[]{"taskid","remindertype"}, "id = ?", new String[]{synTaskid},null, null, null);
				if(curSynTask != null && curSynTask.moveToFirst()){
					curSynTask.moveToFirst();
					helper.deleteTask(curSynTask.getString(curSynTask.getColumnIndex("taskid")), curSynTask.getString(curSynTask.getColumnIndex("remindertype")));
				}curSynTask.close();
			}
		}
		sqliteDb.close();
	}
	
	/**
	 * Returns true when any userlist row has this e-mail id. It opens its own connection, so it
	 * can run while the caller holds one.
	 */
	private boolean isUserAlreadyExists(String email) {
		SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor curuser = db.query("userlist", new String[]{"uid"}, "emailid = ?", new String[]{email}, null, null, null);
		if(curuser != null && curuser.moveToFirst()){
			curuser.close();
			db.close();
			return true;
		}else{
			curuser.close();
			db.close();
			return false;
		}
	}
	
	/**
	 * Adds the sender of one synchronize row to userlist unless a user with that e-mail is already
	 * there. The sender name is split at spaces: "Ann Lee" gives first name Ann and last name Lee,
	 * a single word gives only a first name, a third word is dropped, and an empty name leaves
	 * both columns unset.
	 */
	private void addUser(String syncTaskId) {
		SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor cur = db.query("synchronize", new String[]{"fromid", "fromemail", "sendername"},"id = ?", new String[]{syncTaskId}, null, null, null);
		if(cur != null && cur.moveToFirst()){
			String uid = cur.getString(cur.getColumnIndex("fromid"));	// uid
			String email = cur.getString(cur.getColumnIndex("fromemail"));	// email
			
			if(!isUserAlreadyExists(email)){
				String username = cur.getString(cur.getColumnIndex("sendername"));
				String firstname = null, lastname = null;
				if(username != null && username.length() > 0){
					String[] user = username.split(" ");
					if(user.length > 1){
						firstname = user[0];
						lastname = user[1];
					}else{
						firstname = user[0];
					}
				}
				cur.close();
				
				ContentValues cv = new ContentValues();
				cv.put("uid", uid);
				if(firstname != null){
					cv.put("firstname", firstname);
				}
				if(lastname != null){
					cv.put("lastname", lastname);
				}
				cv.put("emailid", email);
				db.insert("userlist", null, cv);
			}
		}
		cur.close();
		db.close();
	}
	
	/**
	 * For each ticked row, marks the task as accepted by setting fromweb to "N" in the table its
	 * remindertype names, adds the sender as a known user, and deletes the synchronize row.
	 */
	private void AddTask() 
	{
		SQLiteDatabase sqliteDb = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		if(synTaskIds != null){
			for(int i = 0; i < synTaskIds.size(); i++){
				String synTaskid = synTaskIds.get(i);
				// update fromweb column in timebasedlist or locationbasedlist
				Cursor curSynTask = sqliteDb.query("synchronize", new String[]{"taskid","remindertype"}, "id = ?", 
						new String[]{synTaskid},null, null, null);
				if(curSynTask != null && curSynTask.moveToFirst()){
					curSynTask.moveToFirst();
					
					ContentValues cv = new ContentValues();
					cv.put("fromweb", "N");
					if(curSynTask.getString(curSynTask.getColumnIndex("remindertype")).equalsIgnoreCase("TB")){
						sqliteDb.update("timebasedlist", cv, "taskid = ?", new String[]{curSynTask.getString(curSynTask.getColumnIndex("taskid"))});
					}else if(curSynTask.getString(curSynTask.getColumnIndex("remindertype")).equalsIgnoreCase("LB")){
						sqliteDb.update("locationbasedlist", cv, "taskid = ?", new String[]{curSynTask.getString(curSynTask.getColumnIndex("taskid"))});
					}
					// addUser reads the sender from the synchronize row, so it must run before the
					// delete below.
					addUser(synTaskid);
					sqliteDb.delete("synchronize", "id = ?", new String[]{synTaskid});
				}
				curSynTask.close();
			}
		}
		sqliteDb.close();
		
	}
	
	/**
	 * Sends the action letter, "A" or "R", for every ticked row in one SETSTATUS request and
	 * returns the parsed reply. It returns null when nothing is ticked, credentials are missing or
	 * the request fails.
	 */
	private Document sendTaskstatus(String typeofAction)
	{
		Document doc = null;
		if(synTaskIds != null && !synTaskIds.isEmpty())
		{
			String requestString = "";
			SQLiteDatabase sqliteDb = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			for(int i = 0; i < synTaskIds.size(); i++){
				String id = synTaskIds.get(i);
				Cursor curSynTask = sqliteDb.query("synchronize", new String[]{"remid", "fromid", "remindertype"},"id = ?", new String[]{id}, null, null, null);
				if(curSynTask != null && curSynTask.moveToFirst())
				{
					int count = synTaskIds.size();
					
					curSynTask.moveToFirst();
					while (!curSynTask.isAfterLast()) 
					{
						// Each record is "remid,action,fromid,remindertype". One ticked row gives
						// "41,A,9,TB" with no separator, while two give "41,A,9,TB;42,A,9,LB;"
						// because the ";" depends on the list size, not on the record's position.
						requestString += curSynTask.getString(curSynTask.getColumnIndex("remid")) + "," + typeofAction + ",";
						requestString += curSynTask.getString(curSynTask.getColumnIndex("fromid")) + ",";
						requestString += curSynTask.getString(curSynTask.getColumnIndex("remindertype"));
						if(count != 1){
							requestString += ";";
						}
						curSynTask.moveToNext();
					}
				}
				curSynTask.close();
			}
			sqliteDb.close();
			
			// one request carries the records of all the chosen tasks
			HttpPost httppost = new HttpPost(helper.getURL());
			HttpClient httpclient = new DefaultHttpClient();
			List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> (2);
			
			if(uname != null && pass  != null){
				nameValuePairs.add(new BasicNameValuePair("doAction","SETSTATUS"));
				nameValuePairs.add(new BasicNameValuePair("username",uname));
				nameValuePairs.add(new BasicNameValuePair("password",pass));
				nameValuePairs.add(new BasicNameValuePair("reminder",requestString));
						
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					// The whole body is read byte by byte into a buffer and turned into a string
					// with the platform's default charset before parsing.
					InputStream is = httpclient.execute(httppost).getEntity().getContent();
					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(20);
					
					int current = 0;
					while((current = bis.read()) != -1){
						baf.append((byte)current);
					}
					String responseBody = new String(baf.toByteArray());
					DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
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
	 * Left-pads values below 10 with one zero: 5 gives "05", and 12 stays "12".
	 */
	private static String pad(int c)
	{
		return(c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c));
	}
	
	/**
	 * Downloads new tasks off the main thread. Back on the main thread it stores them, resets the
	 * newTasks count in the FIRST_TIME preferences and rebuilds both tables.
	 */
	public class getSyncTaskInBackground extends AsyncTask<Void, Void, Document> implements DialogInterface.OnCancelListener
	{
		/**
		 * Kept in a field so onCancelled can still store whatever reply arrived before the cancel;
		 * it stays null if the task is cancelled before the download finishes.
		 */
		Document doc = null;
		@Override
		protected Document doInBackground(Void... params)
		{
			doc = getSynchronizeTask();
			
			return doc;
		}

		@Override
		protected void onPostExecute(Document result) 
		{
			parseXML(doc);
			if(progressDialog != null  && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			SharedPreferences preferences = getSharedPreferences("FIRST_TIME", MODE_PRIVATE);
			// Resets newTasks to 0 only after the reply has been stored.
			preferences.edit().putInt("newTasks", 0).commit();
			displaySynchronizetask();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() 
		{
			// The dialog is cancelable, so a back press or a tap outside it calls onCancel below.
			progressDialog = new ProgressDialog(synchronize.this);
			progressDialog.setTitle("Synchronizing task...");
			progressDialog.setMessage("please wait...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();					
			super.onPreExecute();
		}

		// when asynctask is cancelled
		@Override
		protected void onCancelled() {
			super.onCancelled();	
			// parseXML ignores null, so a cancel before the reply arrives stores nothing; the
			// tables are still rebuilt from earlier data.
			parseXML(doc);
			if(progressDialog != null  && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			displaySynchronizetask();
			Toast.makeText(getBaseContext(), "Synchronizing stopped", Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onCancel(DialogInterface dialog) 
		{
			if(dialog != null){
				dialog.dismiss();
			}
			// cancel(true) interrupts the background thread, and AsyncTask then calls onCancelled
			// instead of onPostExecute.
			cancel(true);
		}		
	}
	
	/**
	 * Sends the accept request in the background and applies it locally only when the reply
	 * confirms it.
	 */
	private class AcceptTasks extends AsyncTask<Void, Void, Document> implements DialogInterface.OnCancelListener {
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(synchronize.this);
			progressDialog.setTitle("Accepting tasks...");
			progressDialog.setMessage("please wait...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Document doInBackground(Void... params) {
			return sendTaskstatus("A");
		}

		@Override
		protected void onPostExecute(Document doc) {
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if(doc != null){
				// The reply's first node is read as the root, and its status attribute decides the
				// outcome.
				Node root = doc.getChildNodes().item(0);
				Node att = root.getAttributes().getNamedItem("status");
			
				// Status 0 leaves everything as it was. Status 1 applies the accept locally,
				// refreshes helper's pending intents, clears the selection and rebuilds the
				// tables. Other values and a null reply change nothing and show no message.
				if(Integer.parseInt(att.getNodeValue()) == 0)
				{
					Toast.makeText(getBaseContext(), "Tasks not accepted", Toast.LENGTH_LONG).show();
				}
				else if(Integer.parseInt(att.getNodeValue()) == 1)
				{
					// Local rows change only after the server confirms, so a failed or cancelled
					// request leaves the tasks and selection as they were.
					AddTask();
					helper.updatePendingIntents();
					clearTaskSelection();
					Toast.makeText(getBaseContext(), "Tasks accepted successfully", Toast.LENGTH_LONG).show();
					displaySynchronizetask();
				}
			}
			super.onPostExecute(doc);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// Cancelling only dismisses the dialog and reports failure; the local tables and
			// selection are untouched.
			Toast.makeText(getBaseContext(), "Tasks not accepted", Toast.LENGTH_LONG).show();
		}
		
		
		@Override
		public void onCancel(DialogInterface dialog) 
		{
			if(dialog != null){
				dialog.dismiss();
			}
			cancel(true);
		}
	}
	
	
	/**
	 * Sends the reject request in the background and removes the tasks locally only when the
	 * reply's status is 1.
	 */
	private class RejectTasks extends AsyncTask<Void, Void, Document> implements DialogInterface.OnCancelListener {
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(synchronize.this);
			progressDialog.setTitle("Rejecting tasks...");
			progressDialog.setMessage("please wait...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Document doInBackground(Void... params) {
			return sendTaskstatus("R");
		}
		
		@Override
		protected void onPostExecute(Document doc) {
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if(doc != null){
				Node root = doc.getChildNodes().item(0);
				Node att = root.getAttributes().getNamedItem("status");
				
				if(Integer.parseInt(att.getNodeValue()) == 0)
				{
					Toast.makeText(getBaseContext(), "Task could not rejected", Toast.LENGTH_LONG).show();
				}
				else if(Integer.parseInt(att.getNodeValue()) == 1)
				{
					// removeTask runs before clearTaskSelection because it reads the ticked ids.
					removeTask();
					clearTaskSelection();
					Toast.makeText(getBaseContext(), "Tasks rejected successfully", Toast.LENGTH_LONG).show();
					displaySynchronizetask();
				}
			}
			super.onPostExecute(doc);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			Toast.makeText(getBaseContext(), "Tasks not rejected", Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onCancel(DialogInterface dialog) 
		{
			if(dialog != null){
				dialog.dismiss();
			}
			cancel(true);
		}
	}
	
	/**
	 * The four buttons are matched by identity. Every other view that reaches this method is a
	 * table row, checkbox or arrow built by the display methods, and all of these carry a key1
	 * tag.
	 */
	@Override
	public void onClick(View view)
	{
		if(view == btnAccept)
		{
			if(synTaskIds == null || synTaskIds.isEmpty()){
				Toast.makeText(view.getContext(), "Please select task", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(helper.checkInternetConnection())
				{
					// Credentials are read again here, so signing in from the dialog and returning
					// lets the next tap send the request.
					String[] userInfo = helper.getUserInfo();
					if(userInfo[0] == null || userInfo[1] == null)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("You are not logged in. Do you want to login...?");
						builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								Intent intent = new Intent(synchronize.this, signin.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						builder.show();
					}
					else
					{
						new AcceptTasks().execute();
					}
				}
				else
					helper.showDialog("Network not found");
			}
		}
		else if(view == btnBack)
		{
			onBackPressed();
		}
		else if(view == btnReject)
		{
			if(synTaskIds == null || synTaskIds.isEmpty())
			{
				Toast.makeText(view.getContext(), "Please select task", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(helper.checkInternetConnection())
				{
					// The reject is confirmed first, and the sign-in check runs only after the
					// user answers yes.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Are you sure to reject these tasks?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							String[] userInfo = helper.getUserInfo();
							if(userInfo[0] == null || userInfo[1] == null)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(synchronize.this);
								builder.setMessage("You are not logged in. Do you want to login...?");
								builder.setPositiveButton("Login",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Intent intent = new Intent(synchronize.this, signin.class);
										startActivity(intent);
									}
								});
								builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									
									}
								});
								builder.show();
							}
							else
							{
								new RejectTasks().execute();
							}
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					builder.show();
				}
				else
					helper.showDialog("Network not found");
			}
		}
		else if(view == btnSync)
		{
			if(helper.checkInternetConnection())
			{
				// Uses the credentials captured in onCreate, not a fresh read.
				if(uname == null || pass  == null)
				{
					Toast.makeText(this, "Invalid login details", Toast.LENGTH_LONG).show();
				}
				else
				{
					new getSyncTaskInBackground().execute();
				}
			}
			else
				Toast.makeText(this, "Network not found", Toast.LENGTH_LONG).show();
		}
		else if(view == btnUnblockuser)
		{
			Intent intent = new Intent(this, manageuser.class);
			startActivity(intent);
		}
		else if(view.getTag(R.attr.key1).toString().equalsIgnoreCase("tr"))
		{
			// A tap on a row finds its checkbox by the view id set from the synchronize id.
			// performClick toggles the box and calls onClick again with the checkbox, which
			// reaches the "btn" branch below.
			CheckBox chk = (CheckBox)findViewById(Integer.parseInt(view.getTag(R.attr.key2).toString()));
			chk.setTag(R.attr.key1, "btn");
			chk.performClick();
		}
		else if(view.getTag(R.attr.key1).toString().equalsIgnoreCase("btn"))
		{
			if(synTaskIds != null)
			{
				// Toggles the id in the selection: an id already present is removed and a missing
				// one is added, so two taps leave the selection as it was.
				if(synTaskIds.contains(view.getTag(R.attr.key2).toString()))
				{
					synTaskIds.remove(String.valueOf(view.getTag(R.attr.key2).toString()));
				}
				else
				{
					synTaskIds.add(String.valueOf(view.getTag(R.attr.key2).toString()));
				}
			}
			else
				synTaskIds.add(String.valueOf(view.getTag(R.attr.key2).toString()));
		}
		else if(view.getTag(R.attr.key1).toString().equalsIgnoreCase("arrow"))
		{
			// Opens synchronizeTask for one row, passing its synchronize id as the "id" extra.
			Intent intent = new Intent(this, synchronizeTask.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", view.getTag(R.attr.key2).toString());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Item ids 1 to 4 are the values onOptionsItemSelected matches on.
		MenuItem mnuSetting = menu.add(0, 1, 1, "Settings");
		
		mnuSetting.setAlphabeticShortcut('s');
		mnuSetting.setIcon(R.drawable.setting_icon);
		menu.add(0, 2, 2, "Help").setIcon(R.drawable.help);
		menu.add(1, 3, 3, "About Us");
		menu.add(1, 4, 4, "Feedback");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		 if(item.getItemId() == 1)
		 {
			 Intent intent = new Intent(this, settings.class);
			 startActivity(intent);
		 }
		 else if(item.getItemId() == 2)
		 {
			 Intent intent = new Intent(this, helpMenu.class);
			 startActivity(intent);
		 }
		 else if(item.getItemId() == 3)
		 {
			 Intent intent = new Intent(this, aboutus.class);
			 startActivity(intent);
		 }
		 else if(item.getItemId() == 4)
		 {
			 Intent intent = new Intent(this, mail.class);
			 startActivity(intent);
		 }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Closes this screen directly instead of using the default back behaviour.
		finish();
	}
}
