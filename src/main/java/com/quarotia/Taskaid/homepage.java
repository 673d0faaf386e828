/*
 * Home screen that sends the user on to the task lists, the add-task screens, synchronization or
 * sign-in. On creation it wires the buttons, makes sure the tables exist and starts the location
 * service unless the user turned it off. On the first launch it also starts the sync notification
 * service and rebuilds pending intents. It then counts this week's local time-based tasks on a
 * background thread. The "FIRST_TIME" preferences hold both the first-launch marker and the
 * "newTasks" count that onResume shows on the sync button.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

public class homepage extends Activity implements View.OnClickListener {

	private ImageButton imgbtnTimebased;
	private ImageButton imgbtnLoacationBased;
	private ImageButton imgbtnAddTimebased;
	private ImageButton imgbtnAddLocationBased;
	private ImageButton imgbtnSynchronize;
	private Button btnNewSynchronize;
	private Button btnNewTimebased;

	/**
	 * Built in a field initializer with this activity as context; every path here uses it for
	 * database setup, dialogs, stored user info and sync counts.
	 */
	datetimefunction helper = new datetimefunction(this);
	private SQLiteDatabase db;
	/**
	 * Only updateCountOfTaskComingInWeek adds to this, starting from 0.
	 */
	private int totalTimebasedTask = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		imgbtnTimebased = (ImageButton) findViewById(R.id.btnTimebased);
		imgbtnLoacationBased = (ImageButton) findViewById(R.id.btnLocationbased);
		imgbtnAddTimebased = (ImageButton) findViewById(R.id.btnAddTimebased);
		imgbtnAddLocationBased = (ImageButton) findViewById(R.id.btnAddLocationbased);
		imgbtnSynchronize = (ImageButton) findViewById(R.id.btnSyncLeft);
		btnNewSynchronize = (Button) findViewById(R.id.btnSyncRight);
		btnNewTimebased = (Button) findViewById(R.id.btnUpcomingTaskCount);

		// creating event for all buttons
		imgbtnTimebased.setOnClickListener(this);
		imgbtnLoacationBased.setOnClickListener(this);
		imgbtnAddTimebased.setOnClickListener(this);
		imgbtnAddLocationBased.setOnClickListener(this);
		imgbtnSynchronize.setOnClickListener(this);
		btnNewSynchronize.setOnClickListener(this);
		// create tables if not exists in database
		helper.createTablesIfNotExists();

		// checks whether application is opened first time after installation
		// to start the synchronization service and set up pending intents
		SharedPreferences prefrence = getSharedPreferences("FIRST_TIME",
				MODE_PRIVATE);
		// contains() only checks that the key exists, so this block runs once, until the
		// FIRST_TIME preferences are cleared.
		if (!prefrence.contains("openedBefore")) {
			// if you are starting this application first time
			SharedPreferences.Editor edit = prefrence.edit();
			edit.putBoolean("openedBefore", true);
			// commit() writes at once, so the marker is stored before the services are started.
			edit.commit();
			helper.startSyncNotificationService();

			// update pending intents for timebased tasks
			helper.updatePendingIntents();
		}

		// by default turn on the gps service

		prefrence = PreferenceManager.getDefaultSharedPreferences(this);
		// if prefrence is true then start service else do nothing
		if (prefrence.getBoolean("locationService", true)) {
			Intent intent = new Intent(this, gpsService.class);
			startService(intent);

			// even after this locationService is activeted by default when
			// start a application
			SharedPreferences.Editor editor = prefrence.edit();
			editor.putBoolean("locationService", true);
			editor.commit();
		}

		// this asynctask calculate count of timebased task comming in this week
		AsyncTask<Void, Void, String> updateCounter = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return updateCountOfTaskComingInWeek();
			}

			@Override
			protected void onPostExecute(String result) {
				btnNewTimebased.setText(result);
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		};
		updateCounter.execute();
	}

	@Override
	protected void onResume() {

		// show count of new tasks to synchronize
		super.onResume();
		// Runs on every return to this screen, so it picks up a count stored while the user was
		// away. With no stored count it shows "0".
		SharedPreferences prefrence = getSharedPreferences("FIRST_TIME",
				MODE_PRIVATE);
		btnNewSynchronize.setText(String.valueOf(prefrence.getInt("newTasks",
				0)));
	}

	/**
	 * Opens taskaid.db and reads datetime and repeat for rows whose fromweb is "N". It counts the
	 * rows that helper.isComingInWeek accepts. For example, three local tasks with two falling in
	 * the next seven days give "2". On any exception it prints the message and returns the count
	 * reached so far.
	 */
	private String updateCountOfTaskComingInWeek() {
		try {
			db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// get all timebased task that has not come from web fromWeb="N"
			Cursor curAllTask = db.query("timebasedlist", new String[] {
					"datetime", "repeat" }, "fromweb = ?", new String[] { "N" },
					null, null, null);

			// moveToFirst() is false on an empty result, so the loop is skipped and the count
			// stays unchanged.
			if ((curAllTask != null) && (curAllTask.moveToFirst())) {
				curAllTask.moveToFirst();
				while (curAllTask.isAfterLast() == false) {
					// for each retrived task compare with current date and
					// validitytype

					String longdatetime = curAllTask.getString(curAllTask
							.getColumnIndex("datetime"));
					String repeat = curAllTask.getString(curAllTask
							.getColumnIndex("repeat"));
					// output for next 7 days
					if (helper.isComingInWeek(longdatetime, repeat))
						totalTimebasedTask += 1;
					// Without this step the cursor never reaches isAfterLast and the loop never
					// ends.
					curAllTask.moveToNext();
				}
			}
			curAllTask.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Error:" + e.getMessage());
		}
		return String.valueOf(totalTimebasedTask);

	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity against the stored fields.
		if (view == imgbtnTimebased) {
			Intent intent = new Intent(view.getContext(), timebasedTask.class);
			startActivity(intent);
			// The list screens finish the home screen, but the add screens leave it under them in
			// the back stack.
			finish();
		} else if (view == imgbtnLoacationBased) {
			Intent intent = new Intent(view.getContext(), locationBased.class);
			startActivity(intent);
			finish();

		} else if (view == imgbtnAddTimebased) {
			Intent intent = new Intent(view.getContext(),
					addTimebasedTask.class);
			startActivity(intent);

		} else if (view == imgbtnAddLocationBased) {
			Intent intent = new Intent(view.getContext(),
					addLocationbasedTask.class);
			// Passes this activity's class name, taken from its launching intent, as the "Caller"
			// extra.
			intent.putExtra("Caller", getIntent().getComponent()
					.getClassName());
			startActivity(intent);
		} else if (view == imgbtnSynchronize) {

			// here find newly added tasks dialog or sync

			if (helper.checkInternetConnection()) {
				// Check and alert if User not logged in
				String[] userInfo = helper.getUserInfo();
				String username = userInfo[0];
				String password = userInfo[1];
				// Counting needs both stored credentials; if either is null, a login prompt is
				// shown.
				if (username != null && password != null) {
					new SyncTasksCount().execute();
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(view
							.getContext());
					dialog.setMessage("You are not logged in. Do you want to login...?");
					dialog.setPositiveButton("Login",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// Open signin activity
									Intent intent = new Intent(homepage.this,
											com.quarotia.Taskaid.signin.class);
									startActivity(intent);
								}
							});
					dialog.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					dialog.show();
				}

			} else {
				helper.showDialog("Network not found");
			}
		} else if (view == btnNewSynchronize) {

			String[] userInfo = helper.getUserInfo();
			String username = userInfo[0];
			String password = userInfo[1];
			if (username != null && password != null) {
				Intent intent = new Intent(homepage.this, synchronize.class);
				startActivity(intent);
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(view
						.getContext());
				dialog.setMessage("You are not logged in. Do you want to login...?");
				dialog.setPositiveButton("Login",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// Open signin activity
								Intent intent = new Intent(homepage.this,
										com.quarotia.Taskaid.signin.class);
								startActivity(intent);
							}
						});
				dialog.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				dialog.show();
			}

		}
	}

	/**
	 * Shows a cancelable progress dialog, fetches the sync count in the background, then shows the
	 * result and hands it to the helper to store.
	 */
	private class SyncTasksCount extends AsyncTask<Void, Void, String> implements
			DialogInterface.OnCancelListener {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(homepage.this);
			progressDialog.setTitle("Counting...");
			progressDialog.setMessage("please wait...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null result leaves the button text unchanged. A non-null result must be a decimal
			// integer string for parseInt.
			if (result != null) {
				btnNewSynchronize.setText(result);
				// update the new sync task count in preference file

				helper.updateNewSyncTaskInPreference(Integer.parseInt(result));
				super.onPostExecute(result);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return helper.getSynchronizeCount();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dismisses the dialog only if it is still on screen.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(getBaseContext(), "Stopped", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// cancel(true) interrupts the background work if it is running, and makes onCancelled
			// run in place of onPostExecute.
			cancel(true);
		}
	}
}
