/*
 * An activity that shows one locally stored row of "timebasedlist" (fromweb 'N'), chosen by the
 * "taskid" extra, and lets the user edit and resave it. onCreate routes every button to onClick,
 * reads the task id and calls displayRecord to fill the fields. The date picker, time picker and
 * repeat chooser change only the text views and the mYear to mMinute fields; the reminder button
 * validates those texts and writes them back to the row. Next, Back and Delete move to a
 * neighbouring task id by starting a fresh instance and finishing this one. A date or time text of
 * "--" counts as unset.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class manageTimebasedTask extends Activity implements View.OnClickListener {

	/**
	 * Ids passed to showDialog and matched in onCreateDialog to pick the date or the time picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;
	static final int NOTSAVED = 0;
	static final int SAVED = 1;

	private TextView tvDate;
	private TextView tvTime;
	private TextView tvRepeat;
	private EditText txtTaskName;
	private EditText txtTaskDesc;
	private ImageButton btnDate;
	private ImageButton btnTime;
	private ImageButton btnRepeat;
	private ImageButton btnSetReminder;
	private Button btnNext;
	private Button btnBack;
	private Button btnDelete;
	private Button btnAddTodo;
	private TextView tvDayName;
	private String taskid;

	/**
	 * Hold the last picked or parsed date and time; the month is 0-based as in Calendar. mYear is
	 * also set from the stored record and is the only four-digit year the activity has, because
	 * the date text shows two digits.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	/**
	 * Built at field initialisation with this activity as its context; supplies month-name
	 * parsing, text escaping, task deletion, dialogs and updatePendingIntents.
	 */
	datetimefunction helper = new datetimefunction(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtimebased);

		btnDate = (ImageButton) findViewById(R.id.imgbtnDate);
		btnTime = (ImageButton) findViewById(R.id.imgbtnTime);
		btnRepeat = (ImageButton) findViewById(R.id.imgbtnRepeat);
		btnSetReminder = (ImageButton) findViewById(R.id.imgbtnSetReminder);
		btnAddTodo = (Button) findViewById(R.id.btnTodoList);
		// Hide Location reminder button & Time reminder button from other screen
		findViewById(R.id.imgbtnLocationBased).setVisibility(View.GONE);
		findViewById(R.id.imgbtnTimeBased).setVisibility(View.GONE);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvRepeat = (TextView) findViewById(R.id.tvRepeat);
		txtTaskName = (EditText) findViewById(R.id.txtTaskName);
		txtTaskDesc = (EditText) findViewById(R.id.txtDesc);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvHeader.setVisibility(View.VISIBLE);

		tvDayName = (TextView) findViewById(R.id.tvDayName);

		// Add Listener to Calendar start
		btnDate.setOnClickListener(this);

		// Add Listener to TimePicker start
		btnTime.setOnClickListener(this);
		// set OnClick listener for repeat button
		btnRepeat.setOnClickListener(this);

		btnSetReminder.setOnClickListener(this);

		// set OnClick listener for todo list button
		btnAddTodo.setOnClickListener(this);

		btnNext.setOnClickListener(this);

		btnBack.setOnClickListener(this);

		btnDelete.setOnClickListener(this);

		// On a fresh instance taskid is still null here, so the id comes from the "taskid" string
		// extra that the Next, Back and Delete paths put on the intent.
		if (taskid == null) {
			/*
			 * Get TaskId from Extras
			 */
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("taskid"))
					taskid = extras.getString("taskid").toString();
			}
		}
		displayRecord();
	}

	/*
	 * get Day Name if Selected Repeat Type is Weekly
	 */

	private String getDayNameForWeeklyRepeat() {

		// Reads month and day from the "Mon-dd-yy" date text but takes the year from mYear, so
		// mYear must be set first. For "Mar-05-24" with mYear 2024 the calendar is set to 5 March
		// 2024 and its weekday's medium name is returned; with no date chosen, today's weekday is
		// used.
		String strDay = "";
		if (!tvDate.getText().toString().equalsIgnoreCase("--")) {
			String[] dt = tvDate.getText().toString().split("-");
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.set(mYear, helper.getMonthFromName(dt[0]) - 1, Integer.parseInt(dt[1]));
			strDay = DateUtils.getDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM);
		} else {
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			strDay = DateUtils.getDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM);
		}
		return strDay;
	}

	/*
	 * Display Record from DataBase
	 */

	private void displayRecord() {

		// Each method opens its own handle on "taskaid.db" and closes it before returning.
		SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

		// Open Local Table
		Cursor curTaskList = db.query("timebasedlist", null, "fromweb = ? AND taskid = ?", new String[] { "N", taskid }, null, null, null);

		// If no local row matches, the fields keep whatever the layout shows.
		if (curTaskList != null && curTaskList.moveToFirst()) {
			// str_revescape_sequence reverses the str_escape_sequence applied in updatetask.
			txtTaskName.setText(helper.str_revescape_sequence(curTaskList.getString(curTaskList.getColumnIndex("taskname"))));
			txtTaskDesc.setText(helper.str_revescape_sequence(curTaskList.getString(curTaskList.getColumnIndex("desc"))));
			// Get DateTime from DataBase & add details to TextView
			String longdatetime = curTaskList.getString(curTaskList.getColumnIndex("datetime"));

			// Get Month of reminder
			String strmonth = helper.getMonth(longdatetime);

			// Get day of reminder
			String strDay = pad(helper.getDay(longdatetime));

			// Get year of reminder
			mYear = helper.getYear(longdatetime);
			// Keeps only the last two digits for display: 2024 gives "24", 2005 gives 5 and then
			// "05".
			int year = mYear % 100;
			String strYear = pad(year);

			// Display date details of reminder
			tvDate.setText(strmonth + "-" + strDay + "-" + strYear);

			// The stored value has the layout written by updatetask, e.g. "Mar-05-2024 03:15 PM",
			// so parts 1 and 2 are "03:15" and "PM".
			String[] datetime = longdatetime.split(" ");
			tvTime.setText(datetime[1] + " " + datetime[2]);

			// The repeat column holds the first letter of the label that updatetask saved; a
			// letter not matched below leaves tvRepeat unchanged.
			String repeat = curTaskList.getString(curTaskList.getColumnIndex("repeat"));

			// Check Repeat Type & Display it
			switch (repeat.charAt(0)) {
			case 'N':
				tvRepeat.setText("None");
				break;
			case 'M':
				tvRepeat.setText("Monthly");
				break;
			case 'D':
				tvRepeat.setText("Daily");
				break;
			case 'W':
				tvRepeat.setText("Weekly");
				tvDayName.setVisibility(View.VISIBLE);
				// mYear has been set above, which getDayNameForWeeklyRepeat needs.
				tvDayName.setText(" (" + getDayNameForWeeklyRepeat() + ")");
				break;
			case 'Y':
				tvRepeat.setText("Yearly");
				break;
			}
		}
		curTaskList.close();
		db.close();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// monthOfYear arrives 0-based and is stored as is, matching what updateDate and
		// onCreateDialog expect.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();
			// The weekday depends on the date, so it is refreshed whenever the date changes under
			// a weekly repeat.
			if (tvRepeat.getText().toString().equalsIgnoreCase("Weekly"))
				tvDayName.setText(" (" + getDayNameForWeeklyRepeat() + ")");
		}
	};

	/*
	 * Update Date
	 */
	private void updateDate() {
		// Rebuilds the "Mon-dd-yy" text: mMonth 2, mDay 5, mYear 2024 give "Mar-05-24", which
		// getDayNameForWeeklyRepeat, onCreateDialog and updatetask parse back.
		tvDate.setText(new StringBuilder()
				.append(DateUtils.getMonthString(mMonth, DateUtils.LENGTH_SHORT)).append("-").append(pad(mDay)).append("-").append(pad(mYear % 100)));
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTime();

		}
	};

	/*
	 * Update Time
	 */
	private void updateTime() {
		// Renders 12-hour text: mHour 15, mMinute 7 give "3", padded to "03", then "03:07 PM";
		// mHour 0 gives "12:07 AM".
		tvTime.setText(new StringBuilder().append(pad(Integer.parseInt(convert12hrsFormate(mHour)))).append(":").append(pad(mMinute)).append(" ").append(GetAmPm(mHour)));
	}

	/*
	 * Get AM/PM from 24 hrs time
	 */

	private static String GetAmPm(int h) {
		// Hours 0 to 11 are AM, 12 to 23 PM.
		String timeMeridiem = (h < 12) ? ("AM") : ("PM");
		return timeMeridiem;
	}

	/*
	 * Convert 24 hrs formate to 12 hrs formate
	 */
	private static String convert12hrsFormate(int c) {
		// 0 becomes 12 and 13 to 23 drop by 12; 1 to 12 are unchanged, so 12 stays 12 for noon.
		String DayTimeNew = String.valueOf(c);
		if (c == 00) {
			DayTimeNew = String.valueOf(12);
		} else if (c > 12) {
			DayTimeNew = String.valueOf(c - 12);
		}
		return DayTimeNew;

	}

	private static String pad(int c) {
		// Adds a leading zero below 10, e.g. 5 becomes "05", so times and dates keep two-digit
		// fields.
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	/*
	 * Callback called for the creation of dialogs managed by the activity
	 */

	protected Dialog onCreateDialog(int id) {

		// Managed dialogs are created here only the first time each id is shown and then reused,
		// so the pickers are seeded from the text views only once per id.
		switch (id) {

		// Create Date picker dialog
		case DATE_DIALOG_ID:

			// Unset date starts the picker at today; otherwise month and day come from the text,
			// e.g. "Mar-05-24" gives mMonth 2 and mDay 5, and the year stays mYear because the
			// text has only two digits.
			if (tvDate.getText().toString().equalsIgnoreCase("--")) {
				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
			} else {
				String[] _date = tvDate.getText().toString().split("-");
				String _monthName = _date[0];
				mMonth = helper.getMonthFromName(_monthName) - 1;
				mDay = Integer.parseInt(_date[1]);
			}
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);

		case TIME_DIALOG_ID:

			// Unset time starts the picker at the current hour and minute.
			if (tvTime.getText().toString().equalsIgnoreCase("--")) {
				Date date = new Date();
				mHour = date.getHours();
				mMinute = date.getMinutes();
			} else {
				String[] _time = tvTime.getText().toString().split(" ");
				String[] t = _time[0].split(":");
				int _hrs = Integer.parseInt(t[0]);
				int _min = Integer.parseInt(t[1]);
				// Turns the 12-hour text back into the picker's 24-hour value, e.g. "03:15 PM"
				// gives 15, "12:30 PM" stays 12 and "12:30 AM" gives 0.
				_hrs = _hrs % 12;
				if (_time[1].equalsIgnoreCase("PM"))
					_hrs = _hrs + 12;
				mHour = _hrs;
				mMinute = _min;
			}
			// false makes the picker use 12-hour display, matching the text that updateTime
			// writes.
			return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);

		}
		// Any other id gets no dialog.
		return null;
	}

	// set Popup Menu for Repeat

	public void showRepeatPopup() {

		// The list opens with the entry equal to the current repeat text checked, or the first
		// entry if none matches.
		int count = 0;
		final String[] repeatValue = getResources().getStringArray(R.array.repeat); // Put all repeat value in array
		for (int i = 0; i < repeatValue.length; i++) {
			if (tvRepeat.getText().toString().equals(repeatValue[i])) {
				count = i;
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(manageTimebasedTask.this);
		builder.setTitle("Select Repeat Type...").setSingleChoiceItems(R.array.repeat, count, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The chooser closes on the first tap, so the tapped value applies at once.
				dialog.cancel();
				tvRepeat.setText(repeatValue[which]);
				if (repeatValue[which].equalsIgnoreCase("Weekly")) {
					tvDayName.setVisibility(View.VISIBLE);
					tvDayName.setText(" (" + getDayNameForWeeklyRepeat() + ")");
				} else
					tvDayName.setVisibility(View.GONE);
			}
		});
		builder.show();
	}

	/* checking validation for all fields */
	private boolean checkValidation() {

		// True only when the title is non-blank and both date and time are set; the first failing
		// check shows its own toast and the rest are skipped.
		boolean chkTrue = false;
		if (txtTaskName.getText().toString().trim().equals("")) {
			Toast.makeText(getBaseContext(), "Please Enter Task Title", Toast.LENGTH_SHORT).show();

		} else if (tvDate.getText().toString().trim().equals("--")) {
			Toast.makeText(getBaseContext(), "Please select Date", Toast.LENGTH_SHORT).show();
		} else if (tvTime.getText().toString().trim().equals("--")) {
			Toast.makeText(getBaseContext(), "Please select Time", Toast.LENGTH_SHORT).show();
		} else
			chkTrue = true;

		return chkTrue;
	}

	/*
	 * Update Task
	 */

	private void updatetask() {
		SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		ContentValues cv = new ContentValues();
		cv.put("taskname", helper.str_escape_sequence(txtTaskName.getText().toString().trim()));
		// Swaps the two-digit year for mYear: "Mar-05-24" and "03:15 PM" with mYear 2024 become
		// "Mar-05-2024 03:15 PM", the layout displayRecord splits on spaces.
		cv.put("datetime",
				tvDate.getText().toString().trim().substring(0, tvDate.getText().toString().trim().length() - 2) + String.valueOf(mYear) + " " + tvTime.getText().toString().trim());
		cv.put("desc", helper.str_escape_sequence(txtTaskDesc.getText().toString().trim()));
		// Only the first letter of the repeat label is stored; displayRecord maps it back to a
		// label.
		cv.put("repeat", String.valueOf(tvRepeat.getText().toString().charAt(0)));
		// Matches by taskid alone, without the fromweb filter used when reading.
		db.update("timebasedlist", cv, "taskid = ?", new String[] { taskid });
		db.close();
		Toast.makeText(getBaseContext(), "Task Updated successfully", Toast.LENGTH_LONG).show();

		// Runs after the row is written and the database closed, so it sees the new values.
		helper.updatePendingIntents();

	}

	@Override
	public void onClick(View v) {

		if (v == btnNext) {
			SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// MIN over no rows still yields one row holding NULL, so reaching the last local task
			// goes through the tid == null branch.
			String qrySelect = "SELECT MIN(taskid) FROM timebasedlist WHERE fromweb = 'N' AND taskid > ?";
			Cursor c = db.rawQuery(qrySelect, new String[] { taskid });
			if (c != null && c.moveToFirst()) {
				String tid = c.getString(0);
				if (tid != null) {
					Intent intent = new Intent(v.getContext(), manageTimebasedTask.class);
					Bundle b = new Bundle();
					b.putString("taskid", tid);
					intent.putExtras(b);
					startActivity(intent);
					// Finishing after starting the next instance keeps one editor on the back
					// stack.
					finish();
				} else {
					helper.showDialog("Last record");
				}
			} else {
				helper.showDialog("Last record");
			}
			c.close();
			db.close();
		}

		else if (v == btnBack) {
			SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// Mirror of the Next path: the largest local id below the current one, or "First
			// record" when there is none.
			String qrySelect = "SELECT MAX(taskid) FROM timebasedlist WHERE fromweb = 'N' AND taskid < ?";
			Cursor c = db.rawQuery(qrySelect, new String[] { taskid });
			if (c != null && c.moveToFirst()) {
				String tid = c.getString(0);
				if (tid != null) {
					Intent intent = new Intent(v.getContext(), manageTimebasedTask.class);
					Bundle b = new Bundle();
					b.putString("taskid", tid);
					intent.putExtras(b);
					startActivity(intent);
					finish();
				} else {
					helper.showDialog("First record");
				}
			} else {
				helper.showDialog("First record");
			}
			c.close();
			db.close();
		}

		else if (v == btnDelete) {
			AlertDialog.Builder builder = new AlertDialog.Builder(manageTimebasedTask.this);
			builder.setMessage("Are you sure to delete task?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					// "T" is passed with the id to helper.deleteTask for a time-based task.
					helper.deleteTask(taskid, "T");

					SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
					// After deleting, moves to the next higher id, else the next lower id, else
					// simply finishes because no local task is left.
					String qrySelect = "SELECT MIN(taskid) FROM timebasedlist WHERE fromweb = 'N' AND taskid > ?";
					Cursor c = db.rawQuery(qrySelect, new String[] { taskid });
					if (c != null && c.moveToFirst()) {
						String tid = c.getString(0);
						if (tid != null) {
							Intent intent = new Intent(manageTimebasedTask.this, manageTimebasedTask.class);
							Bundle b = new Bundle();
							b.putString("taskid", tid);
							intent.putExtras(b);
							startActivity(intent);
							finish();
						} else {
							qrySelect = "SELECT MAX(taskid) FROM timebasedlist WHERE fromweb = 'N' AND taskid < ?";
							c.close();
							c = db.rawQuery(qrySelect, new String[] { taskid });
							if (c != null && c.moveToFirst()) {
								String tid1 = c.getString(0);
								if (tid1 != null) {
									Intent intent = new Intent(manageTimebasedTask.this, manageTimebasedTask.class);
									Bundle b = new Bundle();
									b.putString("taskid", tid1);
									intent.putExtras(b);
									startActivity(intent);
									finish();
								} else {
									finish();
								}
							} else {
								helper.showDialog("First record");
							}
							c.close();
							db.close();
						}
					}
					c.close();
					db.close();
					// Called after the row is deleted, whichever task is shown next.
					helper.updatePendingIntents();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();

		}

		else if (v == btnDate) {
			showDialog(DATE_DIALOG_ID);
		} else if (v == btnTime) {
			showDialog(TIME_DIALOG_ID);
		} else if (v == btnRepeat) {
			showRepeatPopup();
		} else if (v == btnSetReminder) {
			// The row is only written when checkValidation passes.
			if (checkValidation()) {
				updatetask();
			}

		} else if (v == btnAddTodo) {
			try {
				if (taskid == null || taskid.equals("")) {
					helper.showDialog("Please set reminder");
				} else {
					Intent intent = new Intent(getBaseContext(), addTodo.class);
					Bundle bundle = new Bundle();
					bundle.putString("ReminderType", "Timebased");
					bundle.putString("taskid", taskid);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} catch (Exception e) {
				Log.d("Error", e.getMessage());
			}
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The displayed text, taskid and mYear are kept; the date text holds only two digits of the
		// year, and the other fields are read back from the text when a picker opens.
		outState.putString("date", tvDate.getText().toString());
		outState.putString("time", tvTime.getText().toString());
		outState.putString("repeat", tvRepeat.getText().toString());
		outState.putString("taskid", taskid);
		outState.putInt("year", mYear);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate has already loaded the stored record, so the displayed, possibly
		// unsaved, date, time and repeat replace it.
		tvDate.setText(savedInstanceState.getString("date"));
		tvTime.setText(savedInstanceState.getString("time"));
		tvRepeat.setText(savedInstanceState.getString("repeat"));
		taskid = savedInstanceState.getString("taskid");
		mYear = savedInstanceState.getInt("year");
		super.onRestoreInstanceState(savedInstanceState);
	}
}
