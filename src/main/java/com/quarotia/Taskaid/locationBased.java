/*
 * Shows the user's location-based tasks from the local SQLite database taskaid.db under two tabs:
 * the user's own tasks (locationbasedlist rows with fromweb = N) and the tasks they have shared
 * (sharedtasklist rows of type LB). onResume loads the stored credentials and replays a click on
 * the tab saved in the static LOCTASKTYPE, so every redraw goes through onClick. The shared tab
 * first runs UpdateSharedTasksCount, which posts the shared reminder ids to the server and writes
 * the returned accepted counts into sharedtasklist before the rows are redrawn. Tapping a row,
 * using its popup button or long-pressing it leads to to-do, enable/disable, share, edit or delete
 * actions. The popup state lives in the fields pw and SHOWPOPUP, which every handler that closes
 * the popup resets together.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Acts as the single click listener for its fixed buttons and for every view it builds at run
 * time; onClick tells the fixed buttons apart by identity and the generated rows and popup buttons
 * by their R.attr.key1 tag.
 */
public class locationBased extends Activity implements View.OnClickListener{
	/**
	 * Shared helper that supplies the stored credentials, the server URL, the escaping used for
	 * database strings, connectivity checks, dialogs and task deletion.
	 */
	datetimefunction helper = new datetimefunction(this);
	
	private ImageButton imgTimebased, imgbtnEnable,imgbtnDisable,imgbtnShare,imgbtnTodo;	
	private PopupWindow pw;
	/**
	 * 1 while pw is on screen, 0 otherwise; every path that dismisses pw sets it back to 0 so that
	 * the next press of a row's popup button opens the popup instead of closing it.
	 */
	private int SHOWPOPUP=0;
	/**
	 * Static, so the last chosen tab (ALL or SHARED) survives leaving and re-entering this
	 * activity; updateScreen reads it on each resume.
	 */
	public static int LOCTASKTYPE=0;
	
	/**
	 * Looked up again and cleared by each render method, so only the most recently drawn tab's
	 * rows remain.
	 */
	private TableLayout tblBody;
	//Creates a progress dialog
	//Displays while downloading tasks
	ProgressDialog progressDialog;
	
	//local Declarations
    private String uname;
    /**
     * Together with uname: null means not logged in, and updateSharedTaskStatus then skips the
     * server request.
     */
    private String pass;
    private Button btnAll,btnSharedTask;
    /**
     * ALL and SHARED are the only values stored in LOCTASKTYPE.
     */
    private final int ALL=0;
    private final int SHARED=1;
    
	/**
	 * Only wires the three fixed buttons; the list itself is drawn in onResume, which runs after
	 * every onCreate.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.locationbased);
		imgTimebased=(ImageButton)findViewById(R.id.btnTimebasedTab);
		btnAll=(Button)findViewById(R.id.btnAll);
		btnSharedTask=(Button)findViewById(R.id.btnSharedTask);
		
		btnAll.setOnClickListener(this);
		btnSharedTask.setOnClickListener(this);
		imgTimebased.setOnClickListener(this);		
	}
	 /**
     * Updates the Screen when Activity Resumes
     */
	@Override
    protected void onResume() 
    {
    	// Index 0 holds the username and index 1 the password; they are read before updateScreen
    	// because the shared tab's query and server request use them.
    	String []userInfo=helper.getUserInfo();
    	uname=userInfo[0];
    	pass=userInfo[1];
    	    	
    	updateScreen();
    	super.onResume();
    }
	
	/**
	 * Handles screen rotation, Closes the pop up windows if it exists
	 */
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The popup was placed using screen coordinates from the old orientation, so it is closed
		// and the flag reset rather than left misplaced.
		super.onConfigurationChanged(newConfig);
				
