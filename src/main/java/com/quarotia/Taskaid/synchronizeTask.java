/*
 * Shows one task that another user shared, loaded from the local "synchronize" table by the "id"
 * intent extra, and lets the user accept or reject it. onCreate reads that key, and displayTask
 * copies the row's taskid, remid, remindertype and sender id into fields. It then fills either the
 * time-based or the location-based panel, and displaytodo appends the task's to-do list. The
 * accept and reject buttons post a status to the server on a background thread through
 * sendTaskstatus, which reads those same fields, so displayTask must have run first. When the
 * reply's status is 1, accepting keeps the task locally and registers the sender, while rejecting
 * deletes the task.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * One listener serves all four buttons; onClick tells them apart by comparing view references.
 */
public class synchronizeTask extends Activity implements View.OnClickListener
{
	private RelativeLayout layLocationbased,layTimebased;
	private LinearLayout tbltodolist;
	private Button btnAccept,btnReject,btnBack;
	private ImageButton btnLocation;
	/**
	 * Assigned only inside sendTaskstatus, so it is null until the first accept or reject request
	 * runs.
	 */
	private SharedPreferences prefrence;
	datetimefunction helper=new datetimefunction(synchronizeTask.this);
	/**
	 * Key of the synchronize row to show. It stays empty when the intent has no "id" extra, and
	 * displayTask then loads nothing.
	 */
	private String id="";
	/**
	 * This field and the three below it stay empty until displayTask reads the synchronize row.
	 * They are later read by displaytodo, sendTaskstatus, acceptTask and the reject handler.
	 */
	private String taskid="";
	private String remindertype="";
	private String toid="";
	private String remid="";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synchronizetask);
		
		layTimebased=(RelativeLayout) findViewById(R.id.rloTimenBasedInfo);
		layLocationbased=(RelativeLayout) findViewById(R.id.rloLocationBasedInfo);
		tbltodolist=(LinearLayout) findViewById(R.id.tloSyncTodo);
		btnAccept=(Button) findViewById(R.id.bAcceptTask);
		btnReject=(Button) findViewById(R.id.bRejectTask);
		btnLocation=(ImageButton) findViewById(R.id.bLocationOfTask);
		btnBack=(Button) findViewById(R.id.btnBackSyncTodo);
		
		btnLocation.setOnClickListener(this);
		btnAccept.setOnClickListener(this);
		btnReject.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			if(bundle.containsKey("id"))
			{
				id=bundle.getString("id");
			}
		}
		
		// Runs after id is set, because it fills the fields that the button handlers send and
		// update.
		displayTask();
	}
	
	/**
	 * Builds a two-level to-do list under tbltodolist: a header for each category, followed by
	 * that category's items. It appends without clearing the container, so it is meant to run once
	 * per screen. It opens its own database connection and closes it at the end.
	 */
	private void displaytodo(String remtype) 
	{
		SQLiteDatabase sqliteDb=openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		// Category rows have categorytype "C" and point at the task through refid. remtype ("T" or
		// "L") limits them to the list that belongs to this reminder kind.
		Cursor curTodocat=sqliteDb.query("todolist", new String[]{"todoid","title"}, "refid = ? AND remindertype = ? AND categorytype = ?",new String[]{taskid,remtype,"C"},null, null, null);
		if(curTodocat!=null && curTodocat.moveToFirst())
		{
			curTodocat.moveToFirst();
			
			while(!curTodocat.isAfterLast())
			{
				LinearLayout laytodoheader=new LinearLayout(this);
				laytodoheader.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				laytodoheader.setBackgroundResource(R.drawable.reminderlist_textheader);
				laytodoheader.setGravity(Gravity.CENTER_VERTICAL);
				laytodoheader.setPadding(15, 5, 5, 5);
				
				TextView tvTodocatname=new TextView(this);
				tvTodocatname.setText(helper.str_revescape_sequence(curTodocat.getString(curTodocat.getColumnIndex("title"))));
				tvTodocatname.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				tvTodocatname.setTextColor(Color.parseColor("#58463b"));
				tvTodocatname.setSingleLine(true);
				tvTodocatname.setTextSize(12);
				tvTodocatname.setEllipsize(TruncateAt.END);
				
				
				laytodoheader.addView(tvTodocatname);
				
				tbltodolist.addView(laytodoheader);
				
				Cursor curTodoItem=sqliteDb.query("todolist", new String[]{"title"}, "refid = ? AND categorytype = ?",new String[]{curTodocat.getString(curTodocat.getColumnIndex("todoid")),"I"}, null, null, null);
				if(curTodoItem!=null && curTodoItem.moveToFirst())
				{
					curTodoItem.moveToFirst();
					
					while(!curTodoItem.isAfterLast())
					{
						LinearLayout laytodoItem=new LinearLayout(this);
						laytodoItem.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						laytodoItem.setGravity(Gravity.CENTER_VERTICAL);
						laytodoItem.setPadding(15, 5, 5, 5);
						
						TextView tvTodoItemname=new TextView(this);
						tvTodoItemname.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						tvTodoItemname.setText(helper.str_revescape_sequence(curTodoItem.getString(curTodoItem.getColumnIndex("title"))));
						tvTodoItemname.setTextColor(Color.parseColor("#58463b"));
						tvTodoItemname.setTextSize(12);
						tvTodoItemname.setEllipsize(TruncateAt.END);
						tvTodoItemname.setSingleLine(true);
						laytodoItem.addView(tvTodoItemname);
						
						tbltodolist.addView(laytodoItem);
						
						// A 1-pixel-high strip under each item acts as a divider line.
						LinearLayout layline=new LinearLayout(this);
						layline.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
						layline.setBackgroundColor(Color.parseColor("#d9d0ce"));
						tbltodolist.addView(layline);
						
						curTodoItem.moveToNext();
					}
				}
				curTodoItem.close();
				
				curTodocat.moveToNext();
				
			}
		}
		curTodocat.close();
		sqliteDb.close();
	}

	/**
	 * Loads the synchronize row for id and stores its key values in the fields. It then fills the
	 * panel that matches remindertype ("TB" or "LB", compared without case) and hides the other
	 * one. For any other type, both panels stay visible, empty, and no to-do list is added.
	 */
	private void displayTask()
	{
		if(!id.equalsIgnoreCase(""))
		{
			SQLiteDatabase sqliteDb=openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			Cursor curSynTask=sqliteDb.query("synchronize", new String[]{"remid","taskid","remindertype","fromid","sendername"}, "id = ?", new String[]{id}, null, null, null);
			if(curSynTask!=null && curSynTask.moveToFirst())
			{
				curSynTask.moveToFirst();
				
				taskid=curSynTask.getString(curSynTask.getColumnIndex("taskid"));
				remid=curSynTask.getString(curSynTask.getColumnIndex("remid"));
				remindertype=curSynTask.getString(curSynTask.getColumnIndex("remindertype"));
				// The sender's fromid is kept in toid, and sendTaskstatus puts it into the status
				// request.
				toid=curSynTask.getString(curSynTask.getColumnIndex("fromid"));
				
				// Time-based task: fields come from timebasedlist, and the sender name still comes
				// from the synchronize cursor, which stays open for that read.
				if(remindertype.equalsIgnoreCase("TB"))
				{
					layLocationbased.setVisibility(View.GONE);
					
					Cursor curTimebaseTask=sqliteDb.query("timebasedlist",new String[]{"taskname","desc","repeat","datetime"},"taskid = ?",new String[]{taskid},null,null,null);
					if(curTimebaseTask!=null && curTimebaseTask.moveToFirst())
					{
						curTimebaseTask.moveToFirst();
						
						TextView tvtaskname=(TextView) findViewById(R.id.tvTimeTaskName);
						tvtaskname.setText(helper.str_revescape_sequence(curTimebaseTask.getString(curTimebaseTask.getColumnIndex("taskname"))));
						
						TextView tvFrom=(TextView) findViewById(R.id.tvTimeSenderName);
						tvFrom.setText("From : "+curSynTask.getString(curSynTask.getColumnIndex("sendername")));
						
						String longdatetime=curTimebaseTask.getString(curTimebaseTask.getColumnIndex("datetime"));
						TextView tvDay=(TextView) findViewById(R.id.tvDayOfTAsk);
						TextView tvMonth=(TextView) findViewById(R.id.tvMonthName);
						TextView tvYear=(TextView) findViewById(R.id.tvYearName);
						tvDay.setText(String.valueOf(helper.getDay(longdatetime)));
						tvMonth.setText(helper.getMonth(longdatetime));
						tvYear.setText(String.valueOf(helper.getYear(longdatetime)));
						
						TextView tvTime=(TextView) findViewById(R.id.tvTimeOfTaskSync);
						// Hours and minutes are converted separately by helper from the stored
						// datetime value and joined with a colon.
						tvTime.setText(String.valueOf(helper.getHours(longdatetime))+":"+String.valueOf(helper.getMinutes(longdatetime)));
						
						TextView tvDesc=(TextView) findViewById(R.id.tvDescOsSyncTask);
						tvDesc.setText(helper.str_revescape_sequence(curTimebaseTask.getString(curTimebaseTask.getColumnIndex("desc"))));
						
						TextView tvRepeat=(TextView) findViewById(R.id.tvTimeRepeatSync);
						// Only the first character of the stored repeat code is used to pick the
						// label.
						tvRepeat.setText("Repeat : "+ getFullNameOfRepeatType(curTimebaseTask.getString(curTimebaseTask.getColumnIndex("repeat"))));
					}
					curTimebaseTask.close();
					
					displaytodo("T");
					
				}
				else if(remindertype.equalsIgnoreCase("LB"))
				{
					// Location-based task: the same pattern, reading from locationbasedlist, with
					// the accuracy value shown as stored.
					layTimebased.setVisibility(View.GONE);
					
					Cursor curLocationbasedtask=sqliteDb.query("locationbasedlist",new String[]{"taskname","desc","accuracy","address"},"taskid = ?",new String[]{taskid},null,null,null);
					if(curLocationbasedtask!=null && curLocationbasedtask.moveToFirst())
					{
						curLocationbasedtask.moveToFirst();
						
						TextView tvTaskname=(TextView) findViewById(R.id.tvLocTaskName);
						tvTaskname.setText(helper.str_revescape_sequence(curLocationbasedtask.getString(curLocationbasedtask.getColumnIndex("taskname"))));
						
						TextView tvUname=(TextView) findViewById(R.id.tvLocSenderName);
						tvUname.setText("From : "+curSynTask.getString(curSynTask.getColumnIndex("sendername")));
						
						TextView tvAddress=(TextView) findViewById(R.id.tvLocAddressSync);
						tvAddress.setText("Address : "+helper.str_revescape_sequence(curLocationbasedtask.getString(curLocationbasedtask.getColumnIndex("address"))));
						
						TextView tvRadius=(TextView) findViewById(R.id.tvRadiusLabel);
						tvRadius.setText(curLocationbasedtask.getString(curLocationbasedtask.getColumnIndex("accuracy")));
						
						TextView tvDesc=(TextView) findViewById(R.id.tvDescOsSyncTask);
						tvDesc.setText(helper.str_revescape_sequence(curLocationbasedtask.getString(curLocationbasedtask.getColumnIndex("desc"))));
					}
					curLocationbasedtask.close();
					
					displaytodo("L");

				}
			}
			curSynTask.close();
			sqliteDb.close();
		}
	}

	/**
	 * Maps a repeat code to a label by its first character: "W..." gives "Weekly", and any letter
	 * other than Y, M, W or D gives "None". The code must be non-empty, because charAt(0) throws
	 * on an empty string.
	 */
	private String getFullNameOfRepeatType(String shortNameofRepeat)
	{
		String s;
		switch (shortNameofRepeat.charAt(0)) {

        case 'Y':
                s = "Yearly";
                break;
        case 'M':
                s = "Monthly";
                break;
        case 'W':
                s = "Weekly";
                break;
        case 'D':
                s = "Daily";
                break;
        case 'N':
                s = "None";
                break;
        default:
                s = "None";
		}
		return s;
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	/**
	 * Posts this task's status to the URL from helper and parses the reply as XML. It returns null
	 * when the stored username or password is absent, or when any step throws. It does blocking
	 * network I/O, so the callers run it in doInBackground.
	 */
	private Document sendTaskstatus(String acceptReject)
	{
		prefrence=getSharedPreferences("userdetails", Context.MODE_PRIVATE);
		Document doc=null;
		
		if(prefrence.contains("username") && prefrence.contains("password"))
		{
			HttpPost httppost=new HttpPost(helper.getURL());
			HttpClient httpclient=new DefaultHttpClient();
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(2);
			String uname=prefrence.getString("username", null);
			String pass=prefrence.getString("password", null);
			// getString returns null when a key is missing, so this repeats the contains checks on
			// the values themselves.
			if(uname!=null && pass!=null)
			{
				// Comma-joined fields. For example, remid "12", status "A", toid "7" and type "TB"
				// give "12,A,7,TB".
				String requestString=remid+","+acceptReject+","+toid+","+remindertype;
			
				nameValuePairs.add(new BasicNameValuePair("doAction","SETSTATUS"));
				nameValuePairs.add(new BasicNameValuePair("username", uname));
				nameValuePairs.add(new BasicNameValuePair("password", pass));
				nameValuePairs.add(new BasicNameValuePair("reminder", requestString));
				
				
				try
				{
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					
					HttpResponse response=httpclient.execute(httppost);
					HttpEntity entity=response.getEntity();
					
					String responseBody;
					InputStream content=entity.getContent();
					
					BufferedInputStream bis=new BufferedInputStream(content);
					ByteArrayBuffer baf=new ByteArrayBuffer(20);
					
					int current=0;
					
					// Copies the reply one byte at a time into a buffer that grows as needed,
					// until read returns -1 at the end of the stream.
					while((current=bis.read())!=-1)
					{
						baf.append((byte)current);
					}
					
					// The bytes are decoded with the platform default charset before being handed
					// to the XML parser as characters.
					responseBody=new String(baf.toByteArray());
					DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
					DocumentBuilder db=dbf.newDocumentBuilder();
					// external entities in the server response are never resolved
					db.setEntityResolver(new EntityResolver()
					{
						@Override
						public InputSource resolveEntity(String publicId, String systemId)
						{
							return new InputSource(new StringReader(""));
						}
					});
					InputSource is=new InputSource();
					is.setCharacterStream(new StringReader(responseBody));
					
					doc=db.parse(is);
				}
				catch(Exception e)
				{
					// Failures are only printed, and doc stays null, so the caller shows nothing
					// beyond dismissing its progress dialog.
					System.out.println("Error:"+e.getMessage());
				}
				finally
				{
					httpclient.getConnectionManager().shutdown(); // releases the reply's stream and connection
				}
			}
		}
		
		return doc;
	}
	
	/**
	 * Returns true when at least one userlist row has this email. It opens and closes a separate
	 * database connection for the check.
	 */
	private boolean isUserAlreadyExists(String email)
	{
		boolean result=false;
		SQLiteDatabase db=openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		Cursor curuser=db.query("userlist", new String[]{"uid"}, "emailid = ?", new String[]{email}, null, null, null);
		if(curuser!=null && curuser.moveToFirst())
		{
			result=true;
			curuser.close();
			db.close();
		}
		else
		{
			curuser.close();
			db.close();
			result=false;
		}
		
		return result;
	}
	
	/**
	 * Copies the sender of a synchronize row into userlist unless that email is already listed. It
	 * reads the row by its key, so it must run before the row is deleted.
	 */
	private void addUser(String syncTaskId)
	{
		SQLiteDatabase db=openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		Cursor cur=db.query("synchronize", new String[]{"fromid","fromemail","sendername"}, "id = ?", new String[]{syncTaskId}, null, null, null);
		if(cur!=null && cur.moveToFirst())
		{
			String uid=cur.getString(cur.getColumnIndex("fromid"));
			String email=cur.getString(cur.getColumnIndex("fromemail"));
			
			if(!isUserAlreadyExists(email))
			{
				String username=cur.getString(cur.getColumnIndex("sendername"));
				String firstname=null,lastname=null;
				
				if(username!=null && username.length()>0)
				{
					// Splits on single spaces. "Ann Lee" gives firstname Ann and lastname Lee,
					// "Ann" leaves lastname unset so the column is omitted, and "Ann B Lee" stores
					// "B" as the lastname and drops "Lee".
					String[] user=username.split(" ");
					firstname=user[0];
					lastname=user.length>1 ? user[1] : null;
				}
				
				cur.close();
				ContentValues cv=new ContentValues();
				cv.put("uid", uid);
				if(firstname!=null)
					cv.put("firstname", firstname);
				if(lastname!=null)
					cv.put("lastname", lastname);
				cv.put("emailid",email);
				
				db.insert("userlist", null, cv);	
			}
		}
		
		cur.close();
		db.close();
	}
	
	/**
	 * Local side of an accepted task: sets fromweb to "N" on the task row in the table that
	 * matches its type, records the sender, then removes the pending synchronize entry.
	 */
	private void acceptTask()
	{
		SQLiteDatabase sqliteDb=openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		ContentValues cv=new ContentValues();
		cv.put("fromweb","N");
		
		if(remindertype.equalsIgnoreCase("TB"))
		{
			sqliteDb.update("timebasedlist", cv, "taskid = ?", new String[]{taskid});
		}
		else if(remindertype.equalsIgnoreCase("LB"))
		{
			sqliteDb.update("locationbasedlist", cv, "taskid = ?", new String[]{taskid});
		}
		
		// addUser reads the synchronize row with this id, so it has to come before the delete
		// below.
		addUser(id);
		
		sqliteDb.delete("synchronize", "id = ?", new String[]{id});
		
		sqliteDb.close();
	}
	
	/**
	 * Leaves the screen through onBackPressed, which finishes the activity.
	 */
	private void redirectBackScreen()
	{
		onBackPressed();
	}

	/**
	 * Accept and Reject check connectivity first and show a "Network not found" dialog instead of
	 * sending. Reject also asks for confirmation before any request starts.
	 */
	@Override
	public void onClick(View v) 
	{
		if(v==btnAccept)
		{
			if(helper.checkInternetConnection())
			{
				new AsyncTask<Void, Void, Document>()
				{
					ProgressDialog progressDialog;
					
					@Override
					protected void onPreExecute()
					{
						progressDialog=ProgressDialog.show(synchronizeTask.this, "Accepting", "Please wait");
						super.onPreExecute();
					}

					@Override
					protected Document doInBackground(Void... arg0) 
					{
						return sendTaskstatus("A");
					}
					
					@Override
					protected void onPostExecute(Document doc) 
					{
						progressDialog.dismiss();
						
						if(doc!=null)
						{
							Node root=doc.getChildNodes().item(0);
							Node att=root.getAttributes().getNamedItem("status");
							// The reply's first child node must carry a numeric "status"
							// attribute: 0 means the server refused, and 1 means it succeeded. Any
							// other value produces no message and keeps the screen open.
							if(Integer.parseInt(att.getNodeValue())==0)
							{
								Toast.makeText(getBaseContext(), "Task could not accepted", Toast.LENGTH_LONG).show();
							}
							else if(Integer.parseInt(att.getNodeValue())==1)
							{
								// The local database is changed only after the server confirms.
								// helper.updatePendingIntents runs after the task row has been
								// updated.
								acceptTask();
								helper.updatePendingIntents();
								Toast.makeText(getBaseContext(), "Task accepted successfully", Toast.LENGTH_LONG).show();
								redirectBackScreen();
							}
							
							super.onPostExecute(doc);
						}
					}
					
				}.execute();
			}
			else
			{
				helper.showDialog("Network not found");
			}
		}
		else if(v==btnBack)
		{			
			onBackPressed();
		}
		else if(v==btnReject)
		{
			if(helper.checkInternetConnection())
			{
				// The request is built and sent only from the "Yes" button. "No" just closes the
				// dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle("Are you sure to reject this task?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
						new AsyncTask<Void, Void, Document>()
						{
							ProgressDialog progressDialog;
							
							@Override
							protected void onPreExecute()
							{
								progressDialog=ProgressDialog.show(synchronizeTask.this, "Rejecting", "Please wait");
								super.onPreExecute();
							}

							@Override
							protected Document doInBackground(Void... arg0) 
							{
								return sendTaskstatus("R");
							}
							
							@Override
							protected void onPostExecute(Document doc) 
							{
								progressDialog.dismiss();
								
								if(doc!=null)
								{
									Node root=doc.getChildNodes().item(0);
									Node att=root.getAttributes().getNamedItem("status");
									if(Integer.parseInt(att.getNodeValue())==0)
									{
										Toast.makeText(getBaseContext(), "Task could not rejected", Toast.LENGTH_LONG).show();
									}
									else if(Integer.parseInt(att.getNodeValue())==1)
									{									
										// On confirmed rejection, helper removes the task using
										// its id and type, then the screen closes.
										helper.deleteTask(taskid,remindertype);
										
										Toast.makeText(getBaseContext(), "Task rejected successfully", Toast.LENGTH_LONG).show();
										redirectBackScreen();
									}
									
									super.onPostExecute(doc);
								}
							}
							
						}.execute();
					}
				});
				
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}
				});
					
				builder.show();
				
			}
			else
			{
				helper.showDialog("Network not found");
			}
		}
		else if(v==btnLocation)
		{
			// Passes the synchronize row key, not the task id, to the map screen.
			Intent intentShowLocation=new Intent(v.getContext(),displayLocationMap.class);
			intentShowLocation.putExtra("id", id);
			startActivity(intentShowLocation);
		}
	}
}
