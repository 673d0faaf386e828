/*
 * Lets the user create or edit a location-based reminder task, storing the name, description, map
 * location and radius as a row of the locationbasedlist table in taskaid.db. Coordinates, address,
 * radius, task name and id come from saved state or from the intent extras this activity is
 * started with, and LoadMap hands the current form to the map screen and closes this one. Saving
 * goes through checkValidation, then insertTask or updatetask depending on whether taskid is set,
 * and then showGpsServiceStatus decides where to navigate. The to-do button, the time-based button
 * and the back key also read taskid to choose between a first insert, an update or a call to
 * helper.deleteTask.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

	/**
	 * Handles every click in one onClick that compares the view against the button fields, so each
	 * button must be looked up and given this listener in onCreate before clicks arrive.
	 */
	public class addLocationbasedTask extends Activity implements View.OnClickListener {

		private EditText txtTaskName;
		private EditText txtDesc;

		private ImageButton btnLocation;
		private ImageButton btnRadius;
		private ImageButton btnSetReminder;
		private Button btnAddTodolist;
		private ImageButton btnTimeBased;

		private TextView tvLocation;
		private TextView tvRadius;

		/**
		 * Kept as strings exactly as received from saved state or intent extras; both must be
		 * non-null for checkValidation to pass, and LoadMap forwards them only when both are set.
		 */
		private String latitude;
		private String longitude;
		/**
		 * Feeds only the label; what is saved to outState and written to the table is the label
		 * text, not this field.
		 */
		private String address;
		/**
		 * Null or empty means no row exists yet; insertTask fills it with the new row id, and the
		 * save, to-do, time-based and back handling all branch on it.
		 */
		private String taskid;
		/**
		 * Only copied between saved state, intent extras and outState; no other code here reads
		 * it.
		 */
		private String fromWitchClass;

		/**
		 * Reopened by each insertTask and updatetask call and closed before they return, so no
		 * connection stays open between calls.
		 */
		private SQLiteDatabase db;
		
		/**
		 * Created with this activity as its argument; supplies the escaping applied to text before
		 * it is written, the error dialog and the task deletion.
		 */
		datetimefunction helper = new datetimefunction(this);
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.addlocationbased);

			btnLocation = (ImageButton)findViewById(R.id.imgbtnLocation);
			btnRadius = (ImageButton)findViewById(R.id.imgbtnRadius);
			btnSetReminder = (ImageButton)findViewById(R.id.imgbtnSetReminder);
			btnAddTodolist = (Button)findViewById(R.id.btnTodoList);
			btnTimeBased = (ImageButton)findViewById(R.id.imgbtnTimeBased);

			tvLocation = (TextView)findViewById(R.id.tvLocation);
			tvRadius = (TextView)findViewById(R.id.tvRadius);

			txtTaskName = (EditText)findViewById(R.id.txtTaskName);
			txtDesc = (EditText)findViewById(R.id.txtDesc);

			btnLocation.setOnClickListener(this);
			btnRadius.setOnClickListener(this);
			btnSetReminder.setOnClickListener(this);
			btnAddTodolist.setOnClickListener(this);
			btnTimeBased.setOnClickListener(this);
			// The default radius of 500 is set before restoring, so a saved or passed radius
			// replaces it.
			tvRadius.setText("500");
			
			try {
				// Saved state is read first. The intent extras are consulted only if it left
				// either coordinate null, and then any extra that is present overwrites the
				// restored value too, such as the task name.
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
						txtTaskName.setText(savedInstanceState.getString("taskname"));
					}
					if (savedInstanceState.containsKey("taskdesc")) {
						txtDesc.setText(savedInstanceState.getString("taskdesc"));
					}
					if (savedInstanceState.containsKey("taskid")) {
						taskid = savedInstanceState.getString("taskid");
					}
					
					if (savedInstanceState.containsKey("from")) {
						fromWitchClass = savedInstanceState.getString("from");
					}
				}
				if(latitude == null || longitude == null){
					android.os.Bundle bundle = getIntent().getExtras();
					if(bundle != null){
						if(bundle.containsKey("latitude")){
							latitude = bundle.getString("latitude");
						}
						if(bundle.containsKey("longitude")){
							longitude = bundle.getString("longitude");
						}
						if(bundle.containsKey("address")){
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
						if (bundle.containsKey("taskid")) {
							taskid = bundle.getString("taskid");
						}
						if (bundle.containsKey("from")) {
							fromWitchClass = bundle.getString("from");
						
						}
					}
				}
			} 
			catch (Exception e) {
				// An exception while reading the bundles is only printed, leaving the form with
				// whatever had been applied before it.
				e.printStackTrace();
			}
			((LinearLayout) findViewById(R.id.layNextPrevDeleteButtons)).setVisibility(View.GONE);
		}

		/**
		 * Returns true only when the trimmed task name is non-empty and both coordinates are set;
		 * the name is checked first, so a blank name with no location shows just the name message.
		 */
		private boolean checkValidation()
		{
			boolean isValid = false;
			
			if(txtTaskName.getText().toString().trim().equalsIgnoreCase(""))
			{
				Toast.makeText(getBaseContext(),"Please enter taskname",2000).show();
			}
			else if(latitude == null || longitude == null)
			{
				Toast.makeText(getBaseContext(), "Please set the reminder location", 2000).show();
			}
			else
			{
				isValid = true;
			}
			return isValid;
		}
		
		/**
		 * Inserts a new row from the form and keeps the returned row id as taskid;
		 * SQLiteDatabase.insert returns -1 on failure, which then becomes the string "-1".
		 * Coordinates are written only when both are set, so a row created by the to-do button
		 * before a location is chosen has none.
		 */
		private void insertTask()
		{
			db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);
			ContentValues cv = new ContentValues();
			
			cv.put("taskname",helper.str_escape_sequence(txtTaskName.getText().toString().trim()));
			if(latitude != null && longitude != null){
				cv.put("latitude",latitude);
				cv.put("longitude",longitude);
			}	
			cv.put("desc",helper.str_escape_sequence(txtDesc.getText().toString().trim()));
			// The radius label text goes into the accuracy column as it stands, without parsing.
			cv.put("accuracy", tvRadius.getText().toString());
			cv.put("address",helper.str_escape_sequence(tvLocation.getText().toString().trim()));
			
			long id = db.insert("locationbasedlist", null, cv);
			taskid = String.valueOf(id);
			
			db.close();
		}
		
		/**
		 * Overwrites every form column of the row whose taskid matches. Every caller reaches it
		 * only after checkValidation passed, so the coordinates are non-null here.
		 */
		private void updatetask()
		{
			db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);
			ContentValues cv = new ContentValues();
			
			cv.put("taskname",helper.str_escape_sequence(txtTaskName.getText().toString().trim()));
			cv.put("latitude",latitude);
			cv.put("longitude",longitude);
			cv.put("desc",helper.str_escape_sequence(txtDesc.getText().toString().trim()));
			cv.put("accuracy", tvRadius.getText().toString());
			cv.put("address",helper.str_escape_sequence(tvLocation.getText().toString().trim()));
			
			db.update("locationbasedlist", cv, "taskid = ?",new String[] {taskid});
			
			db.close();
		}
		
		/**
		 * Looks for gpsService among the running services by exact class name. If it is absent, a
		 * dialog lets the user start it or decline, and either answer stores the choice under the
		 * locationService preference before navigating.
		 */
		private void showGpsServiceStatus()
		{
			boolean flag = true;
			ActivityManager manager =  (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> servicelist = manager.getRunningServices(Integer.MAX_VALUE);
			if(servicelist.size() > 0)
			{
				for (int i = 0; i < servicelist.size(); i++) {
					ActivityManager.RunningServiceInfo info = servicelist.get(i);
					ComponentName serviceName = info.service;
					if(serviceName.getClassName().equals("com.quarotia.Taskaid.gpsService"))
					{
						flag = false;
						break;
					}
				}
			}
			if(flag)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Location service is not running.\nCilck on Start to start else click on No Button\nIf you click on Cancel you will not get notification.")
				.setPositiveButton("Start", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(addLocationbasedTask.this);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("locationService",true);
						editor.commit();
						startService(new Intent(addLocationbasedTask.this,gpsService.class));
						Toast.makeText(addLocationbasedTask.this, "Gps Service is Started", Toast.LENGTH_LONG).show();
						// Navigation depends on the static activityHistory.lastActivity. When it
						// is null this activity just finishes; a locationBased entry is cleared
						// and this activity finishes; a timebasedTask entry is finished and
						// replaced by a new locationBased screen. For any other recorded class
						// none of the branches runs and this activity stays open.
						if(activityHistory.lastActivity == null)
						{
							finish();
						}
						else if(activityHistory.lastActivity.getComponentName().getClassName().equals(locationBased.class.getName()))
						{
							activityHistory.lastActivity = null;
							finish();
						}
						else if(activityHistory.lastActivity.getComponentName().getClassName().equals(timebasedTask.class.getName()))
						{
							activityHistory.lastActivity.finish();
							activityHistory.lastActivity = null;
							startActivity(new Intent(addLocationbasedTask.this,com.quarotia.Taskaid.locationBased.class));
							finish();
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(addLocationbasedTask.this);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("locationService",false);
						editor.commit();
						if(activityHistory.lastActivity == null)
						{
							finish();
						}
						else if(activityHistory.lastActivity.getComponentName().getClassName().equals(locationBased.class.getName()))
						{
							activityHistory.lastActivity = null;
							finish();
						}
						else if(activityHistory.lastActivity.getComponentName().getClassName().equals(timebasedTask.class.getName()))
						{
							activityHistory.lastActivity.finish();
							activityHistory.lastActivity = null;
							startActivity(new Intent(addLocationbasedTask.this,com.quarotia.Taskaid.locationBased.class));
							finish();
						}
					}
				});
				builder.show();
			}
			else
			{
				// With the service already running, a null history starts locationBased before
				// finishing, whereas the dialog branches above only finish.
				if(activityHistory.lastActivity == null)
				{
					startActivity(new Intent(this,com.quarotia.Taskaid.locationBased.class));
					finish();
				}
				else if(activityHistory.lastActivity.getComponentName().getClassName().equals(locationBased.class.getName()))
				{
					activityHistory.lastActivity = null;
					finish();
				}
				else if(activityHistory.lastActivity.getComponentName().getClassName().equals(timebasedTask.class.getName()))
				{
					activityHistory.lastActivity.finish();
					activityHistory.lastActivity = null;
					startActivity(new Intent(this,com.quarotia.Taskaid.locationBased.class));
					finish();
				}
			}
		}

		public void onClick(View v) {
			if(v == btnLocation){
				try {
					// The catch only covers errors raised while starting the task; an exception
					// thrown inside doInBackground happens on the worker thread and does not reach
					// it.
					new LoadMap().execute();
				} 
				catch (Exception e) {
					helper.showDialog("Error : "+e.getMessage());
				}
			}
			else if(v == btnRadius)
			{
				openRadiusDialog();
			}
			else if(v == btnSetReminder)
			{
				if(checkValidation())
				{
					// A non-empty taskid means a row already exists, for example one created by
					// the to-do button or passed in the extras, so it is updated rather than
					// inserted a second time.
					if(taskid != null && !taskid.equalsIgnoreCase(""))
					{
						updatetask();
					}
					else
					{
                        insertTask();
						
					}
					// Sets the static locationBased.LOCTASKTYPE to 0 before the service check
					// navigates away.
					locationBased.LOCTASKTYPE = 0;
					Toast.makeText(getBaseContext(),"Task added successfully",Toast.LENGTH_LONG).show();
					showGpsServiceStatus();
				}
			}
			else if(v == btnAddTodolist)
			{
				try {
					if(txtTaskName.getText().toString().trim().equalsIgnoreCase(""))
					{
						Toast.makeText(this,"Please enter taskname",2000).show();
					}
					else
					{
						// A row is needed so that its id can be handed to addTodo. An existing row
						// only gets its name updated here, written without
						// helper.str_escape_sequence, while its location and other columns keep
						// their stored values.
						if(taskid == null || taskid.equals("")){
							insertTask();
						} else {
							SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);
							ContentValues cv = new ContentValues();
							
							cv.put("taskname",txtTaskName.getText().toString().trim());
							db.update("locationbasedlist", cv, "taskid = ?",new String[] {taskid});
							
							db.close();
						}
						Intent intent = new Intent(getBaseContext(),addTodo.class);
						Bundle bundle = new Bundle();
						bundle.putString("taskid",taskid);
						bundle.putString("ReminderType","LocationBased");
						bundle.putString("mode","1");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} 
				catch (Exception e) 
				{
					Log.d("Error",e.getMessage());
				}
			}
			else if(v == btnTimeBased)
			{
				// Only a set taskid triggers the save prompt, since only then is there a row that
				// the No choice passes to helper.deleteTask.
				if(taskid != null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Task is not saved..Do you want to save it now...?");
					builder.setPositiveButton("Yes",new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
									// If validation fails, its toast is shown and the dialog
									// closes without leaving this screen.
									if(checkValidation())
									{
										updatetask();
									
									Intent intent = new Intent(addLocationbasedTask.this, addTimebasedTask.class);
									startActivity(intent);
									finish();
									}
								}
							});
					builder.setNegativeButton("No",new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
										helper.deleteTask(taskid, "L");
								
									Intent intent = new Intent(addLocationbasedTask.this, addTimebasedTask.class);
									startActivity(intent);
									finish();
								}
							});
					builder.show();
				}
				else
				{
					Intent intent = new Intent(this, addTimebasedTask.class);
					startActivity(intent);
					finish();
				}
			}
		}

		/**
		 * Method for opening the radius select dialog box
		 */
		private void openRadiusDialog()
		{
			// Inflates the seek bar layout, seeds it from the radius label and copies the chosen
			// value back only when Done is pressed; Cancel leaves the label unchanged.
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.seekbarlayout, (ViewGroup) findViewById(R.id.linLaySeekbar));
			SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekbar);
			// The bar starts at the current radius less the 100 that the shown value adds. The label
			// must hold an integer, or parseInt throws NumberFormatException.
			seekBar.setProgress(Integer.parseInt(tvRadius.getText().toString().trim()) - 100);
			seekBar.incrementProgressBy(10);
			final TextView seekBarValue = (TextView) layout.findViewById(R.id.seekbarvalue);

			seekBarValue.setText(tvRadius.getText().toString().trim());
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Progress is floored to a multiple of 10 and shifted by 100, so the shown
					// radius is never below 100. For example, progress 437 becomes 430 and shows
					// 530.
					int p = ((progress / 10) * 10);
					seekBarValue.setText(String.valueOf(p + 100));
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Select Radius");
			builder.setCancelable(false);
			builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Copies the displayed text rather than the raw progress, so the label keeps
					// the rounded value that the next opening parses back.
					tvRadius.setText(seekBarValue.getText());
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setView(layout);
			builder.show();
		}

		@Override
		public void onBackPressed() {
			// The same rule as the time-based button applies. An existing row is either validated
			// and updated, or passed to helper.deleteTask; with no taskid the activity just
			// finishes.
			if(taskid != null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Task is not saved..Do you want to save it now...?");
				builder.setPositiveButton("Yes",new android.content.DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which) 
							{
								if(checkValidation()){
									updatetask();
									Toast.makeText(getBaseContext(),"Task is added successfully",Toast.LENGTH_LONG).show();
									finish();
								}
							}
						});
				builder.setNegativeButton("No",new android.content.DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,	int which) {
								helper.deleteTask(taskid, "L");
								finish();
							}
						});
				builder.show();
			
			}
			else
			{
				finish();
			}
		}
		
		/**
		 * Shows a cancelable progress dialog while it starts the map activity with the current
		 * form values. It then finishes this activity, so the bundle is the only copy of any
		 * unsaved input.
		 */
		private class LoadMap extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener
		{
			ProgressDialog progressDialog;
			
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(addLocationbasedTask.this);
				progressDialog.setTitle("Loading...");
				progressDialog.setMessage("please wait...");
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(this);
				progressDialog.show();
				super.onPreExecute();
			}
		
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Dismisses the dialog and finishes this activity once doInBackground has started
				// the map activity.
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				finish();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// With a location set, the coordinates are sent along with the form. Otherwise
				// only the radius, name, description, an optional taskid and mode A are sent, and
				// finish is also called directly here.
				if(latitude != null && longitude != null){
					Intent intent = new Intent(addLocationbasedTask.this, map.class);						
					Bundle bundle = new Bundle();
					bundle.putString("latitude",latitude);
					bundle.putString("longitude",longitude);
					bundle.putString("taskname",txtTaskName.getText().toString().trim());
					bundle.putString("taskdesc",txtDesc.getText().toString().trim());
					bundle.putString("mode","A");
					if(taskid != null)
					{
						bundle.putString("taskid",taskid);
					}						
					bundle.putString("radius", tvRadius.getText().toString().trim());
					intent.putExtras(bundle);
					startActivity(intent);

				}else{
					Intent intent = new Intent(addLocationbasedTask.this, map.class);
					
					Bundle bundle = new Bundle();
					bundle.putString("radius", tvRadius.getText().toString().trim());
					
					if(txtTaskName.getText() != null){
						bundle.putString("taskname",txtTaskName.getText().toString().trim());
					}
					if(txtDesc.getText() != null){
						bundle.putString("taskdesc",txtDesc.getText().toString().trim());
					}
					if(taskid != null){
						bundle.putString("taskid",taskid);
					}
					bundle.putString("mode","A");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				return null;
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				if(progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				Toast.makeText(getBaseContext(),"Loading canceled",Toast.LENGTH_SHORT).show();
			}

			/**
			 * Pressing back or touching outside the dialog cancels the task with interruption
			 * allowed; AsyncTask then calls onCancelled instead of onPostExecute, and onCancelled
			 * shows the toast.
			 */
			public void onCancel(DialogInterface dialog) {
				if(dialog != null)
				{
					dialog.dismiss();
				}
				this.cancel(true);
			}
		};
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			// The name and description are not written here; the address and radius are saved from
			// their label texts.
			outState.putString("latitude", latitude);
			outState.putString("longitude", longitude);
			outState.putString("address", tvLocation.getText().toString());
			outState.putString("radius", tvRadius.getText().toString());
			outState.putString("taskid", taskid);
			outState.putString("from", fromWitchClass);
			super.onSaveInstanceState(outState);
		}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			// Runs after onCreate and sets the same fields again from the bundle, so these values
			// replace anything onCreate took from the intent extras.
			latitude = savedInstanceState.getString("latitude");
			longitude = savedInstanceState.getString("longitude");
			tvLocation.setText(savedInstanceState.getString("address"));
			tvRadius.setText(savedInstanceState.getString("radius")); 
			taskid = savedInstanceState.getString("taskid");
			fromWitchClass = savedInstanceState.getString("from");
			super.onRestoreInstanceState(savedInstanceState);
		}
	}
