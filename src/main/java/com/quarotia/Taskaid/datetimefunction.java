/*
 * Provides the date and time helpers and app-wide utilities for a reminder app. It builds the
 * local SQLite schema, schedules services driven by AlarmManager, polls a web service for a
 * pending-task count, deletes a task along with its linked rows, and parses and formats the
 * "Mon-DD-YYYY hh:mm AP" strings kept in timebasedlist. The string parsers split on space, dash
 * and colon; getNextDateOfReminder, getCategoryType, isComingInWeek and notifymissedNotification
 * all build Calendars from their results. Each database method opens taskaid.db itself and closes
 * it before returning, so no connection is held between calls. The only shared state is the
 * Context passed to the constructor.
 */
package com.quarotia.Taskaid;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class datetimefunction {
	/**
	 * Source of database, preference, system-service and dialog access for every method; nothing
	 * else is kept between calls.
	 */
	private Context context;
	
	
	public datetimefunction(Context ctx) {
		this.context = ctx;
	}
	
	
	
	
	//--INDICATE USER TO WAIT WITH CUSTOM MESSAGE PARAMETR--//
	public void showDialog(String customMessage) {
		// Default text, kept when customMessage is null or empty.
		String message = "Please wait for few seconds...";
		
		if(customMessage != null && customMessage.equals("") == false) {
			message = customMessage;
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setMessage(message)
	    	   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    		   public void onClick(DialogInterface dialog, int id) {
	    			   // Ok only dismisses the dialog; no other action follows.
	    			   dialog.cancel();
	    		   }
	    	   });
	    AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	
	
	
	
	//-- CRETING TABLES IF NOT --//
	public void createTablesIfNotExists() {
		 //---CREATE LOCATION AND TIME BASED REMINDER TABLES IF NOT EXIST---//
		
		SQLiteDatabase db    = context.openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);     
		//-- TIME BASED TABLE--//
		db.execSQL("CREATE TABLE IF NOT EXISTS timebasedlist (taskid INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, taskname VARCHAR NOT NULL,datetime VARCHAR NOT NULL DEFAULT 'MMM-DD-YYYY HH:MM AP',desc VARCHAR, repeat VARCHAR NOT NULL  DEFAULT 'N', status CHAR NOT NULL  DEFAULT 'E', fromweb CHAR NOT NULL  DEFAULT 'N')");
		//-- LOCATION BASED TABLE--//
		db.execSQL("CREATE TABLE IF NOT EXISTS locationbasedlist (taskid INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , taskname varchar NOT NULL , desc varchar , latitude FLOAT NOT NULL DEFAULT 0 , longitude FLOAT  NOT NULL DEFAULT 0, accuracy INTEGER NOT NULL , address VARCHAR NOT NULL , status CHAR NOT NULL  DEFAULT 'E', fromweb CHAR NOT NULL  DEFAULT 'N' ,reminderflag CHAR NOT NULL  DEFAULT 'F')");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS todolist (todoid INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , title VARCHAR NOT NULL , status CHAR NOT NULL  DEFAULT 'U', refid INTEGER NOT NULL , categorytype CHAR NOT NULL , remindertype CHAR NOT NULL )");
		 
		db.execSQL("CREATE TABLE IF NOT EXISTS userlist (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,uid INTEGER NOT NULL , firstname VARCHAR NOT NULL ,lastname VARCHAR, emailid VARCHAR NOT NULL )");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS synchronize (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , remid INTEGER NOT NULL , taskid INTEGER NOT NULL , remindertype CHAR NOT NULL , fromid INTEGER NOT NULL , toid INTEGER NOT NULL , fromemail VARCHAR NOT NULL , sendername VARCHAR NOT NULL , username VARCHAR NOT NULL )"); 
		
		// In sharedtasklist and synchronize, deleteTask matches remindertype as the type letter
		// plus "B", e.g. "TB".
		db.execSQL("CREATE TABLE IF NOT EXISTS sharedtasklist (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , taskid INTEGER NOT NULL , remid INTEGER NOT NULL , remindertype CHAR NOT NULL , totalperson INTEGER NOT NULL , acceptedperson INTEGER NOT NULL DEFAULT 0 ,sharedtaskdate VARCHAR NOT NULL DEFAULT 'xxx-xx-xxxx xx:xx' ,username VARCHAR NOT NULL)");
		   
		  
		// The dummy insert and delete below run only while this preference lacks "openedBefore";
		// this method never writes that key.
		SharedPreferences prefrence = context.getSharedPreferences("FIRST_TIME",Context.MODE_PRIVATE);
		   	if(!prefrence.contains("openedBefore")) {
		   		
		   		//--INSERT AND REMOVE A DUMMY ROW IN LOCATION BASED TABLE--//
		   		ContentValues cv = new ContentValues();
	     		
	     		cv.put("taskname", "");
	     		cv.put("latitude" ,"0.0");
	     		cv.put("longitude","0.0");
	     		cv.put("desc", "");
	     		cv.put("accuracy","0");
	     		cv.put("address", "");
	     		
	     		// The row is inserted and removed at once, so the table ends empty, but
	     		// AUTOINCREMENT makes SQLite record the used id in sqlite_sequence. Insert returns
	     		// -1 on failure, and the delete then matches nothing.
	     		long id = db.insert("locationbasedlist",null, cv);
	     		db.delete("locationbasedlist","taskid = ?",new String[]{String.valueOf(id)});
	     		
	     		//--INSERT AND REMOVE A DUMMY ROW IN TIME BASED TABLE--//
	     		ContentValues cv1 = new ContentValues();
	     		
	     		cv1.put("taskname","");
	     		cv1.put("desc","");
	     		// An empty string satisfies the NOT NULL rule on datetime; repeat is set
	     		// explicitly instead of taking its default.
	     		cv1.put("datetime","");
	     		cv1.put("repeat","T");
	     		
	     		id = db.insert("timebasedlist", null, cv1);
	     		db.delete("timebasedlist","taskid = ?",new String[]{String.valueOf(id)});
		   		
		   	}
	     	db.close();
	}
	
	
	//-- SYSTEM RESET- END REMINDERS WHEN THEY SUPPOSED TO BE --//
	public void notifymissedNotification(long shutdownTime,long startupTime){
		  String longdatetime;
		  String repeat;
		  long millidb;
		  String nextDateTime;
		
		  SQLiteDatabase db = context.openOrCreateDatabase("taskaid.db",SQLiteDatabase.CREATE_IF_NECESSARY, null);
		  // Only rows whose status is not 'D' and whose fromweb is 'N' are checked.
		  Cursor curAll = db.query("timebasedlist", new String[]{"taskid","datetime","repeat"},"status != ? AND fromweb = ?",new String[]{"D","N"},null,null,null);
		  
		  if(curAll != null && curAll.moveToFirst())
        	{
        		curAll.moveToFirst();
        		
        		while(!curAll.isAfterLast())
        		{
        			 longdatetime = curAll.getString(curAll.getColumnIndex("datetime"));
        			 repeat = curAll.getString(curAll.getColumnIndex("repeat"));
        		     // For a repeating reminder the next occurrence is used; a repeat of "N" keeps
        		     // the stored value.
        		     nextDateTime = getNextDateOfReminder(longdatetime, repeat);
        		     
        			 Calendar calDb = Calendar.getInstance();
        			 // Calendar months are zero-based, so "Mar" gives 3 and is stored as 2; set()
        			 // leaves seconds and milliseconds at the current clock's values.
        			 calDb.set(getYear(nextDateTime), getMonthFromName(getMonth(nextDateTime)) - 1, getDay(nextDateTime),getHours(nextDateTime), getMinutes(nextDateTime));
        			 millidb = calDb.getTimeInMillis();
        			 
        			 // The occurrence counts as missed only if it falls inside the window from
        			 // shutdown to startup, both ends included, all in epoch milliseconds.
        			 if(millidb >= shutdownTime && millidb <= startupTime)
        			 {
        				 Intent intent = new Intent(context,notificationService.class);
        				 Bundle bundle = new Bundle();
        				 bundle.putString("taskid",String.valueOf(curAll.getInt(curAll.getColumnIndex("taskid"))));
        				 bundle.putString("ReminderType", "Timebased");
        				 intent.putExtras(bundle);
        				 
        				 // The task id is the request code, so each task gets its own
        				 // PendingIntent. Intent matching ignores extras, so without distinct
        				 // codes the alarms for different tasks would replace one another.
        				 PendingIntent pendingintent = PendingIntent.getService(context,curAll.getInt(curAll.getColumnIndex("taskid")), intent, 0);
        				 AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        				 Calendar cal = Calendar.getInstance();
        				 cal.set(getCurrentYear(), getCurrentMonthNo() - 1, getCurrentDay(), getHours(longdatetime), getMinutes(longdatetime), 0);
        				 // The trigger time is now, so the missed reminder is delivered
        				 // immediately instead of at its original time.
        				 alarmManager.set(AlarmManager.RTC_WAKEUP , System.currentTimeMillis(),pendingintent);
        			 }
        			 curAll.moveToNext();
        			
        		}
        	}
		  
		  curAll.close();
		  db.close();
	}
	
	
	
	
	
	
	
	//---GET WEBSITE URL---//
	public String getURL()
	{
		// the system property "taskaid.url" points the app at another server, e.g. a local one
		return System.getProperty("taskaid.url", "https://www.reminders.example/userscript.php");
	}
	
	//---STORE NEW TASK COUNT IN SHARED PREFERENCE---//
	public void updateNewSyncTaskInPreference(int count)
	{
		// Stored in the same "FIRST_TIME" file that createTablesIfNotExists reads, under the key
		// "newTasks"; commit() writes synchronously, and its result is ignored.
		SharedPreferences prefrence = context.getSharedPreferences("FIRST_TIME", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		editor.putInt("newTasks", count);

	    // Commit the edits!
	    editor.commit();
	}
	
	
	//---SCHEDULE DAILY REMINDER SERVICE---//
	public void updatePendingIntents()
	{
		// Request code 0 with an equal intent means a repeat call replaces the existing alarm
		// rather than adding a second one.
		Intent intent = new Intent(context,reminderService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context,0,intent,0);
		AlarmManager alarmmanager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Calendar cal = Calendar.getInstance();
		// Sets the trigger to today's midnight; if that moment has passed, AlarmManager fires at
		// once and then repeats every 24 hours.
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		
		alarmmanager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);
	}
	
	//---START PUSH NOTIFICATION SERVICE----//
	public void startSyncNotificationService()
	{
		SharedPreferences preferences   	= PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so the service starts when the setting was never saved.
		if(preferences.getBoolean("syncNotification", true))
		{
			Intent intent = new Intent(context,PushNotificationService.class);
			// Request code 1 keeps this alarm apart from the reminderService alarm, which uses 0.
			PendingIntent pendingIntent = PendingIntent.getService(context,1,intent,0);
			AlarmManager alarmmanager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			
			Calendar cal = Calendar.getInstance();
			// The interval is kept as a string in milliseconds; the default 300000 is five
			// minutes. A non-numeric value throws NumberFormatException.
			long interval = Long.parseLong(preferences.getString("syncTime","300000"));
			alarmmanager.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),interval,pendingIntent);
		}
		
	}
	
	
	
	//-- GETTING NEW SYNCHRONIZATION TASKS COUNT FROM WEB SERVICE --//
	public String getSynchronizeCount()
	{
		String uname,pass;
		// Both entries are null unless credentials are saved, and then "0" is returned without any
		// network call.
		String[] userinfo = getUserInfo();
		uname = userinfo[0];
		pass  = userinfo[1];
		
		if(uname != null && pass != null)
		{
		   
		   String url = getURL();
		   HttpPost httppost= new HttpPost(url);
		   HttpParams params = new BasicHttpParams();
	       HttpProtocolParams.setContentCharset(params, "UTF-8");
	       DefaultHttpClient httpclient = new DefaultHttpClient(params);
	       List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		   String reminderstatus = "P";
		   nameValuePairs.add(new BasicNameValuePair("doAction",           "GETREMINDERCOUNT"));
	       nameValuePairs.add(new BasicNameValuePair("username",       uname));
	       nameValuePairs.add(new BasicNameValuePair("password",  pass));
	       // Asks for the count of incoming ("IN") items with status "P".
	       nameValuePairs.add(new BasicNameValuePair("flagbox",       "IN"));
	       nameValuePairs.add(new BasicNameValuePair("reminderstatus", reminderstatus));
	       
	       try
	       {
	    	  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));          
	    	  ResponseHandler<String> res = new BasicResponseHandler();           
	    	  
	    	  // BasicResponseHandler throws for HTTP statuses of 300 and above; the catch below
	    	  // turns that into null.
	    	  String responseBody = httpclient.execute(httppost, res);
	    	  
	    	  // response from the API
	    	  DocumentBuilderFactory factory	= DocumentBuilderFactory.newInstance();	
	    	  try
	    	  {
	    		  // Makes the parser reject any document with a DOCTYPE declaration; if the parser
	    		  // lacks the feature, parsing continues with its defaults.
	    		  factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    	  }
	    	  catch(ParserConfigurationException pce)
	    	  {
	    		  // parser does not support this feature
	    	  }
		 	  DocumentBuilder	db    			= factory.newDocumentBuilder();	
		 	  InputSource		is1				= new InputSource();	
		 	  is1.setCharacterStream(new StringReader(responseBody));		
		 	// doc is the xml document generated
		 	  Document			doc				= db.parse(is1);
		 	  
		 	  // Reads the status attribute of the root element: 0 returns "0", 1 scans the counts,
		 	  // and any other number falls through to "0" at the end.
		 	  Node att =    doc.getChildNodes().item(0).getAttributes().getNamedItem("status");
		 	  if(Integer.parseInt(att.getNodeValue()) == 0)
		 	  {
		 		  return "0";
		 	  }
		 	  
		 	  else if(Integer.parseInt(att.getNodeValue()) == 1)
		 	  {
		 		  // get the tasks
		 		 NodeList nodes = doc.getElementsByTagName("remindercount");
		 		  
		 		 // The first remindercount element with status P and type "both" wins, and its
		 		 // count string is returned unparsed. A missing attribute throws
		 		 // NullPointerException, which the catch turns into null.
		 		 for(int i=0;i<nodes.getLength();i++)
		 		 {
		 			Node status = nodes.item(i).getAttributes().getNamedItem("status");
		 			Node type   = nodes.item(i).getAttributes().getNamedItem("type");
		 			Node count  = nodes.item(i).getAttributes().getNamedItem("count");
		 			
		 			if(status.getNodeValue().equalsIgnoreCase("P") && type.getNodeValue().equalsIgnoreCase("both"))
		 			{
		 				return count.getNodeValue();
		 			}
		 		 }
		 	  }
	     }catch(Exception ex){
	    	 
	    	 System.out.println("Error : "+ex.getMessage());
	    	 // null: the caller keeps the shown and stored count
	    	 return null;
	    } 
		}
		// Reached when credentials are missing or no matching element was found, so callers see
		// "0" for these cases and null only for errors.
		return "0";
	} 
		
	
	
	//---TO DELETE TASK---//
	public void deleteTask(String tid,String reminderType)
	{
		// Only the first character is kept: "Timebased" gives "T" and "Locationbased" gives "L".
		// An empty string throws StringIndexOutOfBoundsException.
		reminderType = String.valueOf(reminderType.charAt(0));
		//--- FIRST CHARACTER IS TYPE OF REMINDER (L-LOCATION,T-TIME)---//
		SQLiteDatabase db = context.openOrCreateDatabase("taskaid.db",
	    SQLiteDatabase.CREATE_IF_NECESSARY, null);
		 
		//---  DELETE LINKED TASK ONLY IF REFID OF PARENT WILL BE DELETED ---//
		String qryDelete = "DELETE FROM todolist WHERE remindertype = ? AND categorytype = 'I' AND refid IN (SELECT todoid FROM todolist WHERE remindertype = ? AND categorytype = 'C' AND refid = ?)";
		// Child 'I' rows are deleted before their parent 'C' rows because the subquery finds them
		// through the parents; reversing the two steps would leave the children behind.
		db.execSQL(qryDelete, new Object[]{reminderType, reminderType, tid});
		
		//---DELETE RECORD FROM TODO LIST---//
		db.delete("todolist","refid = ? AND remindertype = ? AND categorytype = ?", new String[]{tid,reminderType,"C"});

		//---DELETE RECORD FROM SHAREDTASKLIST---//
		db.delete("sharedtasklist","taskid = ? AND remindertype = ?",new String[]{tid,reminderType+"B"});
		
		//---DELETE RECORD FROM SYNCHRONIZE TABLE---//
		db.delete("synchronize","taskid = ? AND remindertype = ?",new String[]{tid,reminderType+"B"});

		
		
		// Only "T" or "L" removes the task row itself; any other letter touches just the link
		// tables.
		if(reminderType.equalsIgnoreCase("T"))
		{
			//---DELETE RECORD FROM TIME BASED TABLE---//
			db.delete("timebasedlist","taskid = ?",new String[]{tid});
		}
		else if(reminderType.equalsIgnoreCase("L"))
	    {
			db.delete("locationbasedlist", "taskid = ?", new String[]{tid});
	    }
		
		db.close();
	}
	
	
	
	//---- CONVERT 24 HOURS FORMAT INTO 12 HOURS FORMAT ---//
	public String convert12hrsFormate(int hour)
	{
		// Expects 0 to 23: 0 gives "12", 13 gives "1", and 12 stays "12".
		if(hour == 0) 
		return String.valueOf(12);
		else if(hour > 12)
		return String.valueOf(hour - 12);
		else
		return String.valueOf(hour);
	}
	
	//-- GET CURRENT DATE --//
	public String getCurrentDateString()
	{
		// At 14:05 the time part is "02:05 PM". The month name comes from DateUtils in the device
		// locale, while getMonthFromName matches only English three-letter names.
		String currentDate = DateUtils.getMonthString(getCurrentMonthNo() - 1, DateUtils.LENGTH_SHORT) + "-" + pad(getCurrentDay()) + "-" + getCurrentYear() + " "+pad(Integer.parseInt(convert12hrsFormate(getCurrentHours())))+":"+pad(getCurrentMinutes())+" "+getCurrentAM_PM();
		return currentDate;
	}
	
	
	
	public String[] getUserInfo()
	{
		// Both entries stay null unless both keys are stored, so callers test them together.
		String[] userinfo = new String[2];
		
		 //--SHARED PREFERENCE---//
			SharedPreferences prefrence = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
			if(prefrence.contains("username")==true && prefrence.contains("password")==true)
			{
			  userinfo[0] = prefrence.getString("username", null);
			  userinfo[1] = prefrence.getString("password",null);
			}
			
			return userinfo;
	}
	
	//---CHECK INTERNET CONNECTION IS AVAILABLE OR NOT---//
	public boolean checkInternetConnection()
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		// True only when an active network exists and is both available and connected; with no
		// active network it returns false.
		if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) 
		{ 
			 return true;
		}
		else 
		{ 
			 return false;
		}
	}
	
	
	
	//-- ESCAPE SEQUENCE --//
	public String str_escape_sequence(String value) {
		// Null becomes an empty string, so the result is never null.
		String result = value;
		
		if(result == null)
			result = "";
		
		if(result.contains("'")) {
			// Single quotes are doubled in SQL style; every other listed character instead gets a
			// backslash in front.
			result = result.replace("'","''");
		}
		
		if(result.contains("\"")) {
			result = result.replace("\"","\\\"");
		}
		
		if(result.contains("`")) {
			result = result.replace("`", "\\`");
		}
		
		if(result.contains("\\")) {
			// Runs after the quote and backtick steps, so the backslashes they added are doubled
			// too: a"b becomes a\"b and then a\\"b. Characters handled after this step, such as %,
			// get a single backslash: 50% becomes 50\%.
			result = result.replace("\\","\\\\");
		}
		
		if(result.contains("%")) {
			result = result.replace("%","\\%");
		}
		
		if(result.contains("&")) {
			result = result.replace("&","\\&");
		}
		
		if(result.contains("<")) {
			result = result.replace("<","\\<");
		}
		
		if(result.contains(">")) {
			result = result.replace(">","\\>");
		}
		
		if(result.contains("+")) {
			result = result.replace("+","\\+");
		}
		
		if(result.contains("-")) {
			result = result.replace("-","\\-");
		}
		
		if(result.contains("*")) {
			result = result.replace("*","\\*");
		}
		
		if(result.contains("^")) {
			result = result.replace("^","\\^");
		}
		
		if(result.contains("$")) {
			result = result.replace("$","\\$");
		}
		
		if(result.contains("!")) {
			result = result.replace("!","\\!");
		}
		
		if(result.contains("/")) {
			result = result.replace("/","\\/");
		}
		
		if(result.contains("?")) {
			result = result.replace("?","\\?");
		}
		
		if(result.contains("@")) {
			result = result.replace("@","\\@");
		}
		
		return result;
	}
	
	
	//---- REVERSE ESCAPE SEQUENCE----//
	public String str_revescape_sequence(String escapeString) {
		// Null becomes an empty string; each step below removes one escape form produced by
		// str_escape_sequence.
		String result = escapeString;
		
		if(result == null)
			result = "";
		
		if(result.contains("''")) {
			result = result.replace("''","'");
		}
		
		if(result.contains("\\\"")) {
			result = result.replace("\\\\\"","\"");
		}
		
		if(result.contains("\\`")) {
			result = result.replace("\\\\`","`");
		}
		
		if(result.contains("\\\\")) {
			// Double backslashes collapse to one before the single-character unescapes below run.
			result = result.replace("\\\\","\\");
		}
		
		if(result.contains("\\%")) {
			result = result.replace("\\%","%");
		}
		
		if(result.contains("\\&")) {
			result = result.replace("\\&","&");
		}
		
		if(result.contains("\\<")) {
			result = result.replace("\\<","<");
		}
		
		if(result.contains("\\>")) {
			result = result.replace("\\>",">");
		}
		
		if(result.contains("\\+")) {
			result = result.replace("\\+","+");
		}
		
		if(result.contains("\\-")) {
			result = result.replace("\\-","-");
		}
		
		if(result.contains("\\*")) {
			result = result.replace("\\*","*");
		}
		
		if(result.contains("\\^")) {
			result = result.replace("\\^","^");
		}
		
		if(result.contains("\\$")) {
			result = result.replace("\\$","$");
		}
		
		if(result.contains("\\!")) {
			result = result.replace("\\!","!");
		}
		
		if(result.contains("\\/")) {
			result = result.replace("\\/","/");
		}
		
		if(result.contains("\\?")) {
			result = result.replace("\\?","?");
		}
		
		if(result.contains("\\@")) {
			result = result.replace("\\@","@");
		}
		
		return result;
		
	}
	
	
	public String getMonth(String longdatetime)
	{
		// Expects "Mon-DD-YYYY hh:mm AP"; the month name is the part before the first dash.
		// Missing parts throw ArrayIndexOutOfBoundsException, and a non-numeric field makes the
		// numeric parsers throw NumberFormatException.
		String[] datetime = longdatetime.split(" ");
		String[] date     = datetime[0].split("-");
		
		return date[0];
	}
	
	
	public int getDay(String longdatetime)
	{
		
		String[] datetime = longdatetime.split(" ");
		String[] date     = datetime[0].split("-");
		
		return Integer.parseInt(date[1]);
	}
	
	public int getYear(String longdatetime)
	{
		
		String[] datetime = longdatetime.split(" ");
		String[] date     = datetime[0].split("-");
		
		return Integer.parseInt(date[2]);
	}

	public int getHours(String longdatetime)
	{
		String[] datetime = longdatetime.split(" ");
		String[] HoursMin     = datetime[1].split(":");
		int hrs = 0;
		// Converts to 24-hour time: "12" PM stays 12, "03" PM gives 15, "12" AM gives 0 through %
		// 12, and "09" AM gives 9.
		if(datetime[2].equalsIgnoreCase("PM"))
		{
			if(Integer.parseInt(HoursMin[0]) == 12)
			{
				hrs  = Integer.parseInt(HoursMin[0]);
			}
			else
			{
				hrs  = Integer.parseInt(HoursMin[0]) + 12;
			}
		}
		else
		{
			// Any marker other than PM, in any case, is treated as AM.
			hrs  = Integer.parseInt(HoursMin[0]) % 12;
		}
		
		return hrs;
	}
	
	
	public int getMinutes(String longdatetime)
	{
		
		String[] datetime = longdatetime.split(" ");
		String[] HoursMin     = datetime[1].split(":");
		
		return Integer.parseInt(HoursMin[1]);
	}
	
	public String getAmPm(String longdatetime)
	{
		
		String[] datetime = longdatetime.split(" ");
		// Returned exactly as stored, so the case of the AM/PM marker is preserved.
		String AMPM     = datetime[2];
		
		return AMPM ;
	}
	
	public int getCurrentYear()
	{
		Calendar cal  = Calendar.getInstance();
		return cal.get(Calendar.YEAR);
	}
	
	
	public int getCurrentMonthNo()
	{
		 Calendar c = Calendar.getInstance(); 
		 return c.get(Calendar.MONTH) + 1;
	}
	public int getYesterday()
	{
		 Calendar cal1 = Calendar.getInstance();
		 
		 // Keeps today's date and the current time of day, then subtracts a fixed 24 hours. On the
		 // first of a month the result is the last day of the previous month, e.g. 30 or 31.
		 cal1.set(getCurrentYear(), getCurrentMonthNo() - 1, getCurrentDay());
		 long day = cal1.getTimeInMillis() - (1000*60*60*24);
		 cal1.setTimeInMillis(day);
		 return cal1.get(Calendar.DATE);
	}
	
	public int getCurrentDay()
	{
		 Calendar cal1 = Calendar.getInstance();
		 return cal1.get(Calendar.DAY_OF_MONTH);
	}
	
	public String getCurrentAM_PM()
	{
		 String AM_PM = "";
		 Calendar c = Calendar.getInstance(); 
		 // Calendar.AM_PM gives 0 for AM and 1 for PM.
		 if(c.get(Calendar.AM_PM) == 0)
		 	AM_PM = "AM";
		 else if(c.get(Calendar.AM_PM) == 1)
			AM_PM = "PM";
		 
		 return AM_PM;
	}
	
	public int getCurrentHours()
	{
		 Calendar cal1 = Calendar.getInstance();
		 return cal1.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getCurrentMinutes()
	{
		Date date = new Date();
		// Uses the local time zone, like the Calendar-based getters.
		return date.getMinutes();
	}
	
	
	
	private static String pad(int c) {
		String currentval;
		// One-digit values get a leading zero: 5 gives "05", while 12 and four-digit years pass
		// through unchanged.
		if(c>=10){
			currentval =  String.valueOf(c);
		}
		else{
			currentval = "0"+String.valueOf(c);
		}
		return currentval;
	}
	 
	public String getLongDate(String monthName,int day,int year,int hours,int minutes,String AMPM)
	{
		 // Builds the same format the parsers read back; hours must already be in 12-hour form,
		 // matching the AMPM marker.
		 return ""+monthName + "-" + pad(day) + "-" + pad(year) + " " +pad(hours)+":"+pad(minutes)+" "+AMPM;
	}
	
	public int get12HoursFormatOfTime(String longdatetime)
	{
		String[] datetime = longdatetime.split(" ");
		String[] time     = datetime[1].split(":");
			
		// Returns the hour before any AM/PM conversion: "02" gives 2 for both AM and PM.
		return Integer.parseInt(time[0]);
	}
	
	
	//--IS DATE PASSED? IS DATE LATER TODAY? TOMORROW? UPCOMING?--//
	public int getCategoryType(String nextDate)
	{
		/*
		 *  0  - PASSED
		 *  1  - LATER TODAY
		 *  2  - TOMORROW
		 *  3  - UPCOMING 
		 * */
		Calendar calDb = Calendar.getInstance(Locale.getDefault());
		// curHours and curMinutes are captured from this Calendar before it is reset to midnight
		// below.
		Calendar calCurrent = Calendar.getInstance(Locale.getDefault());
		
		int curHours;
		int curMinutes;
		
		long millisecCurrent;
		long millisecDb;
		
		long diffMilli;
	    long diffDays;
	    
	    curHours = calCurrent.get(Calendar.HOUR_OF_DAY);
		curMinutes = calCurrent.get(Calendar.MINUTE);
	 	
		calDb.set(getYear(nextDate), getMonthFromName(getMonth(nextDate))- 1, getDay(nextDate),getHours(nextDate), getMinutes(nextDate));
		// Today's midnight; seconds and milliseconds keep the current clock's values.
		calCurrent.set(getCurrentYear(),getCurrentMonthNo() - 1 , getCurrentDay(),0, 0);
		
		millisecCurrent = calCurrent.getTimeInMillis();
		millisecDb      = calDb.getTimeInMillis();
		
		diffMilli = millisecDb - millisecCurrent;
	    // Integer division truncates, so any time today gives 0 and any time tomorrow gives 1.
	    diffDays = diffMilli / (24 * 60 * 60 * 1000);
	    
	    
	    int result;
	    
	    
	 	 	 //EXPIRED//
	    if(diffMilli < 0) {
			result = 0;
		}

	 	 	//CURRENT DAY//	
		else if (diffDays == 0) {
			
			// Same-day case: at 10:00, a reminder at 15:00 gives diffHours 5 and result 1, while
			// one at 09:30 gives -1 and result 0. A reminder in the current minute counts as
			// passed.
			long diffHours = calDb.get(Calendar.HOUR_OF_DAY) - curHours;
			long diffMinutes = calDb.get(Calendar.MINUTE) - curMinutes;

			//ALREADY PASSED TODAY//
			if (diffHours < 0 || (diffHours == 0 && diffMinutes <= 0)) {
				//EXPIRED//
				result = 0;
			}
			
			//LATER TODAY//
			else {
				result = 1;
			}
		}
		
		//TOMORROW AND UPCOMING//
		else {
			
			//IS TOMORROW?//
			result = diffDays == 1 ? 2:3;
		}
		
		return result;
	}
	
	public String getNextDateOfReminder(String longdatetime,String repeat)
	{
			      String   nextDate = "";
			      long diffDays;
			 // Today's date joined to the stored time; it is returned whenever the occurrence
			 // falls on today.
			 String currentDate     = getLongDate(DateUtils.getMonthString(getCurrentMonthNo() - 1, DateUtils.LENGTH_SHORT), getCurrentDay(),getCurrentYear(), get12HoursFormatOfTime(longdatetime),getMinutes(longdatetime), getAmPm(longdatetime));
			  Calendar calCurrent  = Calendar.getInstance();
			  Calendar calDb       = Calendar.getInstance();
			  
			 calCurrent.set(getCurrentYear(), getCurrentMonthNo() - 1, getCurrentDay(),0, 0);
			 calDb.set(getYear(longdatetime), getMonthFromName(getMonth(longdatetime))- 1, getDay(longdatetime), getHours(longdatetime), getMinutes(longdatetime));
			 
			 long millisecCurrent = calCurrent.getTimeInMillis();
			 long millisecDb      = calDb.getTimeInMillis();
			 
			 // Whole days from today's midnight to the stored moment. Division truncates toward
			 // zero, so a stored time late yesterday, e.g. 23:00, is -1 hour from midnight and
			 // also yields 0.
			 diffDays = (millisecDb - millisecCurrent) / (24 * 60 * 60 * 1000);
			 
			 if(repeat.equalsIgnoreCase("N"))
			 {
				 // A non-repeating reminder comes back unchanged, even when it has passed.
				 nextDate = longdatetime;
			 }
			 else if(repeat.equalsIgnoreCase("D"))
			 {
				 // Daily: any stored date before tomorrow rolls to today at the stored time, even
				 // if that time has passed; getCategoryType then rates it.
				 if(diffDays < 1)
				 {
					 //TODAY
					 nextDate = currentDate;
				 }
				 else
				 	nextDate = longdatetime;
			}
			else if(repeat.equalsIgnoreCase("W"))
			{
				if(diffDays >= 1)
				{
					  nextDate = longdatetime;
		    	}
				else
				{
				  // Weekly: Calendar numbers weekdays from 1 for Sunday to 7 for Saturday. Today 2
				  // with stored 5 gives 3 days ahead; today 6 with stored 3 gives 3 - 6 + 7 = 4.
				  int dbDayOfWeek  = calDb.get(Calendar.DAY_OF_WEEK);
			      int curDayOfWeek = calCurrent.get(Calendar.DAY_OF_WEEK);
			      
			      //---TODAY REMINDER---//
			      if(dbDayOfWeek == curDayOfWeek)
			      {
			    	  nextDate = currentDate;
			      }
			      else
			      {
			    	  int remainingDays = 0;
			    	  if(curDayOfWeek < dbDayOfWeek)
			    		    remainingDays = (dbDayOfWeek - curDayOfWeek);
			    	  else if(curDayOfWeek > dbDayOfWeek)
			    		   remainingDays = ((dbDayOfWeek - curDayOfWeek) + 7);
				    	  
				      // Adding to DAY_OF_YEAR carries into the next month or year when needed.
				      calCurrent.add(Calendar.DAY_OF_YEAR, remainingDays);
				      nextDate = getLongDate(DateUtils.getMonthString(calCurrent.get(Calendar.MONTH), DateUtils.LENGTH_SHORT), calCurrent.get(Calendar.DATE), calCurrent.get(Calendar.YEAR), get12HoursFormatOfTime(longdatetime),getMinutes(longdatetime), getAmPm(longdatetime));
			      }
				}
			}
			else if(repeat.equalsIgnoreCase("M"))
			{
				    if(diffDays >= 1)
				    {
				    	nextDate = longdatetime;
				    }
				    else
				    {
				    	  int dbDaysofMonth = calDb.get(Calendar.DAY_OF_MONTH);
				    	  int currentDaysOfMonth = calCurrent.get(Calendar.DAY_OF_MONTH);
				    	  if(dbDaysofMonth == currentDaysOfMonth)
				    	  {
				    		  nextDate = currentDate;
				    	  }
				    	  else
				    	  {
				    		  int remainingDays = 0;
				    		  if(dbDaysofMonth > currentDaysOfMonth)
				    		  {
				    			    //SAME AS LAST DAY//
				    			  	if(calCurrent.getActualMaximum(Calendar.DATE) < dbDaysofMonth)
				    			  	{
				    			  		remainingDays = (calCurrent.getActualMaximum(Calendar.DATE) - currentDaysOfMonth) + dbDaysofMonth;
				    			  	}
				    			  	else
				    			  	{
				    			  		remainingDays = dbDaysofMonth - currentDaysOfMonth;
				    			  	
				    			  	}
				    		  }
				    		  else if(dbDaysofMonth < currentDaysOfMonth)
				    		  {
				    			    //SAME AS LAST DAY//
                                    Calendar nextmonthDate = Calendar.getInstance();
                                    // The month length is taken from the real current date plus
                                    // one month, not from calCurrent.
                                    nextmonthDate.add(Calendar.MONTH, 1);
				    			  	if(nextmonthDate.getActualMaximum(Calendar.DATE) < dbDaysofMonth)
				    			  	{
				    			  		remainingDays = nextmonthDate.getActualMaximum(Calendar.DATE) + dbDaysofMonth + (calCurrent.getActualMaximum(Calendar.DATE) - currentDaysOfMonth);
				    			  	
				    			  	}
				    			  	else
				    			  	{
				    			  		// Target earlier than today: on the 20th of a 31-day month
				    			  		// with target 5, (31 - 20) + 5 = 16 days lands on the 5th
				    			  		// of next month.
				    			  		remainingDays = (calCurrent.getActualMaximum(Calendar.DATE) - currentDaysOfMonth) + dbDaysofMonth;
				    			  	}
								}
				    		    calCurrent.add(Calendar.DAY_OF_YEAR, remainingDays);
				    		    nextDate      = getLongDate(DateUtils.getMonthString(calCurrent.get(Calendar.MONTH), DateUtils.LENGTH_SHORT), calCurrent.get(Calendar.DATE), calCurrent.get(Calendar.YEAR), get12HoursFormatOfTime(longdatetime),getMinutes(longdatetime), getAmPm(longdatetime));
				    	  }
				    }
			}
			else if(repeat.equalsIgnoreCase("Y"))
			{
					if(diffDays >= 1)
					{
						   nextDate = longdatetime;
			    	}
					//SPECIAL CASE FOR 29 FEBURAY//
					else if(((calDb.get(Calendar.MONTH) + 1) == 2) && (calDb.get(Calendar.DATE) == 29))
					{
					       if(isLeapYear(calCurrent.get(Calendar.YEAR)))
					       {
					    	   // In a leap year: before February keeps this year, the same day
					    	   // gives today, and a later day moves to the next leap year.
					    	   if(calCurrent.get(Calendar.MONTH) < calDb.get(Calendar.MONTH))
					    	   {
					    		   nextDate = getLongDate(DateUtils.getMonthString(calDb.get(Calendar.MONTH), DateUtils.LENGTH_SHORT), calDb.get(Calendar.DATE), getCurrentYear(), get12HoursFormatOfTime(longdatetime),getMinutes(longdatetime), getAmPm(longdatetime));
					    	   }
					    	   else if(calCurrent.get(Calendar.MONTH) == calDb.get(Calendar.MONTH))
					    	   {
					    	   		if(calCurrent.get(Calendar.DATE) < calDb.get(Calendar.DATE))
					    	   		{
					    	   			nextDate = getLongDate(DateUtils.getMonthString(calDb.get(Calendar.MONTH), DateUtils.LENGTH_SHORT), calDb.get(Calendar.DATE), getCurrentYear(), get12HoursFormatOfTime(longdatetime),getMinutes(longdatetime), getAmPm(longdatetime));
					    	   		}
					    	   		else if(calCurrent.get(Calendar.DATE) == calDb.get(Calendar.DATE))
					    	   		{
					    	   			nextDate = currentDate;
					    	   		}
					    	   		else
					    	   		{
					    	   			nextDate = getLongDate(DateUtils.getMonthString(calDb.get(Calendar.MONTH), DateUtils.LENGTH_SHORT), calDb.get(Calendar.DATE), getNextLeapYear(getCurrentYear()), get12HoursFormatOfTime(longdatetime),getMinutes(longdatetime), getAmPm(longdatetime));
					    	   		}
					    	   }
					    	   else
					    	   {
					    		  nextDate = getLongDate(DateUtils.getMonthString(calDb.get(Calendar.MONTH), DateUtils.LENGTH_SHORT), calDb.get(Calendar.DATE), getNextLeapYear(getCurrentYear()), get12HoursFormatOfTime(longdatetime),getMinutes(longdatetime), getAmPm(longdatetime));
					    	   }
					      }
					      else
					      {
					    	  // Outside a leap year, February 29 moves to the next leap year after
					    	  // the current year.
					    	  nextDate = getLongDate(DateUtils.getMonthString(calDb.get(Calendar.MONTH), DateUtils.LENGTH_SHORT), calDb.get(Calendar.DATE), getNextLeapYear(getCurrentYear()), get12HoursFormatOfTime(longdatetime),getMinutes(longdatetime), getAmPm(longdatetime));
					      }
					}
			    	else
			    	{
			    		//NEXT YEAR//
			    		if(calCurrent.get(Calendar.MONTH) < calDb.get(Calendar.MONTH))
			    		{
			    			nextDate = getLongDate(DateUtils.getMonthString(calDb.get(Calendar.MONTH), DateUtils.LENGTH_SHORT), calDb.get(Calendar.DATE),getCurrentYear(),get12HoursFormatOfTime(longdatetime),getMinutes(longdatetime), getAmPm(longdatetime));
			    		}
			    		else if(calCurrent.get(Calendar.MONTH) == calDb.get(Calendar.MONTH))
			    		{
			    			 if(calCurrent.get(Calendar.DATE) < calDb.get(Calendar.DATE))
			    			 {
			    				    nextDate = getLongDate(DateUtils.getMonthString(calDb.get(Calendar.MONTH), DateUtils.LENGTH_SHORT), calDb.get(Calendar.DATE), getCurrentYear(), get12HoursFormatOfTime(longdatetime),getMinutes(longdatetime), getAmPm(longdatetime));
				    	   }
			    			 else if(calCurrent.get(Calendar.DATE) == calDb.get(Calendar.DATE))
			    			 {
			    				 nextDate = currentDate;
			    			 }
			    			 else
			    			 {
			    				 nextDate = getLongDate(DateUtils.getMonthString(calDb.get(Calendar.MONTH), DateUtils.LENGTH_SHORT), calDb.get(Calendar.DATE), getCurrentYear()+1, get12HoursFormatOfTime(longdatetime),getMinutes(longdatetime), getAmPm(longdatetime));
			    			 }
			    		}
			    		else
			    		{
			    			nextDate = getLongDate(DateUtils.getMonthString(calDb.get(Calendar.MONTH), DateUtils.LENGTH_SHORT), calDb.get(Calendar.DATE), getCurrentYear()+1, get12HoursFormatOfTime(longdatetime),getMinutes(longdatetime), getAmPm(longdatetime));
			    		}
			    	}
			}
			 
			return nextDate;
			
	}
	
	
	
	
	//-- FIND NEXT LEAP YEAR --//
	public int getNextLeapYear(int year)
	{
		// The pre-increment means the input year is never returned, even if it is a leap year;
		// from a leap year the result is usually four years later.
		while(isLeapYear(++year) == false) {}
		return year;
	}
	
	
	//-- Leap Year or not --//
    public boolean isLeapYear(int year) {
        // Gregorian rule: divisible by 4 and not by 100, or divisible by 400.
        if((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
        {
            return true;
        }
        return false;
    }
    
    public int getMonthFromName(String monthName)
    {
    	// Matches English three-letter names in any case; anything else returns 0, which callers
    	// turn into Calendar month -1.
    	if(monthName.equalsIgnoreCase("Jan"))
    		return 1;
    	else if(monthName.equalsIgnoreCase("Feb"))
    		return 2;
    	else if(monthName.equalsIgnoreCase("Mar"))
    		return 3;
    	else if(monthName.equalsIgnoreCase("Apr"))
    		return 4;
    	else if(monthName.equalsIgnoreCase("May"))
    		return 5;
    	else if(monthName.equalsIgnoreCase("Jun"))
    		return 6;
    	else if(monthName.equalsIgnoreCase("Jul"))
    		return 7;
    	else if(monthName.equalsIgnoreCase("Aug"))
    		return 8;
    	else if(monthName.equalsIgnoreCase("Sep"))
    		return 9;
    	else if(monthName.equalsIgnoreCase("Oct"))
    		return 10;
    	else if(monthName.equalsIgnoreCase("Nov"))
    		return 11;
    	else if(monthName.equalsIgnoreCase("Dec"))
    		return 12;
    	else
    		return 0;
    }
    
	public boolean isComingInWeek(String longdatetime,String repeat)
	{
  	      long diff;	
		  long daysDiff;
		
		  String nextDateTime  = getNextDateOfReminder(longdatetime, repeat);
		  Calendar calCurrent  = Calendar.getInstance();
		  Calendar calDb       = Calendar.getInstance();
		  
		  // Unlike the other comparisons, this one uses the current hour and minute rather than
		  // midnight.
		  calCurrent.set(getCurrentYear(), getCurrentMonthNo() - 1, getCurrentDay(),getCurrentHours(), getCurrentMinutes());
		  calDb.set(getYear(nextDateTime),  getMonthFromName(getMonth(nextDateTime)) - 1 , getDay(nextDateTime), getHours(nextDateTime), getMinutes(nextDateTime));
		  
		  
		  long millidb  = calDb.getTimeInMillis();
		  long millicur = calCurrent.getTimeInMillis();
		
		  diff = millidb - millicur;
		  // Truncated whole days: a gap of 6 days and 23 hours gives 6, and exactly 7 days gives
		  // 7, which is rejected below.
		  daysDiff =  (diff / (24*60*60*1000));
		  
		  if(daysDiff >=0 && daysDiff < 7)
	      {
	    	   if(daysDiff == 0)
	    	   {
	    		   // daysDiff of 0 covers any gap strictly between -24 and +24 hours, so this
	    		   // check rejects times already passed: -2 hours gives false and +3 hours gives
	    		   // true.
	    		   if(diff > 0)
	    			   return true;
	    		   else
	    			   return false;
	    	   }
	          
	    	   
	    	   return true;
	      }
	      else
	      {
	           return false;
	      }
	}
	
}
