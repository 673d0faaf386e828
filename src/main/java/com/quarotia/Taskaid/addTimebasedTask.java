/*
 * Collects a title, description, date, time and repeat choice for a time-based reminder and stores
 * it as a row in the timebasedlist table of taskaid.db. The date and time dialogs store their
 * picks in the mYear to mMinute fields and render them into text views; those texts are later
 * parsed back, both when a dialog reopens and when the row is saved, so the formats written by
 * updateDate and updateTime must stay in step with the parsing code. The text "--" is treated as
 * an unset date or time. Once a row is inserted, taskid holds its id: later saves then update that
 * row, and leaving the screen asks whether to keep or delete it. Each save ends in
 * setTimebasedTaskcategory, which sets timebasedTask.TASKTYPE from whether the next reminder time
 * has already passed.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class addTimebasedTask extends Activity implements
		android.view.View.OnClickListener {

	private ImageButton btnDate, btnTime, btnRepeat, btnSetReminder;
	private Button btnAddTodo;
	private ImageButton btnLocationBased;
	private TextView tvDate, tvTime, tvRepeat;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;
	private EditText txtTaskName, txtTaskDesc;
	private SQLiteDatabase db;
	private TextView tvDayName;
	/**
	 * Null until addTaskInDatabase inserts a row or a saved state supplies one; a non-null value
	 * makes later saves update instead of insert.
	 */
	private String taskid;
	
	datetimefunction helper = new datetimefunction(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtimebased);
		btnDate = (ImageButton) findViewById(R.id.imgbtnDate);
		btnTime = (ImageButton) findViewById(R.id.imgbtnTime);
		btnRepeat = (ImageButton) findViewById(R.id.imgbtnRepeat);
		btnSetReminder = (ImageButton) findViewById(R.id.imgbtnSetReminder);
		btnAddTodo = (Button) findViewById(R.id.btnTodoList);
		btnLocationBased = (ImageButton) findViewById(R.id.imgbtnLocationBased);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvRepeat = (TextView) findViewById(R.id.tvRepeat);
		txtTaskName = (EditText) findViewById(R.id.txtTaskName);
		txtTaskDesc = (EditText) findViewById(R.id.txtDesc);
		tvDayName=(TextView) findViewById(R.id.tvDayName);

		// The first character of this text is what gets stored as the repeat code, so the default
		// saves 'N'.
		tvRepeat.setText("None");

		btnDate.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		btnRepeat.setOnClickListener(this);
		btnSetReminder.setOnClickListener(this);
		btnAddTodo.setOnClickListener(this);
		btnLocationBased.setOnClickListener(this);
		
		if(getIntent().hasExtra("Caller")) {
			Caller = getIntent().getStringExtra("Caller");
		}

		// Restores the shown texts and taskid after recreation; mYear comes back only in
		// onRestoreInstanceState.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("taskid")){
				taskid = savedInstanceState.getString("taskid");			
			}
			if (savedInstanceState.containsKey("date")) {
				tvDate.setText(savedInstanceState.getString("date"));
			}
			if (savedInstanceState.containsKey("time")) {
				tvTime.setText(savedInstanceState.getString("time"));
			}

			if (savedInstanceState.containsKey("repeat")) {
				tvRepeat.setText(savedInstanceState.getString("repeat"));
			}
		}

		// The next, previous and delete controls are hidden on this screen.
		LinearLayout layNextPrevDeleteButtons=(LinearLayout) findViewById(R.id.layNextPrevDeleteButtons);		
		layNextPrevDeleteButtons.setVisibility(View.GONE);		

	}

	/**
	 * DatePicker reports a 0-based month, kept as is in mMonth; the weekday label is refreshed
	 * only when Weekly repeat is already chosen.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();
			if(tvRepeat.getText().toString().equalsIgnoreCase("Weekly")) {
				
				tvDayName.setText(" ("+getDayNameForWeeklyRepeat()+")");
			}
			
			}
	};

	/**
	 * Example: mYear 2024, mMonth 2, mDay 5 gives "Mar-05-24" in an English locale; only the last
	 * two year digits are shown.
	 */
	private void updateDate() {
		tvDate.setText(new StringBuilder().append(
				DateUtils.getMonthString(mMonth, DateUtils.LENGTH_SHORT))
				.append("-").append(pad(mDay)).append("-")
				.append(pad(mYear % 100)));
	}

	/**
	 * Picker state shared by the dialogs, the update methods and the save code; mMonth is 0-based
	 * like Calendar.
	 */
	private int mHour;
	private int mMinute;
	private int mDay;
	private int mMonth;
	private int mYear;

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTime();
		}
	};

	/**
	 * Example: mHour 21, mMinute 5 gives "09:05 PM", and mHour 0 gives "12:05 AM".
	 */
	private void updateTime() {

		tvTime.setText(new StringBuilder()
				.append(
						pad(Integer
								.parseInt(convert12hrsFormate((mHour)))))
				.append(":")
				.append(pad(mMinute))
				.append(" ")
				.append(GetAmPm(mHour)));

	}

	private static String GetAmPm(int h) {
		return (h < 12) ? "AM" : "PM";
	}

	/**
	 * Maps 0 to 12 and 13..23 to 1..11; 12 stays 12, which GetAmPm marks as PM.
	 */
	private static String convert12hrsFormate(int c) {
		return (c == 0) ? String.valueOf(12)
				: (c > 12) ? String.valueOf(c - 12) : String.valueOf(c);
	}

	/**
	 * Adds a leading zero to values 0..9 so fields are two digits wide.
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG_ID:

			// With a date already shown, month and day are parsed back from the text, while mYear
			// keeps its last stored value because the text carries only two year digits.
			if (tvDate.getText().toString().equalsIgnoreCase("--")) {
				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
			} else {
				String[] _date = tvDate.getText().toString().split("-");
				String _monthName = _date[0];
				// One is subtracted so the month matches the 0-based value DatePickerDialog
				// expects.
				mMonth = helper.getMonthFromName(_monthName) - 1;
				mDay = Integer.parseInt(_date[1]);
			}

			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			if (tvTime.getText().toString().equalsIgnoreCase("--")) {
				Date date = new Date();
				mHour = date.getHours();
				mMinute = date.getMinutes();
			} else {
				// Splits text such as "09:30 PM" on the space and then on the colon, so it relies
				// on the exact format written by updateTime.
				String[] _time = tvTime.getText().toString().split(" ");
				String[] t = _time[0].split(":");
				int _hrs = Integer.parseInt(t[0]);
				int _min = Integer.parseInt(t[1]);
				// This converts the 12-hour text back to 24-hour: 12 counts as 0, and PM adds 12, so
				// "09:30 PM" gives 21:30 and "12:30 AM" gives 0:30.
				_hrs = _hrs % 12;
				if (_time[1].equalsIgnoreCase("PM"))
					_hrs = _hrs + 12;
				mHour = _hrs;
				mMinute = _min;

			}

			// The false flag gives a 12-hour picker, matching the AM/PM display.
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, false);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Preselects the entry equal to the current repeat text, or index 0 when none matches;
	 * choosing an item closes the dialog, and the weekday label is shown only for Weekly.
	 */
	public void showRepeatPopup() {
		int count = 0;
		final String[] repeatValue = getResources().getStringArray(
				R.array.repeat);
		for (int i = 0; i < repeatValue.length; i++) {
			if (tvRepeat.getText().toString().equals(repeatValue[i])) {
				count = i;
				break;
			}

		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Select Repeat Type...").setSingleChoiceItems(
				R.array.repeat, count, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						tvRepeat.setText(repeatValue[which]);
						if(repeatValue[which].equalsIgnoreCase("Weekly")) {
							tvDayName.setVisibility(View.VISIBLE);
							tvDayName.setText(" ("+getDayNameForWeeklyRepeat()+")");
						}
						else {
							tvDayName.setVisibility(View.GONE);
						}
						
					}

				});
		builder.show();

	}

	/**
	 * The checks run in order and stop at the first failure, so only one message appears at a
	 * time.
	 */
	private boolean checkValidation() {
		boolean returnValue = true;

		if (txtTaskName.getText().toString().trim().equals("")) {
			Toast.makeText(getBaseContext(), "Please Enter Task Title",
					Toast.LENGTH_SHORT).show();
			returnValue = false;
		} else if (tvDate.getText().toString().trim().equals("--")) {
			Toast.makeText(getBaseContext(), "Please select Date",
					Toast.LENGTH_SHORT).show();
			returnValue = false;
		} else if (tvTime.getText().toString().trim().equals("--")) {
			Toast.makeText(getBaseContext(), "Please select Time",
					Toast.LENGTH_SHORT).show();
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * The year comes from mYear because the date text lacks the century; when no date is set,
	 * today's weekday is used.
	 */
	private String getDayNameForWeeklyRepeat() {
		String result;
		if (!(tvDate.getText().toString().equalsIgnoreCase("--"))) {
			String[] dt = tvDate.getText().toString().split("-");
			Calendar c = Calendar.getInstance(Locale.getDefault());
			c.set(mYear, helper.getMonthFromName(dt[0]) - 1,
					Integer.parseInt(dt[1]));
			result = DateUtils.getDayOfWeekString(c.get(Calendar.DAY_OF_WEEK),
					DateUtils.LENGTH_MEDIUM);
		} else {
			Calendar c = Calendar.getInstance(Locale.getDefault());
			result = DateUtils.getDayOfWeekString(c.get(Calendar.DAY_OF_WEEK),
					DateUtils.LENGTH_MEDIUM);
		}

		return result;
	}

	/**
	 * Inserts a new row; any exception is only logged, and an exception before the insert leaves
	 * taskid unchanged.
	 */
	private void addTaskInDatabase() {
		try {
			// An empty repeat text would throw here and end in the catch block.
			char repeat = tvRepeat.getText().toString().trim().charAt(0);
			// Stays null when date or time is unset; otherwise, for example, "Mar-05-24" with
			// mYear 2024 and "09:30 PM" becomes "Mar-05-2024 09:30 PM".
			String datetime = null;
			// the two-digit year shown in the date field is replaced by the full year
			if (tvDate.getText() != "--" && tvTime.getText() != "--")
				datetime = tvDate.getText().toString().trim()
						.substring(0, tvDate.getText().toString().trim().length() - 2)
						+ String.valueOf(mYear) + " "
						+ tvTime.getText().toString().trim();

			db = openOrCreateDatabase("taskaid.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);

			ContentValues cv = new ContentValues();
			cv.put("taskname", helper.str_escape_sequence(txtTaskName.getText().toString()));
			cv.put("desc", helper.str_escape_sequence(txtTaskDesc.getText().toString()));
			cv.put("datetime", datetime);
			cv.put("repeat", String.valueOf(repeat));

			// The new row id is kept so that later saves on this screen update this row.
			long id = db.insert("timebasedlist", null, cv);
			taskid = String.valueOf(id);
			db.close();

			// The category is only recomputed when a full date and time were stored.
			if (datetime != null) {
				String nextdate = helper.getNextDateOfReminder(
						datetime, String.valueOf(repeat));
				
				setTimebasedTaskcategory(nextdate);
				
			}

		} catch (Exception e) {
			Log.d("ERROR", e.getMessage());
		}
	}

	/**
	 * Rewrites every field of the row identified by taskid, so taskid must already be set; unlike
	 * the insert, nothing here catches exceptions.
	 */
	private void updatetask() {
		db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY,
				null);
		ContentValues cv = new ContentValues();
		String longDatetime = tvDate.getText().toString().trim().substring(0, tvDate.getText().toString().trim().length() - 2)
				+ String.valueOf(mYear) + " "
				+ tvTime.getText().toString().trim();
		String repeat = String.valueOf(tvRepeat.getText().toString().charAt(0));
		cv.put("taskname",
				helper.str_escape_sequence(txtTaskName.getText().toString().trim()));
		cv.put("datetime", longDatetime);
		cv.put("desc", helper.str_escape_sequence(txtTaskDesc.getText().toString().trim()));
		cv.put("repeat", repeat);
		db.update("timebasedlist", cv, "taskid = ?", new String[] { taskid });
		db.close();

		String nextdate = helper.getNextDateOfReminder(longDatetime, repeat);
		setTimebasedTaskcategory(nextdate);

		helper.updatePendingIntents();

	}

	/**
	 * Sets timebasedTask.TASKTYPE to 1 when the next reminder time is at or before now and to 0
	 * when it is later.
	 */
	private void setTimebasedTaskcategory(String nextDatetime) {
		Calendar calDb = Calendar.getInstance();
		Calendar calCurrent = Calendar.getInstance();

		calDb.set(helper.getYear(nextDatetime),
				helper.getMonthFromName(helper.getMonth(nextDatetime)) - 1,
				helper.getDay(nextDatetime), helper.getHours(nextDatetime),
				helper.getMinutes(nextDatetime));

		// Both calendars keep the current seconds and milliseconds from getInstance, since set
		// with five fields does not clear them.
		calCurrent.set(helper.getCurrentYear(),
				helper.getCurrentMonthNo() - 1, helper.getCurrentDay(), 0,
				0);

		long millisecCurrent = calCurrent.getTimeInMillis();
		long millisecDb = calDb.getTimeInMillis();

		// calCurrent is midnight today, so every time later today gives 0. The division rounds
		// down to whole days: tomorrow 09:30 is 33.5 hours ahead, which gives 1, and yesterday
		// 20:00 gives -1.
		long diffDays = (long) Math.floor((millisecDb - millisecCurrent)
				/ (1000.0 * 24 * 60 * 60));

		// Example: now 14:20 with the reminder at 14:20 today gives 1, because equal minutes count
		// as passed, while 14:21 today gives 0.
		if (diffDays == 0) {
			if (helper.getHours(nextDatetime) < helper
					.getCurrentHours())
				timebasedTask.TASKTYPE = 1;
			else if (helper.getHours(nextDatetime) == helper
					.getCurrentHours()) {
				if (helper.getMinutes(nextDatetime) <= helper
						.getCurrentMinutes())
					timebasedTask.TASKTYPE = 1;
				else
					timebasedTask.TASKTYPE = 0;
			} else
				timebasedTask.TASKTYPE = 0;
		} else if (diffDays < 0)
			timebasedTask.TASKTYPE = 1;
		else
			timebasedTask.TASKTYPE = 0;

	}

	static final int NOTSAVED = 0;
	static final int SAVED = 1;
	String Caller;

	@Override
	public void onClick(View v) {
		// Dispatches on which button was pressed, comparing the view with the stored references.
		if (v == btnDate) {

			showDialog(DATE_DIALOG_ID);

		} else if (v == btnTime) {
			showDialog(TIME_DIALOG_ID);
		} else if (v == btnRepeat) {
			showRepeatPopup();

		} else if (v == btnSetReminder) {
			if (checkValidation()) {
				// A stored taskid means the row exists, so it is updated; updatetask refreshes the
				// pending intents itself, while after an insert they are refreshed here.
				if(taskid!=null && taskid!=""){
					updatetask();
				}
				else{				
				addTaskInDatabase();
				helper.updatePendingIntents();
				}
				
				Toast.makeText(getBaseContext(), "Task Added Suceessfully...",
						Toast.LENGTH_LONG).show();
				
				// With no recorded previous screen, the task list is opened. When the previous
				// screen was timebasedTask, finishing returns to it. When it was locationBased,
				// that screen is finished too and the list is opened. Any other previous screen
				// leaves this one open.
				if(activityHistory.lastActivity == null) {

					Intent intent = new Intent(this, timebasedTask.class);
					
					startActivity(intent);
					finish();
				}
				else if (activityHistory.lastActivity.getComponentName().getClassName().equals(timebasedTask.class.getName())){
					activityHistory.lastActivity = null;
						finish();
					}
				else if (activityHistory.lastActivity.getComponentName().getClassName().equals(locationBased.class.getName())){
					activityHistory.lastActivity.finish();
					activityHistory.lastActivity = null;
					
					Intent intent = new Intent(this, timebasedTask.class);
					
					startActivity(intent);
					finish();
				}
			}
		} else if (v == btnAddTodo) {
			try {
				if (checkValidation()) {
					// For an existing row, only the task name is rewritten before moving on;
					// otherwise the task is first inserted so that addTodo receives a taskid.
					if(taskid!=null && !(taskid.equals(""))){
						if (taskid != null && !taskid.equals("")
								&& !txtTaskName.getText().toString().trim().equalsIgnoreCase("")) {
							SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
									SQLiteDatabase.CREATE_IF_NECESSARY, null);
							ContentValues cv = new ContentValues();
							cv.put("taskname", txtTaskName.getText().toString().trim());
							db.update("timebasedlist", cv, "taskid = ?", new String[] { taskid });
							db.close();
						}
					}
					else{
					addTaskInDatabase();
					}
					// addTodo receives the reminder type, the row id and mode "1".
					Intent intent = new Intent(getBaseContext(), addTodo.class);
					Bundle bundle = new Bundle();
					bundle.putString("ReminderType", "Timebased");
					bundle.putString("taskid", taskid);
					bundle.putString("mode", "1");
					intent.putExtras(bundle);

					startActivity(intent);
				}
			}
			catch (Exception e) {
				Log.d("Error", e.getMessage());
			}
		} else if (v == btnLocationBased) {
			// With a row already saved, Yes validates and updates it before switching screens, and
			// No deletes it with type "T"; without a row, the screen switches directly.
			if (taskid != null) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Task is not saved..Do you want to save it now...?");

				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								if (checkValidation()) {
									updatetask();
									Toast.makeText(getBaseContext(),
											"Task is added successfully",
											Toast.LENGTH_LONG).show();
									Intent intent = new Intent(
											addTimebasedTask.this,
											addLocationbasedTask.class);	
									
									startActivity(intent);
									finish();
								}
							}
						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								helper.deleteTask(taskid,"T");
								Intent intent = new Intent(
										addTimebasedTask.this,
										addLocationbasedTask.class);
								
								startActivity(intent);
								finish();
								

							}
						});
				builder.show();
			} else {
				Intent intent = new Intent(this,addLocationbasedTask.class);
				startActivity(intent);
				finish();
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Same keep-or-delete prompt as for switching to location-based, applied when leaving with
		// the back key; if validation fails on Yes, the screen stays open.
		if (taskid != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Task is not saved..Do you want to save it now...?");

			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							if (checkValidation()) {
								updatetask();
								finish();
							}
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							helper.deleteTask(taskid,"T");
							finish();

						}
					});
			builder.show();
		} else {
			finish();
		}
	}

	/**
	 * Saves the shown texts and taskid, which onCreate and onRestoreInstanceState read back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putString("date", tvDate.getText().toString());
		outState.putString("time", tvTime.getText().toString());
		outState.putString("repeat", tvRepeat.getText().toString());
		outState.putString("taskid", taskid);
		// the date text holds only two digits of the year
		outState.putInt("year", mYear);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Besides repeating what onCreate restores, this is where mYear comes back, which the save
	 * code needs to rebuild the full year.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		tvDate.setText(savedInstanceState.getString("date"));
		tvTime.setText(savedInstanceState.getString("time"));
		tvRepeat.setText(savedInstanceState.getString("repeat"));
		taskid = savedInstanceState.getString("taskid");
		mYear = savedInstanceState.getInt("year");

		super.onRestoreInstanceState(savedInstanceState);
	}

}