		if(pw!=null)
			if(pw.isShowing()){
				pw.dismiss();
				SHOWPOPUP=0;
			}
		
	}

    /*----------------------------------------------------------
     * Method    : loadTaskUsingBackgroundProcess
     * Functions : Using asynctask to display task on table layout in background thread
     * 			   Displaing progress dialog while fetching task
     * 				
     * ---------------------------------------------------------*/
	private void loadTaskUsingBackgroundProcess(final String categoryName)
    {
    	//Using asynctask to get create tablerow
    	AsyncTask<Integer, Void, Void> fetchTablerow = new AsyncTask<Integer, Void, Void>() 
		{
    		
			// Shows the same progressDialog field that UpdateSharedTasksCount also uses, so only
			// one of the two tasks should be running at a time.
			@Override
			protected void onPreExecute() {
				// Blocks interaction while the table is rebuilt.
				progressDialog = ProgressDialog.show(locationBased.this,"Updating...", "Please wait...");
				super.onPreExecute();
			}

			// No database work happens on the background thread here: the rendering touches views,
			// so it is posted to the UI thread and this method returns at once.
			@Override
			protected Void doInBackground(Integer... params) {
				
				Runnable UIThread = new Runnable() {
					
					@Override
					public void run() {
						// Any category other than all or shared posts a Runnable that renders
						// nothing.
						if(categoryName.equalsIgnoreCase("all"))
						{
							setLocationBasedTask();
						}
						else if(categoryName.equalsIgnoreCase("shared"))
						{
							displaySharedTask();
						}
					}
				};
				
				locationBased.this.runOnUiThread(UIThread);
				return null;
			}

			// Closes the dialog on the UI thread once the background step has returned.
			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss();
				super.onPostExecute(result);
			}
			
			
		};		
		// doInBackground ignores the argument 1.
		fetchTablerow.execute(1);
    }
	
    
    /**
     * Reopens the last selected tab (all or shared tasks)
     * 
     */
    private void updateScreen()
    {
    	// performClick routes through onClick, so restoring a tab gets the same popup closing,
    	// network check and login check as a real tap.
    	if(LOCTASKTYPE==ALL)
    	{
    		btnAll.performClick();
    	}
    	else if(LOCTASKTYPE==SHARED)
    	{
    		btnSharedTask.performClick();
    	}
    }
    
    /**
     * This method checks for available sharedtask when user performs click on shared task button
     * and perform checking if person has been accepted sharedTask 
     * it updates local dbs accordingly 
     */
    private void updateSharedTaskStatus()
    {
		// Runs on a worker thread from UpdateSharedTasksCount and does nothing without both
		// credentials; views are left alone and display happens afterwards in onPostExecute.
		if(uname!=null && pass!=null)
		{
			HttpPost httppost = new HttpPost(helper.getURL());
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			DefaultHttpClient httpclient = new DefaultHttpClient(params);
			// Capacity 2 is only the initial size; seven pairs are added below.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			
			SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);
			// The username is escaped with the helper so it matches the form in which it was
			// stored.
			Cursor cursharedTask=db.query("sharedtasklist", new String []{"id","remid"}, "remindertype = ? AND username = ?",new String []{"LB",helper.str_escape_sequence(uname)},null,null,null);
			
			if(cursharedTask!=null && cursharedTask.moveToFirst())
			{
				cursharedTask.moveToFirst();
				// Joins every remid with semicolons; for rows 12, 15 and 20 the loop builds
				// "12;15;20;" and the substring below trims it to "12;15;20".
				String remIds="";
				//collect reminder ids for accept person count
				while(!cursharedTask.isAfterLast())
				{
					if(remIds.equalsIgnoreCase(""))
						remIds=cursharedTask.getString(cursharedTask.getColumnIndex("remid"))+";";
					else
						remIds=remIds+cursharedTask.getString(cursharedTask.getColumnIndex("remid"))+";";
					
					cursharedTask.moveToNext();
				}
				
				if(!remIds.equalsIgnoreCase(""))
				{
					remIds=remIds.substring(0,remIds.length()-1);
					
					//---------------------------get updated shared tasks from Web
					nameValuePairs.add(new BasicNameValuePair("doAction", "GETREMINDERCOUNT"));
					// Asks the server for counts with reminderstatus A and flagbox OUT for these
					// LB reminder ids, sending the plain (unescaped) username.
					nameValuePairs.add(new BasicNameValuePair("username", uname));
					nameValuePairs.add(new BasicNameValuePair("password", pass));
					nameValuePairs.add(new BasicNameValuePair("reminderstatus", "A"));	
					nameValuePairs.add(new BasicNameValuePair("flagbox", "OUT"));
					nameValuePairs.add(new BasicNameValuePair("remindertype", "LB"));
					nameValuePairs.add(new BasicNameValuePair("reminderid", remIds));
					
					try {

						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						ResponseHandler<String> res = new BasicResponseHandler();

						// BasicResponseHandler returns the body as text and throws for HTTP status
						// 300 or above, which lands in the catch below and leaves the stored
						// counts as they were.
						String responseBody = httpclient.execute(httppost, res);
						
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						//do not expand entities from the server response
						dbf.setExpandEntityReferences(false);
						DocumentBuilder db1 = dbf.newDocumentBuilder();
						InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(responseBody));
						Document doc = db1.parse(is);
						Element elroot = doc.getDocumentElement();
						
						// Only a root element whose status attribute is "1" leads to any update;
						// the loop expects reminder elements with an id attribute, each holding
						// remindercount elements with type and count attributes.
						if(elroot.getAttribute("status").equals("1"))
						{
							NodeList nlReminders = doc.getElementsByTagName("reminder");
							for(int i = 0; i< nlReminders.getLength();i++)	
							{
								String remid=nlReminders.item(i).getAttributes().getNamedItem("id").getNodeValue();
								
								Element elremindercount = (Element) nlReminders.item(i);
								NodeList nlremindercount = elremindercount.getElementsByTagName("remindercount");
								for(int j=0;j<nlremindercount.getLength();j++)
								{
									Node ndremindercount = nlremindercount.item(j);
									
									String remType=ndremindercount.getAttributes().getNamedItem("type").getNodeValue();
									
									// Counts of other types are ignored; only the locationbased
									// count is written.
									if(remType.equalsIgnoreCase("locationbased"))
									{
										String count=ndremindercount.getAttributes().getNamedItem("count").getNodeValue();
										
										ContentValues cv = new ContentValues();
										cv.put("acceptedperson", count);
										// The count string replaces acceptedperson for every
										// sharedtasklist row with this remid, and each update is
										// committed on its own, so a failure partway keeps the
										// earlier updates.
										db.update("sharedtasklist", cv, "remid = ?", new String [] { remid });
									}
								}
							}							
						}
					} catch (Exception e) {
						// Network, HTTP, parse or missing-attribute failures are only printed; the
						// shared tab is still drawn from whatever counts are stored.
						System.out.println("Error: " + e.getMessage());
					}
				}
			}
			// Closed here, outside the moveToFirst check, so an empty result also releases its
			// cursor before the database is closed.
			cursharedTask.close();
			db.close();
		}
    }
    
    /**
     * Retrives all sharedTask from sharedTask table and displays them to user
     */
    private void displaySharedTask()
    {
		// Swaps the two tab backgrounds so that the shared tab looks active.
		btnAll.setBackgroundResource(R.drawable.all_dactive);
		btnSharedTask.setBackgroundResource(R.drawable.shared);
		
		boolean noReminder = true;
		
		tblBody = (TableLayout)findViewById(R.id.tblLayTableBody);
		// Clears the previous tab's rows before the header and the new rows are added.
		tblBody.removeAllViews();
		
		LayoutInflater inflater;
		inflater = getLayoutInflater();
		View header = inflater.inflate(R.layout.header, null);
		TextView tvAllTask = (TextView)header.findViewById(R.id.txtDynamicTaskHeader);
		tvAllTask.setText("All shared task list");
		tblBody.addView(header);
		
		SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);
		// Each shared row is joined by hand to its task in locationbasedlist through taskid; a
		// shared row whose task no longer exists is skipped.
		Cursor curSharedTask = db.query("sharedtasklist", null, "remindertype = ? AND username = ?",new String []{"LB",helper.str_escape_sequence(uname)},null,null,null);
		
		if(curSharedTask!=null && curSharedTask.moveToFirst())
		{
			curSharedTask.moveToFirst();
			
			while(!curSharedTask.isAfterLast())
			{
				String taskid=curSharedTask.getString(curSharedTask.getColumnIndex("taskid"));				
				Cursor cur=db.query("locationbasedlist", new String [] {"taskid","address","taskname"},"taskid = ?", new String [] {taskid}, null, null, null);
				if(cur!=null && cur.moveToFirst())
				{
					cur.moveToFirst();
					// noReminder stays true only if no shared row found its task, which brings up
					// the placeholder below.
					noReminder=false;
					
					LayoutInflater minflate = getLayoutInflater();
			    	View tr=minflate.inflate(R.layout.sharetask, null);
			    	// The row id is the sharedtasklist id, not the taskid, because the group 1
			    	// Delete in onContextItemSelected removes the sharedtasklist row with that id.
			    	tr.setId(curSharedTask.getInt(curSharedTask.getColumnIndex("id")));
			    	// The tag "SharedTask" gives the row the Delete-only context menu (group 1),
			    	// and it gets no click listener, so only a long press acts on it.
			    	tr.setTag(R.attr.key1,"SharedTask");
			    	tr.setTag(R.attr.key2,helper.str_revescape_sequence(cur.getString(cur.getColumnIndex("taskname"))));
			    	registerForContextMenu(tr);
			    	
			    	TextView tvTasknm=(TextView)tr.findViewById(R.id.tvtasknm);
			    	TextView tvTaskdate=(TextView)tr.findViewById(R.id.tvtaskdt);
					Button btnAccepted=(Button)tr.findViewById(R.id.btnAccepted);
					Button btnTotal=(Button)tr.findViewById(R.id.btnTotal);
			    	
			    	tvTasknm.setText(helper.str_revescape_sequence(cur.getString(cur.getColumnIndex("taskname"))));
			    	tvTaskdate.setText("Shared date : "+curSharedTask.getString(curSharedTask.getColumnIndex("sharedtaskdate")));
			    	btnAccepted.setText(curSharedTask.getString(curSharedTask.getColumnIndex("acceptedperson")));
			    	btnTotal.setText(curSharedTask.getString(curSharedTask.getColumnIndex("totalperson")));
			    	
			    	// When everyone has accepted, the two counters are replaced by an "All" label:
			    	// 3 of 3 shows "All", while 2 of 3 shows the buttons with 2 and 3.
			    	if(curSharedTask.getInt(curSharedTask.getColumnIndex("acceptedperson"))==curSharedTask.getInt(curSharedTask.getColumnIndex("totalperson")))
			    	{
			    		btnTotal.setVisibility(View.GONE);
			    		btnAccepted.setVisibility(View.GONE);
			    		
			    		TextView tv = new TextView(this);
						tv.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
						tv.setTextColor(Color.WHITE);
						tv.setText("All");
						tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
						tv.setTextSize(11);
			    		
			    		LinearLayout lay=(LinearLayout)tr.findViewById(R.id.layStatus);		    	
				    	lay.setGravity(Gravity.CENTER);
				    	
				    	lay.addView(tv);
			    	}
			    	
					//add row to the table body
	    			tblBody.addView(tr);
	    			
	    			// A 1-pixel grey divider goes after each row.
	    			LinearLayout line=new LinearLayout(this);
	    			line.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 1));
	    			line.setBackgroundColor(Color.rgb(203, 200, 199));
	    			
	    			tblBody.addView(line);
				}
				
				cur.close();
				curSharedTask.moveToNext();
			}			
		}
		
		curSharedTask.close();
		db.close();
		
		if(noReminder)
		{
			// Placeholder for an empty shared list; unlike the one in setLocationBasedTask, its
			// button has no click listener.
			LinearLayout img=new LinearLayout(this);
			img.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
			img.setGravity(Gravity.CENTER);
			img.setPadding(50, 80, 50, 80);
			
			Button imgaddnew=new Button(this);
			imgaddnew.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			imgaddnew.setBackgroundResource(R.drawable.no_reminder);
			img.addView(imgaddnew);
			
			tblBody.addView(img);
		}
    }
    
    /**
     * @param View the View parameter that references the clicked object
     * Use to perform events that occur when a user performs click
     */
	public void onClick(View view) 
	{
		if(view==imgTimebased)
		{
			// Switches to the time-based screen and finishes this one, so the two tab activities
			// do not stack.
			Intent intent=new Intent(view.getContext(), timebasedTask.class);
			startActivity(intent);
			finish();
		}
		else if(view==btnAll)
		{
			//Close Popup if already open
			if(SHOWPOPUP==1)			
			{
				pw.dismiss();
				SHOWPOPUP=0;
			}
			
			// Recorded before loading so that the next onResume reopens this tab.
			LOCTASKTYPE=ALL;
			loadTaskUsingBackgroundProcess("all");
		}
		else if(view==btnSharedTask)
		{
			//Close Popup if already open
			if(SHOWPOPUP==1)			
			{
				pw.dismiss();
				SHOWPOPUP=0;
			}			
			
			// The server refresh needs both a connection and stored credentials, which are read
			// fresh here rather than from the fields.
			if(helper.checkInternetConnection())
			{
				String []userInfo=helper.getUserInfo();
				if(userInfo[0]!=null && userInfo[1]!=null)
				{
					// Recorded only on this path; when login is refused, LOCTASKTYPE keeps its
					// earlier value while the all tab is shown.
					LOCTASKTYPE=SHARED;					
					new UpdateSharedTasksCount().execute();
				}				
				else
				{
					AlertDialog.Builder dialog=new AlertDialog.Builder(view.getContext());
					dialog.setMessage("You are not logged in. Do you want to login...?");
					dialog.setPositiveButton("Login", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							Intent intent=new Intent(locationBased.this,signin.class);
							startActivity(intent);
						}
					});
					
					dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							loadTaskUsingBackgroundProcess("all");					
						}
					});
					
					dialog.show();
				}
			}
			else
			{
				// Offline, the locally stored shared rows are drawn with their last known counts
				// and a notice is shown.
				loadTaskUsingBackgroundProcess("shared");
				helper.showDialog("Network not found");
			}
		}
		else if(view.getTag(R.attr.key1).equals("tr"))
		{
			// While the popup is open, a tap on any row only closes it; otherwise the row's id
			// (its taskid) opens the to-do screen.
			if(SHOWPOPUP==1)
			{
				pw.dismiss();
				SHOWPOPUP=0;
			}
			else
			{
				Intent intent=new Intent(view.getContext(),addTodo.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("taskid", String.valueOf(view.getId()));
				bundle.putString("ReminderType", "LocationBased");
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
		}
		else if(view.getTag(R.attr.key1).equals("imgbtn"))
		{
			// The per-row popup button; showPopup opens the popup or closes it depending on
			// SHOWPOPUP.
			showPopup(view);		
		}
		else if(view.getTag(R.attr.key1).equals("imgbtnTodo"))
		{
			// Same action as tapping the row, after closing the popup.
			pw.dismiss();
			SHOWPOPUP=0;
			Intent intent=new Intent(view.getContext(),addTodo.class);
			
			Bundle bundle = new Bundle();
			bundle.putString("taskid", String.valueOf(view.getId()));
			bundle.putString("ReminderType", "LocationBased");
			intent.putExtras(bundle);
			
			startActivity(intent);
		}
		else if(view.getTag(R.attr.key1).equals("imgbtnDisable"))
		{
			// Sets status D on the task whose id is carried by the popup button, then redraws the
			// all tab so the disabled icon appears.
			SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);
			ContentValues cv = new ContentValues();
			cv.put("status","D");
			db.update("locationbasedlist",cv, "taskid = ?", new String [] { String.valueOf(view.getId()) });
			db.close();		
			pw.dismiss();
			SHOWPOPUP=0;
			setLocationBasedTask();
		}
		else if(view.getTag(R.attr.key1).equals("imgbtnEnable"))
		{
			// Sets status E, the value showPopup treats as enabled, and redraws so the disabled
			// icon is hidden.
			SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);
			ContentValues cv = new ContentValues();
			cv.put("status","E");
			db.update("locationbasedlist",cv, "taskid = ?", new String [] { String.valueOf(view.getId()) });
			db.close();		
			pw.dismiss();
			SHOWPOPUP=0;
			setLocationBasedTask();
		}
		else if(view.getTag(R.attr.key1).equals("imgbtnShare"))
		{
			pw.dismiss();
			SHOWPOPUP=0;
			
			// Credentials are read again because the user may have logged in since onResume.
			String []userInfo=helper.getUserInfo();
			uname=userInfo[0];
			pass=userInfo[1];
			
			if(uname!=null && pass!=null)				
			{
				Intent intent=new Intent(this,shareTask.class);
				Bundle bundle = new Bundle();
	        	bundle.putString("taskid", String.valueOf(view.getId()));
	        	bundle.putString("remindertype", "LocationBased");
	        	intent.putExtras(bundle);
				startActivity(intent);
			}
			else
			{
				AlertDialog.Builder dialog=new AlertDialog.Builder(this);
				dialog.setMessage("You are not logged in. Do you want to login...?");
				dialog.setPositiveButton("Login", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent=new Intent(locationBased.this,signin.class);
						startActivity(intent);
					}
				});
				
				dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();										
					}
				});
				
				dialog.show();
			}
		}
		
	}
	
	
	
	
	
	/*----------------------------------------------------------
     * Method    : showPopup
     * Functions : to show pop up window on user requirement and
     * 			   control the enbale, disable ,add to do tasks 
     * 				
     * ---------------------------------------------------------*/
	public void showPopup(View v)
	{		
		//show the popup window
	    if(SHOWPOPUP==0)
    	{
    		// The popup button's id is the taskid; it is copied to each popup button so their
    		// click branches know which task to act on.
    		int tid=v.getId();
    		LinearLayout linpopup = new LinearLayout(getBaseContext());
    		linpopup.setOrientation(LinearLayout.VERTICAL);
    		linpopup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    		linpopup.setPadding(9, 7, 16, 8);
    		linpopup.setBackgroundResource(R.drawable.button_back3);
    		linpopup.setGravity(Gravity.CENTER_HORIZONTAL);
    		
            // The popup has a fixed size of 101 by 110 pixels.
            pw = new PopupWindow(linpopup,101,110);
            
            //get enable/disable info
    		String EnableDisable="E";
    		SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);
    		// Only local tasks (fromweb = N) are looked up, the same set that setLocationBasedTask
    		// lists.
    		Cursor c=db.query("locationbasedlist",new String []{"status"},"taskid = ? AND fromweb = ?",new String [] {String.valueOf(tid),"N"},null,null,null);
    		if(c!=null && c.moveToFirst()==true)
    		{
    			c.moveToFirst();
    			EnableDisable=c.getString(c.getColumnIndex("status"));
    		}
    		
    		c.close();
    		db.close();
    		
            imgbtnTodo=new ImageButton(getBaseContext());
    		imgbtnTodo.setLayoutParams(new ViewGroup.LayoutParams(76, 30));
    		imgbtnTodo.setImageResource(R.drawable.todolist_btn);
    		imgbtnTodo.setTag(R.attr.key1,"imgbtnTodo");
    		imgbtnTodo.setId(tid);
    		imgbtnTodo.setOnClickListener(this);
    		linpopup.addView(imgbtnTodo);
    		    		
    		// Any status other than E, such as D, offers Enable instead of Disable.
    		if(EnableDisable.equalsIgnoreCase("E")){
    			
            	//display disable button
        		imgbtnDisable=new ImageButton(getBaseContext());
        		imgbtnDisable.setLayoutParams(new ViewGroup.LayoutParams(76, 30));
        		imgbtnDisable.setImageResource(R.drawable.disable_btn);
        		imgbtnDisable.setId(tid);
        		imgbtnDisable.setTag(R.attr.key1, "imgbtnDisable");
        		imgbtnDisable.setOnClickListener(this);
        		linpopup.addView(imgbtnDisable);
    		}
    		else{

            	//display enbale button
        		imgbtnEnable=new ImageButton(getBaseContext());
        		imgbtnEnable.setLayoutParams(new ViewGroup.LayoutParams(76, 30));
        		imgbtnEnable.setImageResource(R.drawable.enable_btn);
        		imgbtnEnable.setId(tid);
        		imgbtnEnable.setTag(R.attr.key1, "imgbtnEnable");
        		imgbtnEnable.setOnClickListener(this);
        		linpopup.addView(imgbtnEnable);
        	}    		
    		imgbtnShare=new ImageButton(getBaseContext());
    		imgbtnShare.setLayoutParams(new ViewGroup.LayoutParams(76, 30));
    		imgbtnShare.setImageResource(R.drawable.share_btn);
    		imgbtnShare.setTag(R.attr.key1,"imgbtnShare");
    		imgbtnShare.setId(tid);
    		imgbtnShare.setOnClickListener(this);
    		linpopup.addView(imgbtnShare);
    		
    		int []origin=new int[2];
    		// Gets the popup button's position in screen pixels, which the offsets below are
    		// derived from.
    		v.getLocationOnScreen(origin);
    		v.setFocusable(true);
    		
    		 DisplayMetrics metrics;
    	        metrics = getResources().getDisplayMetrics();
    		
    	        int XinPixel=origin[0];
	    		int YinPixel=origin[1];
	    		
	    		//get the screen orientation
	    		int screenOrientation=getResources().getConfiguration().orientation;	    		
	    		
	    		//if orientation is landscape
	    		if(Configuration.ORIENTATION_LANDSCAPE==screenOrientation)
	    		{	    		
		    		// Landscape uses 320 and 140 where portrait uses 480 and 220; in both, x is
		    		// (pixelX - 0.5) / density and 100 less is passed.
		    		int XinDp = (int)((XinPixel-0.5f)/metrics.density);
		    		int YinDp = (int)((((320-metrics.heightPixels)/2)+YinPixel)/metrics.density);		    		
		    		pw.showAtLocation((View) findViewById(R.id.linLayScreen),
				            Gravity.LEFT, 
				            XinDp-100, YinDp-140);    		
	    		}
	    		else				
	    		{
	    			// Worked portrait example: button at (300, 600), heightPixels 800, density 1.5
	    			// gives XinDp = (int)(299.5 / 1.5) = 199 and YinDp = (int)((-160 + 600) / 1.5)
	    			// = 293, so the popup goes to 99, 73 relative to Gravity.LEFT.
	    			int XinDp = (int)((XinPixel-0.5f)/metrics.density);
		    		int YinDp = (int)((((480-metrics.heightPixels)/2)+YinPixel)/metrics.density);
		    		pw.showAtLocation((View) findViewById(R.id.linLayScreen),
				            Gravity.LEFT, 
				            XinDp-100, YinDp-220);
				}
    		// Set only after the popup is shown; the else branch below makes a second press close
    		// it.
    		SHOWPOPUP=1;
    	}
    	else{
    		pw.dismiss();
    		SHOWPOPUP=0;
    	}
	}
	
	/**
	 * @param ContextMenu object for creating Shortcut menu
	 * @param View the View parameter that references the clicked object
	 * Creates shortcut menu on long click for delete/update operation
	 */
	
	@Override
    public void onCreateContextMenu(ContextMenu menu,View v,
            ContextMenu.ContextMenuInfo menuInfo){
        
        super.onCreateContextMenu(menu, v, menuInfo);
        // key2 holds the unescaped task name, which every row that registers for a context menu
        // sets.
        menu.setHeaderTitle(v.getTag(R.attr.key2).toString());
        
        // Own task rows get group 0 with Delete and Edit, shared rows get group 1 with Delete
        // only; the item id is the row's view id, so the selection handler knows which record is
        // meant.
        if(v.getTag(R.attr.key1).equals("tr"))
        {
        	menu.add(0, v.getId(), 0, "Delete");
        	menu.add(0, v.getId(), 1, "Edit");
        }else
        {
        	menu.add(1, v.getId(), 0, "Delete");
        }
    }
	
	@Override
    public boolean onContextItemSelected(final MenuItem item){
        
		// Items are told apart by title and group together, because both groups contain a Delete
		// item.
		if(item.getTitle()=="Delete" && item.getGroupId()==0){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage("Are You Sure To Delete...?")
        		   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) {
        					dialog.cancel();
        					// The helper removes the task by taskid with the type code "L", and
        					// the all tab is then redrawn.
        					helper.deleteTask(String.valueOf(item.getItemId()),"L");
        					setLocationBasedTask();
        				}
        		   })
        		   .setNegativeButton("No", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) {
        					dialog.cancel();
        				}
        		   });
        	builder.show();
        }
        else if(item.getTitle()=="Edit" && item.getGroupId()==0){        	
	        	// Opens the edit screen for the task whose taskid is the item id.
	        	Intent intent=new Intent(this,manageLocationbasedTask.class);
	        	Bundle bundle = new Bundle();
	        	bundle.putString("taskid", String.valueOf(item.getItemId()));
	        	intent.putExtras(bundle);
	        	startActivity(intent);       	
        }
        else if(item.getTitle()=="Delete" && item.getGroupId()==1)
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage("Are You Sure To Delete...?")
        		   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) {
        					
        					// Removes only the sharedtasklist record with this id, not the
        					// underlying task, and then redraws the shared tab.
        					SQLiteDatabase db =openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);
    		    			db.delete("sharedtasklist", "id = ?", new String []{String.valueOf(item.getItemId())});
    		    			db.close();
    		    			
        					dialog.cancel();
        					displaySharedTask();
        				}
        		   })
        		   .setNegativeButton("No", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) {
        					dialog.cancel();
        				}
        		   });
        	AlertDialog alert = builder.create();
        	alert.show();
        }
        return super.onContextItemSelected(item);    
    }


	
	/*----------------------------------------------------------
     * Method    : setLocationBasedTask
     * Functions : to render the locationbased tasks on activity screen from db
     * 
     * ---------------------------------------------------------*/
	private void setLocationBasedTask ()
	{	
		// Marks the all tab as active.
		btnAll.setBackgroundResource(R.drawable.all);
		btnSharedTask.setBackgroundResource(R.drawable.shared_deactive);
		
		//set location based task
		SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);
   	 	// Tasks with fromweb other than N are left out of this list.
   	 	Cursor curAll = db.query("locationbasedlist", null, "fromweb = ?",new String []{"N"},null,null,null);
   	 	      	 	
   	 	tblBody = (TableLayout)findViewById(R.id.tblLayTableBody);
		tblBody.removeAllViews();
	   	 
		// Rows are gathered in one vertical LinearLayout that is added to the table once, so the
		// header is always its first child.
		LinearLayout tasklist = new LinearLayout(getBaseContext());
		tasklist.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tasklist.setOrientation(LinearLayout.VERTICAL);
		
		LayoutInflater inflater;
		inflater = getLayoutInflater();
		View header = inflater.inflate(R.layout.header, null);
		TextView tvAllTask = (TextView)header.findViewById(R.id.txtDynamicTaskHeader);
		tvAllTask.setText("All task list");
		tasklist.addView(header);
		
   	 	if(curAll!=null && curAll.moveToFirst()==true)
   	 	{
   	 		curAll.moveToFirst();
   	 		while(!curAll.isAfterLast())
   	 		{
   	 			inflater = getLayoutInflater();
   	 			View tr = inflater.inflate(R.layout.taskrow, null);
   	 			// The row id is the taskid, which the tap, the popup and the context menu all use
   	 			// to find the task again.
   	 			tr.setId(curAll.getInt(curAll.getColumnIndex("taskid")));
   	 			tr.setTag(R.attr.key1, "tr");
   	 			tr.setTag(R.attr.key2, helper.str_revescape_sequence(curAll.getString(curAll.getColumnIndex("taskname"))));
   	 			tr.setOnClickListener(this);
   	 			registerForContextMenu(tr);
   	 			
   	 			TextView tvTaskname = (TextView)tr.findViewById(R.id.tvTaskname);
   	 			tvTaskname.setText(helper.str_revescape_sequence(curAll.getString(curAll.getColumnIndex("taskname"))));
   	 			
   	 			TextView tvTaskDate = (TextView)tr.findViewById(R.id.tvTaskdate);
   	 			
   	 			// A stored address of "Unknown Place" shows the raw latitude and longitude instead
   	 			// of the address.
   	 			if(helper.str_revescape_sequence(curAll.getString(curAll.getColumnIndex("address"))).equalsIgnoreCase("Unknown Place"))
   	 				tvTaskDate.setText("Latitude: "+curAll.getString(curAll.getColumnIndex("latitude"))+" Longitude: "+curAll.getString(curAll.getColumnIndex("longitude")));   	 			
   	 			else
   	 				tvTaskDate.setText("Add: "+helper.str_revescape_sequence(curAll.getString(curAll.getColumnIndex("address"))));
   	 			
   	 			Button btnPopup=(Button)tr.findViewById(R.id.btnPopup);
        		// The popup button gets the same taskid as its id and the "imgbtn" tag that sends
        		// its clicks to showPopup.
        		btnPopup.setTag(R.attr.key1,"imgbtn");
        		btnPopup.setId(curAll.getInt(curAll.getColumnIndex("taskid")));
        		btnPopup.setOnClickListener(this);
        		
        		ImageView imgEnableDisable=(ImageView)tr.findViewById(R.id.imgEnableDisable);
        		// The disabled marker stays visible only for status D.
        		if(!curAll.getString(curAll.getColumnIndex("status")).equals("D"))
        			imgEnableDisable.setVisibility(View.GONE);
        		
        		LinearLayout line=new LinearLayout(this);
    			line.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 1));
    			line.setBackgroundColor(Color.rgb(203, 200, 199));
    			
    			tasklist.addView(tr);
    			tasklist.addView(line);
    			
   	 			curAll.moveToNext();
   	 		}
   	 		tblBody.addView(tasklist);
   	 	}
   	 	else
   	 	{
   	 		// With no tasks, the header is followed by a placeholder button whose tap records this
   	 		// activity in activityHistory.lastActivity and opens the add screen.
   	 		tblBody.removeAllViews();
   	 		tblBody.addView(tasklist);

   	 		LinearLayout img=new LinearLayout(this);
			img.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
			img.setPadding(50, 80, 50, 80);
			img.setGravity(Gravity.CENTER);
			
			Button btnaddnew=new Button(this);
			btnaddnew.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			btnaddnew.setBackgroundResource(R.drawable.no_reminder);
			btnaddnew.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					activityHistory.lastActivity=locationBased.this;
		    		Intent intent=new Intent(locationBased.this,addLocationbasedTask.class);
		    		startActivity(intent);
				}
			});
			img.addView(btnaddnew);
			
			tblBody.addView(img);
						
   	 	}

   	 	// Closed after both branches, so an empty result also releases the cursor.
   	 	curAll.close();
   	 	db.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		
		// onOptionsItemSelected matches these items by their titles, so a title changed here must
		// be changed there too; Help, Feedback and About Us sit in group 1.
		MenuItem mnuHome = menu.add(0, 0, 0, "Home");
		mnuHome.setAlphabeticShortcut('h');
		mnuHome.setIcon(R.drawable.home_icon);
		
    	MenuItem mnuAddTask = menu.add(0, 1, 1, "Add Task");
    	mnuAddTask.setAlphabeticShortcut('n');
    	mnuAddTask.setIcon(R.drawable.plus);
    	
		MenuItem mnuSetting = menu.add(0, 2, 2, "Setting");
		mnuSetting.setAlphabeticShortcut('s');
		mnuSetting.setIcon(R.drawable.setting_icon);    
    
		MenuItem mnuSync = menu.add(0, 3, 3, "Synchronize");
    	mnuSync.setIcon(R.drawable.sync_icon);
    	
    	MenuItem mnuHelp = menu.add(1, 4, 4, "Help");
    	mnuHelp.setIcon(R.drawable.help);
    	
    	menu.add(1, 5, 5, "Feedback");    	
    	menu.add(1, 6, 6, "About Us");
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed() {
    	// Back always leads to the home page and finishes this activity instead of returning to
    	// the previous screen.
    	Intent intent=new Intent(this,homepage.class);
    	startActivity(intent);    	
    	finish();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
				
		// Titles are compared with the same literals used in onCreateOptionsMenu.
		if(item.getTitle()=="Home"){
	    	Intent intent=new Intent(this,homepage.class);
	    	startActivity(intent);
	    	finish();
		}
		else if(item.getTitle()=="Synchronize"){
			Intent intent = new Intent(this,synchronize.class);
			startActivity(intent);
		}
		else if(item.getTitle()=="Setting"){
			Intent intent = new Intent(this,settings.class);
			startActivity(intent);
		}
		else if(item.getTitle() == "Add Task"){
			Intent intent=new Intent(this,addLocationbasedTask.class);
			startActivity(intent);
			// Records this activity in activityHistory.lastActivity, as the empty-list placeholder
			// also does.
			activityHistory.lastActivity=this;			
		}
		else if(item.getTitle() == "Help"){
			Intent intent=new Intent(this,helpMenu.class);
			startActivity(intent);			
		}
		else if(item.getTitle() == "Feedback"){
			Intent intent=new Intent(this,mail.class);
			startActivity(intent);			
		}
		else if(item.getTitle() == "About Us"){
			Intent intent=new Intent(this,aboutus.class);
			startActivity(intent);			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
     * checks the list of availble shared task in asynctask
     * 
     */
	private class UpdateSharedTasksCount extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener
	{

		/**
		 * Runs the server request and the count updates off the UI thread; drawing waits for
		 * onPostExecute or onCancelled.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			updateSharedTaskStatus();
			return null;
		}
		
		
		
		@Override
		protected void onPostExecute(Void result) {
			// Closes the dialog, then draws the shared tab from the database, which now holds any
			// counts the server returned.
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			displaySharedTask();
			
			super.onPostExecute(result);			
		}

		@Override
		protected void onPreExecute() {
			
			// The dialog can be cancelled, and cancelling it calls onCancel below, which cancels
			// this task.
			progressDialog = new ProgressDialog(locationBased.this);
			progressDialog.setTitle("Updating...");
			progressDialog.setMessage("please wait...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			
			progressDialog.show();
			super.onPreExecute();
		}



		@Override
		protected void onCancelled() {
			// AsyncTask calls this instead of onPostExecute after cancel; the shared tab is still
			// drawn from whatever is stored locally.
			super.onCancelled();
			
			if(progressDialog!=null && progressDialog.isShowing())				
				progressDialog.dismiss();
			displaySharedTask();
			Toast.makeText(getBaseContext(), "Updating Stopped", Toast.LENGTH_LONG).show();
		}



		@Override
		public void onCancel(DialogInterface dialog) {
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			
			// cancel(true) also requests interruption of the worker thread; any count updates
			// already written stay in the database.
			cancel(true);
		}
	}
}
