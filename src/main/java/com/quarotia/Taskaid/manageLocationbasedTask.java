/*
 * Edits one stored location-based task, identified by taskid. The form is filled from saved state,
 * from launch extras, or from the matching locationbasedlist row. The user can pick a radius with
 * a seek bar or hand the form to the map screen, and saving writes the form back to that row.
 * Next, Back and Delete move to the nearest larger or smaller taskid among rows with fromweb 'N'
 * by starting a new instance of this activity with that id and finishing the current one. Saving
 * also checks whether gpsService is running and offers to start it, recording the choice under the
 * "locationService" preference.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class manageLocationbasedTask extends Activity implements View.OnClickListener {
	private ImageButton btnRadius;
	private ImageButton btnLocation;
	private ImageButton btnSetReminder;
	private Button btnAddTodolist;
	private TextView tvLocation;
	private TextView tvRadius;
	private EditText txtTaskName;
	private EditText txtDesc;
	/**
	 * Latitude and longitude are kept as the strings read from the database or the extras; null
	 * means no location is chosen, which checkValidation rejects.
	 */
	private String latitude;
	private String longitude;
	private String address;
	/**
	 * Key for every query, update and delete on this screen; onCreate closes the activity when it
	 * is still null.
	 */
	private String taskid;
	private Button btnNext;
	private Button btnBack;
	private Button btnDelete;
	/**
	 * Set only from the "from" extra; when present, displayDetails is skipped so the extras'
	 * values are not replaced by the stored row.
	 */
	private String fromWhich;
	/**
	 * Created with this activity as its context; it escapes and unescapes text on its way to and
	 * from the database, deletes tasks and shows the first/last record dialogs.
	 */
	datetimefunction helper = new datetimefunction(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addlocationbased);

		// Get ImageButton reference from XML layout
		btnLocation = (ImageButton) findViewById(R.id.imgbtnLocation);
		btnRadius = (ImageButton) findViewById(R.id.imgbtnRadius);
		btnSetReminder = (ImageButton) findViewById(R.id.imgbtnSetReminder);
		btnAddTodolist = (Button) findViewById(R.id.btnTodoList);
		View imgBtnTimeBased = findViewById(R.id.imgbtnTimeBased);
		View imgBtnLocationBased = findViewById(R.id.imgbtnLocationBased);
		// Both reminder-type buttons are hidden on this screen and the header text is shown
		// instead.
		imgBtnTimeBased.setVisibility(View.GONE);
		imgBtnLocationBased.setVisibility(View.GONE);

		TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvHeader.setVisibility(View.VISIBLE);

		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvRadius = (TextView) findViewById(R.id.tvRadius);
		txtTaskName = (EditText) findViewById(R.id.txtTaskName);
		txtDesc = (EditText) findViewById(R.id.txtDesc);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);

		btnDelete = (Button) findViewById(R.id.btnDelete);

		btnLocation.setOnClickListener(this);
		btnRadius.setOnClickListener(this);
		btnSetReminder.setOnClickListener(this);
		btnAddTodolist.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		// set default radius to 500
		tvRadius.setText("500");

		// The three sources are read in a fixed order: saved state first, then extras only when a
		// coordinate is still null, then the database. Example: with no saved state, extras
		// {taskid "7"} and no "from" key, the form is filled from row 7. The radius stays 500 only
		// if none of the three supplies one. An exception is shown as a toast, and onCreate goes
		// on to the taskid check.
		try {
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("latitude")) {
					latitude = savedInstanceState.getString("latitude");
				}
				if (savedInstanceState.containsKey("longitude")) {
					longitude = savedInstanceState.getString("longitude");
				}
				if (savedInstanceState.containsKey("address")) {
					address = savedInstanceState.getString("address");
					tvLocation.setText(address);
				}
				if (savedInstanceState.containsKey("radius")) {
					tvRadius.setText(savedInstanceState.getString("radius"));
				}

				if (savedInstanceState.containsKey("taskname")) {
					txtTaskName
							.setText(savedInstanceState.getString("taskname"));
				}
				if (savedInstanceState.containsKey("taskdesc")) {
					txtDesc.setText(savedInstanceState.getString("taskdesc"));
				}
				if (savedInstanceState.containsKey("taskid")) {
					taskid = savedInstanceState.getString("taskid");
				}

			}
			if (latitude == null || longitude == null) {
				Bundle bundle = this.getIntent().getExtras();
				if (bundle != null) {
					if (bundle.containsKey("latitude")) {
						latitude = bundle.getString("latitude");
					}
					if (bundle.containsKey("longitude")) {
						longitude = bundle.getString("longitude");
					}
					if (bundle.containsKey("address")) {
						address = bundle.getString("address");
						tvLocation.setText(address);
					}
					if (bundle.containsKey("radius")) {
						tvRadius.setText(bundle.getString("radius"));
					}
					if (bundle.containsKey("taskname")) {
						txtTaskName.setText(bundle.getString("taskname"));
					}
					if (bundle.containsKey("taskdesc")) {
						txtDesc.setText(bundle.getString("taskdesc"));
					}
					if (bundle.containsKey("from")) {
						fromWhich = bundle.getString("from");
					}
					if (bundle.containsKey("taskid")) {
						taskid = bundle.getString("taskid");
					}
				}
			}

		} catch (Exception ex) {
			Toast.makeText(getBaseContext(), ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		// With no task id there is no row to show or update, so the activity finishes after a
		// toast.
		if (taskid == null) {
			Toast.makeText(this, "This is not valid task", Toast.LENGTH_LONG)
					.show();
			this.finish();
		} else {
			// Because displayDetails runs after saved state and extras are read, the values it
			// finds replace any restored from them.
			if (fromWhich == null) {
				displayDetails();
			}
		}

	}

	/**
	 * Reads the row with this taskid and fromweb 'N'. Text columns are unescaped through the
	 * helper before display, which mirrors the escaping in updateTask; the radius comes from the
	 * accuracy column. When no row matches, the form keeps the values it already had.
	 */
	private void displayDetails() {
		SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor curTaskList = db.query("locationbasedlist", null,
				"fromweb = ? AND taskid = ?", new String[] { "N", taskid },
				null, null, null);
		if (curTaskList != null) {
			if (curTaskList.moveToFirst()) {
				tvLocation.setText(helper.str_revescape_sequence(curTaskList
						.getString(curTaskList.getColumnIndex("address"))));
				tvRadius.setText(curTaskList.getString(curTaskList
						.getColumnIndex("accuracy")));
				txtTaskName
						.setText(helper.str_revescape_sequence(curTaskList
								.getString(curTaskList
										.getColumnIndex("taskname"))));
				txtDesc.setText(helper.str_revescape_sequence(curTaskList
						.getString(curTaskList.getColumnIndex("desc"))));
				latitude = curTaskList.getString(curTaskList
						.getColumnIndex("latitude"));
				longitude = curTaskList.getString(curTaskList
						.getColumnIndex("longitude"));
			}
		}
		curTaskList.close();
		db.close();
	}

	/**
	 * Shows a toast only for the first check that fails. A blank name is rejected first, then a
	 * missing coordinate. Returns true only when the name is non-blank after trimming and both
	 * coordinates are non-null.
	 */
	private boolean checkValidation() {
		boolean validationSuccess = false;
		if (txtTaskName.getText().toString().trim().equalsIgnoreCase("")) {
			Toast.makeText(getBaseContext(), "Please enter task name", Toast.LENGTH_LONG)
					.show();
		} else if (latitude != null && longitude != null) {
			validationSuccess = true;
		} else {
			Toast.makeText(getBaseContext(), "Please select location", Toast.LENGTH_LONG)
					.show();
		}
		return validationSuccess;
	}

	/**
	 * Writes the form into every row with this taskid. Unlike the reads, the update does not
	 * filter on fromweb. Name, description and address are escaped through the helper, and the
	 * radius text is stored as accuracy. The number of rows changed is not checked.
	 */
	private void updateTask() {
		SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		ContentValues cv = new ContentValues();
		cv.put("taskname",
				helper.str_escape_sequence(txtTaskName.getText().toString()
						.trim()));
		cv.put("desc",
				helper.str_escape_sequence(txtDesc.getText().toString().trim()));
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		cv.put("accuracy", tvRadius.getText().toString().trim());
		cv.put("address",
				helper.str_escape_sequence(tvLocation.getText().toString()
						.trim()));
		db.update("locationbasedlist", cv, "taskid = ?",
				new String[] { taskid });

		db.close();
	}

	/**
	 * Looks through the running services for the gpsService class name and prompts only when it is
	 * not found. When the returned list is empty, both the loop and the prompt are skipped.
	 */
	private void showServiceStatus() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		boolean isServiceFound = false;
		List<ActivityManager.RunningServiceInfo> serviceList = manager
				.getRunningServices(Integer.MAX_VALUE);
		if (serviceList.size() > 0) {
			for (int i = 0; i < serviceList.size(); i++) {
				ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
				ComponentName serviceName = serviceInfo.service;
				if (serviceName.getClassName().equals(
						"com.quarotia.Taskaid.gpsService")) {
					isServiceFound = true;
					break;
				}
			}
			if (!isServiceFound) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						"Gps service is not running.\nCilck on Yes to start else click on No Button\nIf you click on No you will not get notification.")
						.setPositiveButton("YES",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
										// YES records true under "locationService" and then starts
										// gpsService.
										SharedPreferences pref = PreferenceManager
												.getDefaultSharedPreferences(manageLocationbasedTask.this);
										SharedPreferences.Editor editor = pref.edit();
										editor.putBoolean("locationService",
												true);
										editor.commit();
										startService(new Intent(
												manageLocationbasedTask.this,
												gpsService.class));
										Toast.makeText(
												manageLocationbasedTask.this,
												"Gps Service is Started",
												Toast.LENGTH_LONG).show();

									}
								})
						.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										// NO only records false under "locationService"; the
										// service is left stopped.
										SharedPreferences pref = PreferenceManager
												.getDefaultSharedPreferences(manageLocationbasedTask.this);
										SharedPreferences.Editor editor = pref.edit();
										editor.putBoolean("locationService",
												false);
										editor.commit();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * After confirmation, deletes the task through the helper with type "L", then opens the next
	 * task. The next larger taskid among fromweb 'N' rows is tried first, then the next smaller;
	 * if neither exists, the activity just finishes.
	 */
	private void openDeleteConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to delete task...?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
								helper.deleteTask(taskid, "L");

								SQLiteDatabase db = openOrCreateDatabase(
										"taskaid.db",
										SQLiteDatabase.CREATE_IF_NECESSARY,
										null);
								// MIN returns one row even when nothing matches, with a NULL
								// value, so a null tid means there is no later task. Example: ids
								// 3, 5 and 8 with 5 deleted gives 8; with 8 deleted, MIN is null
								// and the MAX query below gives 5.
								String qrySelect = "SELECT MIN(taskid) FROM locationbasedlist WHERE fromweb = 'N' AND taskid > ?";
								Cursor c = db.rawQuery(qrySelect,
										new String[] { taskid });
								if (c != null) {
									if (c.moveToFirst()) {
										String tid = c.getString(0);
										if (tid != null) {
											Intent intent = new Intent(
													manageLocationbasedTask.this,
													manageLocationbasedTask.class);
											Bundle b = new Bundle();
											b.putString("taskid", tid);
											intent.putExtras(b);
											startActivity(intent);
											finish();
										} else {
											// no later task left, fall back to the previous one
											qrySelect = "SELECT MAX(taskid) FROM locationbasedlist WHERE fromweb = 'N' AND taskid < ?";
											c.close();
											c = db.rawQuery(qrySelect,
													new String[] { taskid });
											if (c != null) {
												if (c.moveToFirst()) {
													String tid1 = c
															.getString(0);
													if (tid1 != null) {
														Intent intent = new Intent(
																manageLocationbasedTask.this,
																manageLocationbasedTask.class);
														Bundle b = new Bundle();
														b.putString("taskid",
																tid1);
														intent.putExtras(b);
														startActivity(intent);
														finish();
													} else {
														finish();
													}
												} else {
													// Reached only when the MAX query returns no row at
													// all.
													helper.showDialog("First record");
												}
											}
											c.close();
											db.close();
										}
									}
								}
								c.close();
								db.close();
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

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in onCreate.
		if (v == btnLocation) {
			new LoadMap().execute();
		} else if (v == btnRadius) {
			openRadiusDialog();
		} else if (v == btnSetReminder) {
			// Saving requires a non-blank name and a chosen location. It updates the row, then
			// checks the service, then confirms with a toast.
			if (checkValidation()) {
				updateTask();
				showServiceStatus();
				Toast.makeText(getBaseContext(),
						"Task Updated Successfully", 2000).show();
			}
		} else if (v == btnAddTodolist) {
			// Opening the to-do list is gated by the same validation but saves nothing. addTodo
			// receives only the task id and the reminder type.
			if (checkValidation()) {
				Intent intent = new Intent(v.getContext(), addTodo.class);
				Bundle bundle = new Bundle();
				bundle.putString("taskid", taskid);
				bundle.putString("ReminderType", "LocationBased");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (v == btnNext) {
			SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// Next uses the same MIN query as after a delete; a null result means this is the
			// highest id, so "Last record" is shown and the activity stays.
			String qrySelect = "SELECT MIN(taskid) FROM locationbasedlist WHERE fromweb = 'N' AND taskid > ?";
			Cursor c = db.rawQuery(qrySelect, new String[] { taskid });
			if (c != null) {
				if (c.moveToFirst()) {
					String tid = c.getString(0);
					if (tid != null) {

						Intent intent = new Intent(v.getContext(),
								manageLocationbasedTask.class);
						Bundle b = new Bundle();
						b.putString("taskid", tid);
						intent.putExtras(b);
						startActivity(intent);
						finish();
					} else {
						helper.showDialog("Last record");
					}
				} else {
					helper.showDialog("Last record");
				}
			}
			c.close();
			db.close();
		} else if (v == btnBack) {
			SQLiteDatabase db = openOrCreateDatabase("taskaid.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// Back uses MAX over smaller ids; a null result shows "First record".
			String qrySelect = "SELECT MAX(taskid) FROM locationbasedlist WHERE fromweb = 'N' AND taskid < ?";
			Cursor c = db.rawQuery(qrySelect, new String[] { taskid });
			if (c != null) {
				if (c.moveToFirst()) {
					String tid = c.getString(0);
					if (tid != null) {
						Intent intent = new Intent(v.getContext(),
								manageLocationbasedTask.class);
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
			}
			c.close();
			db.close();
		} else if (v == btnDelete) {
			openDeleteConfirmDialog();
		}
	}

	/**
	 * Lets the user choose a radius from 100 to 5100. The label shows 100 plus the progress
	 * rounded down to a multiple of 10. Done copies the label into tvRadius, and Cancel leaves
	 * tvRadius unchanged.
	 */
	private void openRadiusDialog() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.seekbarlayout,
				(ViewGroup) findViewById(R.id.linLaySeekbar));
		final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekbar);
		seekBar.setMax(5000);
		// The seek bar starts at the current radius less the 100 that the shown value adds, parsed
		// as an int, so the radius text must be a plain integer or the dialog is never built.
		seekBar.setProgress(Integer.parseInt(tvRadius.getText().toString()
				.trim()) - 100);

		final TextView seekBarValue = (TextView) layout
				.findViewById(R.id.seekbarvalue);
		// The label starts as the current radius text. setProgress above runs before the listener
		// is attached, so it does not rewrite the label.
		seekBarValue.setText(tvRadius.getText().toString().trim());

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// round down to steps of 10, with a minimum radius of 100
				int reverseprogress = (progress / 10) * 10;
				// Example: progress 437 rounds down to 430, so the label shows 530.
				seekBarValue.setText(String.valueOf(100 + reverseprogress));
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Select Radius");
		builder.setPositiveButton("Done",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						tvRadius.setText(seekBarValue.getText());
						dialog.cancel();
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.setView(layout);
		builder.show();
	}

	/**
	 * Back simply closes this screen, with no save and no prompt.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * These keys match those read in onCreate and onRestoreInstanceState. Task name and
	 * description are not put here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("latitude", latitude);
		outState.putString("longitude", longitude);
		outState.putString("address", tvLocation.getText().toString());
		outState.putString("radius", tvRadius.getText().toString());
		outState.putString("taskid", taskid);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs after onCreate, so these values replace whatever onCreate loaded, including values from
	 * displayDetails. A key missing from the bundle gives null.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		latitude = savedInstanceState.getString("latitude");
		longitude = savedInstanceState.getString("longitude");
		tvLocation.setText(savedInstanceState.getString("address"));
		tvRadius.setText(savedInstanceState.getString("radius"));
		taskid = savedInstanceState.getString("taskid");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Shows a cancelable progress dialog while the map activity is started. The map activity
	 * receives the current, unsaved form with mode "E". When the task completes, this activity
	 * finishes.
	 */
	private class LoadMap extends AsyncTask<Void, Void, Void> implements
			DialogInterface.OnCancelListener {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(manageLocationbasedTask.this);
			progressDialog.setTitle("Loading...");
			progressDialog.setMessage("please wait...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// After the map activity is started, this screen finishes so it does not stay behind
			// it.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			manageLocationbasedTask.this.finish();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Extras carry the form as it is now; latitude, longitude and taskid are added only
			// when set.
			Intent intent = new Intent(manageLocationbasedTask.this, map.class);
			Bundle bundle = new Bundle();
			bundle.putString("radius", tvRadius.getText().toString().trim());
			bundle.putString("mode", "E");
			bundle.putString("taskname", txtTaskName.getText().toString()
					.trim());
			bundle.putString("taskdesc", txtDesc.getText().toString().trim());
			if (latitude != null) {
				bundle.putString("latitude", latitude);
			}
			if (longitude != null) {
				bundle.putString("longitude", longitude);
			}
			if (taskid != null) {
				bundle.putString("taskid", taskid);
			}
			intent.putExtras(bundle);
			// The map activity is started from the worker thread; nothing is computed here beyond
			// building the intent.
			startActivity(intent);

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(getBaseContext(), "Loading canceled",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (dialog != null) {
				dialog.dismiss();
			}
			cancel(true);
		}
	}
}
