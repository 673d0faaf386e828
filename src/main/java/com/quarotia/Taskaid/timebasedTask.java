/*
 * Shows the locally stored time-based reminders under three tabs: upcoming (grouped into today,
 * tomorrow and later), passed, and shared. Tab clicks go through onClick to
 * loadTasksUsingBackgroundProcess, which rebuilds the table from the taskaid.db SQLite database.
 * The static TASKTYPE remembers the open tab so onResume can replay that tab's click through
 * updateTaskScreen. Views built at runtime carry a string under R.attr.key1 that onClick and the
 * context menu use to dispatch, and their view id holds the task id used for edits, status changes
 * and deletes. SHOWPOPUP and pw hold the per-row action popup, which many handlers check and
 * close; the shared tab first refreshes accepted counts from a server on a background thread, then
 * redraws.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import java.util.Calendar;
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
 * The activity is itself the click listener for the tab buttons, the task rows and the popup
 * buttons. onClick tells fixed buttons apart by object identity and tells views built at runtime
 * apart by their key1 tag string.
 */
public class timebasedTask extends Activity implements View.OnClickListener {
	private Button btnUpcoming, btnPassed, btnShare;
	private TableLayout tblBody;
	private ImageButton imgbtnLocationbased, imgbtnTodo, imgbtnDisable,
			imgbtnEnable, imgbtnShare;
	/**
	 * Created only in showPopup. Handlers for the popup's own buttons dismiss it without a null
	 * check because those buttons exist only after showPopup has assigned it.
	 */
	private PopupWindow pw;
	/**
	 * Holds 0 for upcoming, 1 for passed and 2 for shared. Because it is static it outlives a
	 * single instance of this activity in the process, so a new instance reopens on the last tab
	 * in onResume.
	 */
	public static int TASKTYPE = 0;
	/**
	 * Refreshed from helper.getUserInfo() in onResume and again before sharing. A null in either
	 * field is treated as "not logged in", and both values are sent as form fields by
	 * updateSharedTaskStatus.
	 */
	private String uname, pass;
	/**
	 * Shared by both background tasks; each task's onPreExecute replaces it with a new dialog, and
	 * its onPostExecute or onCancelled dismisses it.
	 */
	private ProgressDialog progressDialog;
	datetimefunction helper = new datetimefunction(this);

	/**
	 * SHOWPOPUP is 1 while the row popup is visible and 0 otherwise. UPCOMING, PASSED and SHARE
	 * match the TASKTYPE values that updateTaskScreen compares against.
	 */
	private int SHOWPOPUP = 0, UPCOMING = 0, PASSED = 1, SHARE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timebased);

		// tab buttons
		imgbtnLocationbased = (ImageButton) findViewById(R.id.btnLocationbasedTab);
		btnUpcoming = (Button) findViewById(R.id.btnUpcoming);
		btnPassed = (Button) findViewById(R.id.btnPassed);
		btnShare = (Button) findViewById(R.id.btnShare);

		tblBody = (TableLayout) findViewById(R.id.tblLayTableBody);

		// --------Eventlisteners---------
		btnUpcoming.setOnClickListener(this);
		btnPassed.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		imgbtnLocationbased.setOnClickListener(this);
	}

	/**
	 * The popup is closed on rotation because showPopup placed it using offsets chosen for the
	 * orientation at the time it opened.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
			SHOWPOPUP = 0;
		}

	}

	/**
	 * Credentials are reloaded before every redraw, so a sign-in made through the dialogs below is
	 * picked up when the user comes back to this screen.
	 */
	protected void onResume() {
		String[] userInfo = helper.getUserInfo();
		uname = userInfo[0];
		pass = userInfo[1];

		// If the popup is showing, we will hide it
		if (SHOWPOPUP == 1) {
			if (pw != null) {
				pw.dismiss();
				SHOWPOPUP = 0;
			}
		}

		// Rebuilds the list for the remembered tab each time the screen returns to the front, so
		// edits made in other activities show up here.
		updateTaskScreen();

		super.onResume();
	}

	/**
	 * Accepts "upcoming", "passed" or "shared", ignoring case; any other string draws nothing, but
	 * the progress dialog still opens and closes. doInBackground only queues the rebuild on the UI
	 * thread, where views must be changed. onPostExecute is delivered later on that same thread,
	 * so the dialog is dismissed after the queued rebuild has run.
	 */
	private void loadTasksUsingBackgroundProcess(final String CategoryName) {
		AsyncTask<Integer, Void, Void> fetchTablerow = new AsyncTask<Integer, Void, Void>() {
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(timebasedTask.this,
						"Updating...", "Please wait...");
				super.onPreExecute();
			}

			protected Void doInBackground(Integer... params) {
				// The task list is built on the UI thread
				Runnable UIThread = new Runnable() {
					public void run() {

						if (CategoryName.equalsIgnoreCase("upcoming")) {
							// TASKTYPE is set here as well as in onClick because the dialog Cancel
							// handler and the shared delete call this method without setting it.
							TASKTYPE = 0;
							fetchUpcomingTask();
						} else if (CategoryName.equalsIgnoreCase("passed")) {
							TASKTYPE = 1;
							displayPassedTask();
						} else if (CategoryName.equalsIgnoreCase("shared")) {
							TASKTYPE = 2;
							displaySharedTask();
						}
					}
				};

				runOnUiThread(UIThread);

				return null;
			}

			protected void onPostExecute(Void result) {
				progressDialog.dismiss();
				super.onPostExecute(result);
			}
		};
		fetchTablerow.execute(1);
	}

	/**
	 * Any exception from a branch, including a view that has no key1 tag, is caught at the end and
	 * only printed, so the screen stays as it was.
	 */
	public void onClick(View v) {
		try {
			// finish() takes this screen off the back stack, so the location-based screen replaces
			// it instead of stacking on top of it.
			if (v == imgbtnLocationbased) {
				Intent intent = new Intent(v.getContext(), locationBased.class);
				startActivity(intent);
				finish();
			} else if (v == btnUpcoming) {
				// An open popup is closed before a tab change because the rebuild removes the row
				// it belongs to.
				if (SHOWPOPUP == 1) {
					pw.dismiss();
					SHOWPOPUP = 0;
				}
				TASKTYPE = 0;
				loadTasksUsingBackgroundProcess("upcoming");
			} else if (v == btnPassed) {
				if (SHOWPOPUP == 1) {
					pw.dismiss();
					SHOWPOPUP = 0;
				}
				TASKTYPE = 1;
				loadTasksUsingBackgroundProcess("passed");
			} else if (v == btnShare) {
				if (SHOWPOPUP == 1) {
					pw.dismiss();
					SHOWPOPUP = 0;
				}
				// With a network connection and stored credentials, the server count update runs
				// before the shared list is drawn. With a connection but no credentials, a login
				// prompt appears. Without a connection, the local shared list is drawn and a
				// message is shown.
				if (helper.checkInternetConnection()) {
					// If the user is not logged in
					// we will display an AlertDialoag and
					// ask if the user wants to login or not
					// If the user chooses no, we will launch the timebased
					// table
					String[] userInfo = helper.getUserInfo();
					// A missing user name or a missing password counts as logged out.
					if (userInfo[0] == null || userInfo[1] == null) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(v
								.getContext());
						dialog
								.setMessage("You are not logged in. Do you want to login...?");
						dialog.setPositiveButton("Login",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										Intent intent = new Intent(
												timebasedTask.this,
												signin.class);
										startActivity(intent);
									}
								});
						// Cancel falls back to a time-based tab based on TASKTYPE, which has not
						// been set to 2 on this path. A value of 0 opens upcoming; any other
						// value, including a 2 left over from an earlier visit, opens passed.
						dialog.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										// Display thetimebased table on cancel
										if (TASKTYPE == 0)
											loadTasksUsingBackgroundProcess("upcoming");
										else
											loadTasksUsingBackgroundProcess("passed");
									}
								});
						dialog.show();
					} else {
						// TASKTYPE is set before the update starts, so a resume during the update
						// redraws the shared tab.
						TASKTYPE = 2;

						// If the logged in , we will update the count
						new UpdateSharedTasksCount().execute();
					}
				} else {
					// just display the tasks
					// without updating count
					loadTasksUsingBackgroundProcess("shared");
					helper.showDialog("Network not found");
				}
			} else if (v == tblBody) {
				if (SHOWPOPUP == 1) {
					pw.dismiss();
					SHOWPOPUP = 0;
				}
			} else if (v.getTag(R.attr.key1).equals("tr")) {
				if (SHOWPOPUP == 1) {
					pw.dismiss();
					SHOWPOPUP = 0;
				} else {
					Intent intent = new Intent(v.getContext(), addTodo.class);
					Bundle bundle = new Bundle();
					bundle.putString("taskid", String.valueOf(v.getId()));
					bundle.putString("ReminderType", "Timebased");
					intent.putExtras(bundle);
					startActivity(intent);
				}

			} else if (v.getTag(R.attr.key1).equals("imgbtn")) {

				showPopup(v);
			} else if (v.getTag(R.attr.key1).equals("imgbtnTodo")) {
				pw.dismiss();
				SHOWPOPUP = 0;

				Intent intent = new Intent(v.getContext(), addTodo.class);
				Bundle bundle = new Bundle();
				bundle.putString("taskid", String.valueOf(v.getId()));
				bundle.putString("ReminderType", "Timebased");
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (v.getTag(R.attr.key1).equals("imgbtnDisable")) {
				// -----------disable applied for this perticular taskid from
				// local database----------------
				SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
						SQLiteDatabase.CREATE_IF_NECESSARY, null);

				ContentValues cv = new ContentValues();
				cv.put("status", "D");

				db.update("timebasedlist", cv, "taskid = ?",
						new String[] { String.valueOf(v.getId()) });
				db.close();

				pw.dismiss();
				SHOWPOPUP = 0;
				// -----------To update the timer after disable and enable task--------
				updatePendingIntents();

				fetchUpcomingTask();

			} else if (v.getTag(R.attr.key1).equals("imgbtnEnable")) {
				// -----------enable applied for this perticular taskid from
				// local database----------------
				SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
						SQLiteDatabase.CREATE_IF_NECESSARY, null);

				ContentValues cv = new ContentValues();
				cv.put("status", "E");

				db.update("timebasedlist", cv, "taskid = ?",
						new String[] { String.valueOf(v.getId()) });
				db.close();

				pw.dismiss();
				SHOWPOPUP = 0;
				// -----------To update the timer after disable and enable task--------
				updatePendingIntents();

				fetchUpcomingTask();
			} else if (v.getTag(R.attr.key1).equals("imgbtnShare")) {
				pw.dismiss();
				SHOWPOPUP = 0;
				String[] userInfo = helper.getUserInfo();
				uname = userInfo[0];
				pass = userInfo[1];

				if (uname != null && pass != null) {
					Intent intent = new Intent(this, shareTask.class);

					Bundle bundle = new Bundle();
					bundle.putString("taskid", String.valueOf(v.getId()));
					bundle.putString("remindertype", "Timebased");
					intent.putExtras(bundle);

					startActivity(intent);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setMessage("You are not logged in. Do you want to login...?");
					dialog.setPositiveButton("Login",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									Intent intent = new Intent(
											timebasedTask.this, signin.class);
									startActivity(intent);
								}
							});
					dialog.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					dialog.show();
				}

			}
		} catch (Exception e) {
			System.out.println("Error-TimebasedList:" + e.getMessage());
		}
	}

	// -----------To update the timer after disable and enable task--------
	private void updatePendingIntents() {
		Intent intent = new Intent(this, reminderService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
				0);
		AlarmManager alarmmanager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		Calendar cal = Calendar.getInstance();

		// The helper's month number is reduced by one to fit Calendar's zero-based months, so a
		// value of 3 becomes 2, which is Calendar.MARCH. Hour, minute and second are set to zero.
		cal.set(helper.getCurrentYear(), (helper.getCurrentMonthNo()) - 1,
				helper.getCurrentDay(), 00, 00, 00);

		alarmmanager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * performClick goes through onClick, so tab selection also closes the popup, sets TASKTYPE
	 * and, on the shared tab, may show the login prompt again.
	 */
	private void updateTaskScreen() {
		if (TASKTYPE == UPCOMING) {
			btnUpcoming.performClick();
		} else if (TASKTYPE == PASSED) {
			btnPassed.performClick();
		} else if (TASKTYPE == SHARE) {
			btnShare.performClick();
		}
	}

	/**
	 * Runs on the background thread of UpdateSharedTasksCount and does nothing when credentials
	 * are missing. It joins the remid values of this user's shared "TB" rows with ';', posts them
	 * with the credentials, and writes each returned timebased count into acceptedperson for the
	 * matching remid.
	 */
	private void updateSharedTaskStatus() {
		if (uname != null && pass != null) {
			HttpPost httppost = new HttpPost(helper.getURL());
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			DefaultHttpClient httpclient = new DefaultHttpClient(params);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);

			// The user name goes through helper.str_escape_sequence before it is matched, the same
			// way displaySharedTask builds its query.
			Cursor cursharedTask = db.query("sharedtasklist", new String[] {
					"id", "remid" }, "remindertype = ? AND username = ?",
					new String[] { "TB", helper.str_escape_sequence(uname) },
					null, null, null);

			if (cursharedTask != null) {
				if (cursharedTask.moveToFirst()) {
					cursharedTask.moveToFirst();
					String remIds = "";

					// Builds the id list with a separator after every entry. For remids 12 and 15,
					// the loop gives "12;" and then "12;15;".
					while (cursharedTask.isAfterLast() == false) {
						if (remIds.equalsIgnoreCase("")) {
							remIds = cursharedTask.getString(cursharedTask
									.getColumnIndex("remid"))
									+ ";";

						} else {
							remIds = remIds
									+ cursharedTask.getString(cursharedTask
											.getColumnIndex("remid"))
									+ ";";
						}
						cursharedTask.moveToNext();
					}

					// Removes the trailing separator, so "12;15;" becomes "12;15" before it is
					// sent as reminderid.
					if (!remIds.equalsIgnoreCase("")) {
						remIds = remIds.substring(0, remIds.length() - 1);

						// and making POST request

						nameValuePairs = new ArrayList<NameValuePair>(2);

						// Doaction for reminder count update
						nameValuePairs.add(new BasicNameValuePair("doAction",
								"GETREMINDERCOUNT"));
						nameValuePairs
								.add(new BasicNameValuePair("username", uname));
						nameValuePairs
								.add(new BasicNameValuePair("password", pass));
						nameValuePairs.add(new BasicNameValuePair(
								"reminderstatus", "A"));
						nameValuePairs
								.add(new BasicNameValuePair("flagbox", "OUT"));
						nameValuePairs.add(new BasicNameValuePair("remindertype", "TB"));
						nameValuePairs.add(new BasicNameValuePair("reminderid",
								remIds));

						// Network, HTTP status and XML parse failures are caught and printed. Any
						// rows updated before the failure keep their new counts, and the rest stay
						// unchanged.
						try {
							httppost.setEntity(new UrlEncodedFormEntity(
									nameValuePairs));

							ResponseHandler<String> res = new BasicResponseHandler();
							String responseBody = httpclient.execute(
									httppost, res);
							DocumentBuilder db1 = DocumentBuilderFactory
									.newInstance().newDocumentBuilder();

							InputSource is1 = new InputSource();
							is1.setCharacterStream(new StringReader(responseBody));

							Document doc = db1.parse(is1);
							Element elroot = doc.getDocumentElement();

							// Only a root element with status="1" is processed. Inside each
							// reminder element, only remindercount children of type "timebased"
							// are used, and that count is written to every sharedtasklist row with
							// the reminder's id.
							if (elroot.getAttribute("status").equals("1")) {
								NodeList nlReminders = doc
										.getElementsByTagName("reminder");
								for (int i = 0; i < nlReminders.getLength(); i++) {
									String remid = nlReminders.item(i)
											.getAttributes()
											.getNamedItem("id").getNodeValue();
									Element elremindercount = (Element) nlReminders
											.item(i);
									NodeList nlremindercount = elremindercount
											.getElementsByTagName("remindercount");
									for (int j = 0; j < nlremindercount
											.getLength(); j++) {
										Node ndremindercount = nlremindercount
												.item(j);
										String remType = ndremindercount
												.getAttributes().getNamedItem(
														"type").getNodeValue();

										if (remType
												.equalsIgnoreCase("timebased")) {
											String count = ndremindercount
													.getAttributes()
													.getNamedItem("count")
													.getNodeValue();
											ContentValues cv = new ContentValues();
											cv.put("acceptedperson", count);
											db.update("sharedtasklist", cv,
													"remid = ?",
													new String[] { remid });
										}
									}
								}
							}
						} catch (Exception e) {
							System.out.println("Error: " + e.getMessage());
						}
					}
				}
			}

			// The cursor and database are closed only after all updates, because the update loop
			// writes through the same db handle.
			cursharedTask.close();
			db.close();

		}
	}

	/**
	 * Lists this user's shared "TB" entries, newest id first. Each entry looks up its task in
	 * timebasedlist by taskid to get the name, and entries whose task is not found are skipped.
	 * The row's view id is the sharedtasklist id, not the task id, and the group-1 Delete in the
	 * context menu relies on this.
	 */
	private void displaySharedTask() {

		// change the image button background to look like active ones
		btnUpcoming.setBackgroundResource(R.drawable.upcoming_normal);
		btnPassed.setBackgroundResource(R.drawable.passed_normal);
		btnShare.setBackgroundResource(R.drawable.shared_select);
		boolean noReminder = true;

		tblBody = (TableLayout) findViewById(R.id.tblLayTableBody);
		tblBody.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		View header = inflater.inflate(R.layout.header, null);
		TextView tvAllTask = (TextView) header
				.findViewById(R.id.txtDynamicTaskHeader);
		tvAllTask.setText("All shared task list");
		tblBody.addView(header);

		SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		Cursor curSharedTask = db.query("sharedtasklist", null,
				"remindertype = ? AND username = ?", new String[] { "TB",
						helper.str_escape_sequence(uname) }, null, null,
				"id DESC");

		if (curSharedTask != null) {
			if (curSharedTask.moveToFirst()) {
				curSharedTask.moveToFirst();

				while (curSharedTask.isAfterLast() == false) {
					String taskid = curSharedTask.getString(curSharedTask
							.getColumnIndex("taskid"));

					Cursor curtimebasedtask = db.query("timebasedlist",
							new String[] { "taskid", "datetime", "taskname" },
							"taskid = ?", new String[] { taskid }, null, null,
							null);

					if (curtimebasedtask != null) {
						if (curtimebasedtask.moveToFirst()) {
							curtimebasedtask.moveToFirst();
							noReminder = false;

							LayoutInflater minflate = getLayoutInflater();
							View tr = minflate.inflate(R.layout.sharetask, null);
							// The "SharedTask" tag is not "tr", so the context menu gives these
							// rows only the group-1 Delete. They have no click listener.
							tr.setTag(R.attr.key1, "SharedTask");
							tr.setTag(
									R.attr.key2,
									helper
											.str_revescape_sequence(curtimebasedtask
													.getString(curtimebasedtask
															.getColumnIndex("taskname"))));
							tr.setId(curSharedTask.getInt(curSharedTask
									.getColumnIndex("id")));
							registerForContextMenu(tr);

							TextView tvTasknm = (TextView) tr
									.findViewById(R.id.tvtasknm);
							TextView tvTaskdate = (TextView) tr
									.findViewById(R.id.tvtaskdt);
							Button btnAccepted = (Button) tr
									.findViewById(R.id.btnAccepted);
							Button btnTotal = (Button) tr
									.findViewById(R.id.btnTotal);
							tvTasknm.setText(helper
									.str_revescape_sequence(curtimebasedtask
											.getString(curtimebasedtask
													.getColumnIndex("taskname"))));
							tvTaskdate
									.setText("Shared date : "
											+ curSharedTask
													.getString(curSharedTask
															.getColumnIndex("sharedtaskdate")));
							btnAccepted
									.setText(curSharedTask.getString(curSharedTask
											.getColumnIndex("acceptedperson")));
							btnTotal.setText(curSharedTask.getString(curSharedTask
									.getColumnIndex("totalperson")));

							// The columns are compared as integers. When everyone has accepted,
							// for example 3 of 3, both count buttons are hidden and the status
							// area shows "All"; at 2 of 3 the buttons show 2 and 3.
							if (curSharedTask.getInt(curSharedTask
									.getColumnIndex("acceptedperson")) == curSharedTask
									.getInt(curSharedTask
											.getColumnIndex("totalperson"))) {
								btnTotal.setVisibility(View.GONE);
								btnAccepted.setVisibility(View.GONE);

								TextView tv = new TextView(this);
								tv.setLayoutParams(new LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT));
								tv.setTextColor(Color.WHITE);
								tv.setText("All");
								tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
								tv.setTextSize(11);

								LinearLayout lay = (LinearLayout) tr
										.findViewById(R.id.layStatus);
								lay.removeAllViews();
								lay.setGravity(Gravity.CENTER);
								lay.addView(tv);
							}
							tblBody.addView(tr);

							// A one-pixel grey divider goes under each row.
							LinearLayout line = new LinearLayout(this);
							line.setLayoutParams(new LayoutParams(
									LayoutParams.FILL_PARENT, 1));
							line.setBackgroundColor(Color
									.rgb(203, 200, 199));
							tblBody.addView(line);
						}
					}

					curtimebasedtask.close();
					curSharedTask.moveToNext();
				}
			}
		}

		curSharedTask.close();
		db.close();

		// If no entry produced a row, the table is reset to the header followed by the placeholder
		// image. Unlike displayNoReminderImage, this image has no click handler.
		if (noReminder) {
			tblBody.removeAllViews();
			tblBody.addView(header);

			LinearLayout img = new LinearLayout(this);
			img.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			img.setGravity(Gravity.CENTER);
			img.setPadding(50, 80, 50, 80);
			Button imgaddnew = new Button(this);
			imgaddnew.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			imgaddnew.setBackgroundResource(R.drawable.no_reminder);
			img.addView(imgaddnew);
			tblBody.addView(img);
		}
	}

	/**
	 * Reads every local task with fromweb "N" and works out each task's next date from its stored
	 * datetime and repeat values. A task is listed as passed only when helper.getCategoryType
	 * gives 0. Rows still open addTodo on tap, but their popup button is hidden.
	 */
	private void displayPassedTask() {
		// change the image button background to look like active ones
		btnUpcoming.setBackgroundResource(R.drawable.upcoming_normal);
		btnPassed.setBackgroundResource(R.drawable.passed_select);
		btnShare.setBackgroundResource(R.drawable.shared_normal);
		boolean noReminder = true;

		SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor curAll = db.query("timebasedlist", null, "fromweb = ?",
				new String[] { "N" }, null, null, null);

		tblBody = (TableLayout) findViewById(R.id.tblLayTableBody);
		// The table gets the click listener so a tap outside the rows can close an open popup.
		tblBody.setOnClickListener(this);
		tblBody.removeAllViews();

		LinearLayout laypassedtask = new LinearLayout(getBaseContext());
		laypassedtask.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		laypassedtask.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = getLayoutInflater();

		View header = inflater.inflate(R.layout.header, null);
		TextView tvAllTask = (TextView) header
				.findViewById(R.id.txtDynamicTaskHeader);
		tvAllTask.setText("All passed task list");
		laypassedtask.addView(header);

		if (curAll != null) {
			if (curAll.moveToFirst()) {
				curAll.moveToFirst();

				while (curAll.isAfterLast() == false) {
					String longdatetime = curAll.getString(curAll
							.getColumnIndex("datetime"));
					String repeat = curAll.getString(curAll
							.getColumnIndex("repeat"));
					String nextDatetime = helper.getNextDateOfReminder(
							longdatetime, repeat);
					int categoryType = helper.getCategoryType(nextDatetime);

					// The upcoming list takes every non-zero category, so each task shows on
					// exactly one of the two tabs.
					if (categoryType == 0) {
						noReminder = false;
						try {
							inflater = getLayoutInflater();
							View tr = inflater.inflate(R.layout.taskrow, null);
							tr.setOnClickListener(this);
							tr.setId(curAll.getInt(curAll
									.getColumnIndex("taskid")));
							tr.setTag(R.attr.key1, "tr");
							tr
									.setTag(
											R.attr.key2,
											helper
													.str_revescape_sequence(curAll
															.getString(curAll
																	.getColumnIndex("taskname"))));
							registerForContextMenu(tr);

							TextView tvTaskname = (TextView) tr
									.findViewById(R.id.tvTaskname);
							tvTaskname
									.setText(helper
											.str_revescape_sequence(curAll
													.getString(curAll
															.getColumnIndex("taskname"))));

							TextView tvTaskDate = (TextView) tr
									.findViewById(R.id.tvTaskdate);
							tvTaskDate
									.setText(Html
											.fromHtml("<font color='#696570'><b>Last task date: </b></font>"
											+ nextDatetime));

							Button btnPopup = (Button) tr
									.findViewById(R.id.btnPopup);
							btnPopup.setVisibility(View.GONE);

							ImageView imgEnableDisable = (ImageView) tr
									.findViewById(R.id.imgEnableDisable);
							// The disabled icon stays visible only for status "D"; every other
							// status hides it.
							if (!curAll.getString(
									curAll.getColumnIndex("status")).equals(
									"D")) {
								imgEnableDisable.setVisibility(View.GONE);
							}

							LinearLayout line = new LinearLayout(this);
							line.setLayoutParams(new LayoutParams(
									LayoutParams.FILL_PARENT, 1));
							line.setBackgroundColor(Color
									.rgb(203, 200, 199));

							laypassedtask.addView(tr);
							laypassedtask.addView(line);

						} catch (Exception e) {
							System.out.println(e.getMessage());
						}

					}

					curAll.moveToNext();
				}

				tblBody.addView(laypassedtask);
			}
		}

		curAll.close();
		db.close();

		// In this case laypassedtask holds only its header, so the tab shows that header above the
		// placeholder image.
		if (noReminder) {
			tblBody.removeAllViews();
			tblBody.addView(laypassedtask);

			displayNoReminderImage();
		}
	}

	/**
	 * Uses the same query and next-date calculation as displayPassedTask but keeps the non-zero
	 * categories. Category 1 goes under today, 2 under tomorrow and 3 under all upcoming. Each
	 * row's popup button carries the task id.
	 */
	private void fetchUpcomingTask() {
		// change the image button background to look like active ones
		btnUpcoming.setBackgroundResource(R.drawable.upcoming_select);
		btnPassed.setBackgroundResource(R.drawable.passed_normal);
		btnShare.setBackgroundResource(R.drawable.shared_normal);
		boolean noReminder = true;
		SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor curAll = db.query("timebasedlist", null, "fromweb = ?",
				new String[] { "N" }, null, null, null);

		tblBody = (TableLayout) findViewById(R.id.tblLayTableBody);
		tblBody.setOnClickListener(this);
		tblBody.removeAllViews();

		LinearLayout today = new LinearLayout(getBaseContext());
		today.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		today.setOrientation(LinearLayout.VERTICAL);

		LinearLayout tomorrow = new LinearLayout(getBaseContext());
		tomorrow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		tomorrow.setOrientation(LinearLayout.VERTICAL);

		LinearLayout Allupcoming = new LinearLayout(getBaseContext());
		Allupcoming.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		Allupcoming.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = getLayoutInflater();

		View header = inflater.inflate(R.layout.header, null);
		TextView tvAllTask = (TextView) header
				.findViewById(R.id.txtDynamicTaskHeader);
		tvAllTask.setText("Today's task list");
		today.addView(header);

		header = inflater.inflate(R.layout.header, null);
		TextView tvAllTask1 = (TextView) header
				.findViewById(R.id.txtDynamicTaskHeader);
		tvAllTask1.setText("Tomorrow's task list");
		tomorrow.addView(header);

		header = inflater.inflate(R.layout.header, null);
		TextView tvAllTask2 = (TextView) header
				.findViewById(R.id.txtDynamicTaskHeader);
		tvAllTask2.setText("All upcoming task list");
		Allupcoming.addView(tvAllTask2);

		if (curAll != null) {
			if (curAll.moveToFirst()) {
				curAll.moveToFirst();

				while (curAll.isAfterLast() == false) {
					String longdatetime = curAll.getString(curAll
							.getColumnIndex("datetime"));
					String repeat = curAll.getString(curAll
							.getColumnIndex("repeat"));
					String nextDatetime = helper.getNextDateOfReminder(
							longdatetime, repeat);
					int categoryType = helper.getCategoryType(nextDatetime);

					if (categoryType != 0) {
						noReminder = false;
						inflater = getLayoutInflater();
						View tr = inflater.inflate(R.layout.taskrow, null);
						tr.setOnClickListener(this);
						tr.setId(curAll.getInt(curAll.getColumnIndex("taskid")));
						tr.setTag(R.attr.key1, "tr");
						tr
								.setTag(
										R.attr.key2,
										helper
												.str_revescape_sequence(curAll
														.getString(curAll
																.getColumnIndex("taskname"))));
						registerForContextMenu(tr);

						TextView tvTaskname = (TextView) tr
								.findViewById(R.id.tvTaskname);
						tvTaskname
								.setText(helper.str_revescape_sequence(curAll
										.getString(curAll
												.getColumnIndex("taskname"))));

						TextView tvTaskDate = (TextView) tr
								.findViewById(R.id.tvTaskdate);
						tvTaskDate.setText("Next task date: " + nextDatetime);

						Button btnPopup = (Button) tr
								.findViewById(R.id.btnPopup);
						// The "imgbtn" tag and the task id let onClick open the popup for this
						// task.
						btnPopup.setTag(R.attr.key1, "imgbtn");
						btnPopup
								.setId(curAll.getInt(curAll
										.getColumnIndex("taskid")));
						btnPopup.setOnClickListener(this);

						ImageView imgEnableDisable = (ImageView) tr
								.findViewById(R.id.imgEnableDisable);
						if (!curAll.getString(
								curAll.getColumnIndex("status")).equals("D")) {
							imgEnableDisable.setVisibility(View.GONE);
						}

						LinearLayout line = new LinearLayout(this);
						line.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT, 1));
						line.setBackgroundColor(Color
								.rgb(203, 200, 199));

						// The row and its divider are added to the section that matches the
						// computed category.
						if (categoryType == 1) {
							today.addView(tr);
							today.addView(line);
						} else if (categoryType == 2) {
							tomorrow.addView(tr);
							tomorrow.addView(line);
						} else if (categoryType == 3) {
							Allupcoming.addView(tr);
							Allupcoming.addView(line);
						}
					}

					curAll.moveToNext();
				}
				// All three sections are added in a fixed order, so a section with no tasks still
				// shows its heading.
				tblBody.addView(today);
				tblBody.addView(tomorrow);
				tblBody.addView(Allupcoming);
			}
		}

		// The placeholder is shown only when no task fell into a non-zero category. The cursor and
		// database are closed after the views are built.
		if (noReminder) {
			tblBody.removeAllViews();
			tblBody.addView(Allupcoming);

			displayNoReminderImage();
		}

		curAll.close();
		db.close();

	}

	/**
	 * Adds a centred placeholder button to the end of tblBody. The button opens addTimebasedTask
	 * and records this activity in activityHistory.lastActivity.
	 */
	private void displayNoReminderImage() {
		LinearLayout img = new LinearLayout(this);
		img.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		img.setGravity(Gravity.CENTER);
		img.setPadding(50, 80, 50, 80);
		Button imgaddnew = new Button(this);
		imgaddnew.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		imgaddnew.setBackgroundResource(R.drawable.no_reminder);
		imgaddnew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(timebasedTask.this,
						addTimebasedTask.class);
				startActivity(intent);

				activityHistory.lastActivity = timebasedTask.this;
			}
		});

		img.addView(imgaddnew);
		tblBody.addView(img);
	}

	/**
	 * Works as a toggle: a first call builds and shows the popup for the tapped task, and a second
	 * call closes it. The popup holds a to-do button, a Disable or Enable button chosen from the
	 * task's stored status, and a Share button, all carrying the task's id.
	 */
	public void showPopup(View v) {
		if (SHOWPOPUP == 0) {
			int tid = v.getId();

			LinearLayout linpopup = new LinearLayout(getBaseContext());
			linpopup.setOrientation(LinearLayout.VERTICAL);
			linpopup.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			linpopup.setPadding(9, 7, 16, 8);
			linpopup.setBackgroundResource(R.drawable.button_back3);
			linpopup.setGravity(Gravity.CENTER_HORIZONTAL);

			// Popup window object
			pw = new PopupWindow(linpopup, 101, 110);

			// For check ,disable or enable the particular task from local
			// database
			String EnableDisable = "E";
			SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			Cursor c = db.query("timebasedlist", new String[] { "status" },
					"taskid = ? AND fromweb = ?", new String[] {
							String.valueOf(tid), "N" }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					c.moveToFirst();
					EnableDisable = c.getString(c.getColumnIndex("status"));
					c.close();
					db.close();
				}
			}

			imgbtnTodo = new ImageButton(getBaseContext());
			imgbtnTodo.setLayoutParams(new ViewGroup.LayoutParams(76, 30));
			imgbtnTodo.setImageResource(R.drawable.todolist_btn);
			imgbtnTodo.setTag(R.attr.key1, "imgbtnTodo");
			imgbtnTodo.setId(tid);
			imgbtnTodo.setOnClickListener(this);
			linpopup.addView(imgbtnTodo);

			// Only status "E" (ignoring case) offers Disable; any other stored value, such as "D",
			// offers Enable.
			if (EnableDisable.equalsIgnoreCase("E")) {
				imgbtnDisable = new ImageButton(getBaseContext());
				imgbtnDisable.setLayoutParams(new ViewGroup.LayoutParams(76, 30));
				imgbtnDisable.setImageResource(R.drawable.disable_btn);
				imgbtnDisable.setId(tid);
				imgbtnDisable.setTag(R.attr.key1, "imgbtnDisable");
				imgbtnDisable.setOnClickListener(this);
				linpopup.addView(imgbtnDisable);
			} else {
				imgbtnEnable = new ImageButton(getBaseContext());
				imgbtnEnable.setLayoutParams(new ViewGroup.LayoutParams(76, 30));
				imgbtnEnable.setImageResource(R.drawable.enable_btn);
				imgbtnEnable.setId(tid);
				imgbtnEnable.setTag(R.attr.key1, "imgbtnEnable");
				imgbtnEnable.setOnClickListener(this);
				linpopup.addView(imgbtnEnable);

			}

			imgbtnShare = new ImageButton(getBaseContext());
			imgbtnShare.setLayoutParams(new ViewGroup.LayoutParams(76, 30));
			imgbtnShare.setImageResource(R.drawable.share_btn);
			imgbtnShare.setTag(R.attr.key1, "imgbtnShare");
			imgbtnShare.setId(tid);
			imgbtnShare.setOnClickListener(this);
			linpopup.addView(imgbtnShare);

			// Starts from the tapped button's position on screen. Each coordinate is divided by
			// the display density, and fixed offsets that depend on the orientation are then
			// subtracted.
			int[] origin = new int[2];
			v.getLocationOnScreen(origin);
			v.setFocusable(true);

			DisplayMetrics metrics = getResources().getDisplayMetrics();

			int XinPixel = origin[0];
			int YinPixel = origin[1];

			int screenOrientation = getResources().getConfiguration().orientation;
			if (Configuration.ORIENTATION_LANDSCAPE == screenOrientation) {

				int XinDp = (int) ((XinPixel - 0.5f) / metrics.density);
				int YinDp = (int) ((YinPixel + (320 - metrics.heightPixels) / 2) / metrics.density);

				pw.showAtLocation((View) findViewById(R.id.linLayScreen), Gravity.LEFT,
						XinDp - 95, YinDp - 140);
			} else {

				// Example in portrait: with origin (300, 400), density 1.5 and heightPixels 800,
				// XinDp = (int)(299.5 / 1.5) = 199 and YinDp = (400 + (480 - 800) / 2) / 1.5 =
				// 160. The popup then gets offsets 104 and -60.
				int XinDp = (int) ((XinPixel - 0.5f) / metrics.density);
				int YinDp = (int) ((YinPixel + (480 - metrics.heightPixels) / 2) / metrics.density);

				pw.showAtLocation((View) findViewById(R.id.linLayScreen), Gravity.LEFT,
						XinDp - 95, YinDp - 220);
			}

			SHOWPOPUP = 1;
		} else {
			pw.dismiss();
			SHOWPOPUP = 0;
		}

	}
	
	/**
	 * The header shows the name stored under key2. "tr" rows get Delete and Edit in group 0 with
	 * the task id as the item id; any other row, here a shared entry, gets Delete in group 1 with
	 * the sharedtasklist id.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(v.getTag(R.attr.key2).toString());
		if (v.getTag(R.attr.key1).equals("tr")) {
			menu.add(0, v.getId(), 0, "Delete");
			menu.add(0, v.getId(), 1, "Edit");
		} else {
			menu.add(1, v.getId(), 2, "Delete");
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Both delete entries have the title "Delete", so the group id decides whether a task or a
		// shared entry is deleted.
		if (item.getTitle() == "Delete" && item.getGroupId() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setMessage("Are you sure to delete task...?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();

									// Deletes the task through the helper with type "T", then
									// redraws whichever tab is open.
									helper.deleteTask(String.valueOf(item
											.getItemId()), "T");
									updateTaskScreen();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (item.getTitle() == "Edit" && item.getGroupId() == 0) {
			Intent intent = new Intent(this, manageTimebasedTask.class);

			Bundle bundle = new Bundle();
			bundle.putString("taskid", String.valueOf(item.getItemId()));
			intent.putExtras(bundle);

			startActivity(intent);
		} else if (item.getTitle() == "Delete" && item.getGroupId() == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure to delete shared task...?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									SQLiteDatabase db = openOrCreateDatabase(
											"taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY,
											null);
									// Only the shared entry is removed; the time-based task it
									// points to remains in timebasedlist.
									db
											.delete("sharedtasklist", "id = ?",
													new String[] { String
															.valueOf(item
																	.getItemId()) });
									db.close();

									dialog.cancel();
									loadTasksUsingBackgroundProcess("shared");
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Items are added with fixed ids and titles, and onOptionsItemSelected chooses its action by
	 * title.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem mnuHome = menu.add(0, 0, 0, "Home");
		{
			mnuHome.setAlphabeticShortcut('h');
			mnuHome.setIcon(R.drawable.home_icon);
		}
		MenuItem mnuAddTask = menu.add(0, 1, 1, "Add Task");
		{
			mnuAddTask.setAlphabeticShortcut('n');
			mnuAddTask.setIcon(R.drawable.plus);
		}
		MenuItem mnuSetting = menu.add(0, 2, 2, "Setting");
		{
			mnuSetting.setAlphabeticShortcut('s');
			mnuSetting.setIcon(R.drawable.setting_icon);
		}
		menu.add(0, 3, 3, "Synchronize").setIcon(R.drawable.sync_icon);
		menu.add(1, 4, 4, "Help").setIcon(R.drawable.help);
		menu.add(1, 5, 5, "Feedback");
		menu.add(1, 6, 6, "About Us");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle() == "Home") {
			Intent intent = new Intent(this, homepage.class);
			startActivity(intent);
			finish();
		} else if (item.getTitle() == "Synchronize") {
			String[] userInfo = helper.getUserInfo();

			if (userInfo[0] == null || userInfo[1] == null) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog
						.setMessage("You are not logged in. Do you want to login...?");
				dialog.setPositiveButton("Login",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Intent intent = new Intent(timebasedTask.this,
										signin.class);
								startActivity(intent);
							}
						});
				dialog.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				dialog.show();
			} else {
				Intent intent = new Intent(this, synchronize.class);
				startActivity(intent);
			}
		} else if (item.getTitle() == "Setting") {
			Intent intent = new Intent(this, settings.class);
			startActivity(intent);
		} else if (item.getTitle() == "Add Task") {
			Intent intent = new Intent(this, addTimebasedTask.class);
			startActivity(intent);

			// Records this screen in activityHistory after starting the add screen, the same as
			// the placeholder button does.
			activityHistory.lastActivity = this;
		} else if (item.getTitle() == "Help") {
			Intent intent = new Intent(this, helpMenu.class);
			startActivity(intent);
		} else if (item.getTitle() == "Feedback") {
			Intent intent = new Intent(this, mail.class);
			startActivity(intent);
		} else if (item.getTitle() == "About Us") {
			Intent intent = new Intent(this, aboutus.class);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back always opens the home page and finishes this screen instead of returning to whatever
	 * came before it.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(this, homepage.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Does the server count update off the UI thread and then redraws the shared list on the UI
	 * thread. When the user cancels the dialog, onCancel calls cancel(true), which interrupts the
	 * request and makes onCancelled run instead of onPostExecute. That path still draws the local
	 * shared list and shows a toast.
	 */
	private class UpdateSharedTasksCount extends AsyncTask<Void, Void, Void>
			implements DialogInterface.OnCancelListener {
		protected Void doInBackground(Void... params) {
			updateSharedTaskStatus();

			return null;
		}

		protected void onPostExecute(Void result) {
			if (progressDialog != null)
				if (progressDialog.isShowing())
					progressDialog.dismiss();

			displaySharedTask();

			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			// A new cancelable dialog is created for every run and stored in the shared field,
			// which is where onPostExecute and onCancelled find it.
			progressDialog = new ProgressDialog(timebasedTask.this);
			progressDialog.setTitle("Updating...");
			progressDialog.setMessage("please wait...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();
			super.onPreExecute();
		}

		protected void onCancelled() {
			super.onCancelled();
			if (progressDialog != null)
				if (progressDialog.isShowing())
					progressDialog.dismiss();

			displaySharedTask();
			Toast.makeText(getBaseContext(), "Updating stopped",
					Toast.LENGTH_LONG).show();
		}

		public void onCancel(DialogInterface dialog) {
			if (dialog != null)
				dialog.dismiss();

			cancel(true);
		}
	}
}
