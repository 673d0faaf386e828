package com.quarotia.Taskaid;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.List;

//This class check location based reminder in sqlite database and if available then fire reminder
public class gpsService extends Service implements LocationListener{
	
	/**
	 * Chosen ringtone URI; only set and read when the "sound" preference is on.
	 */
	private String soundUri;
	
	//function to bind service
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	//called when service starting at first time
	@Override
	public void onCreate(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		//get location manager from system service
		LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
		// Network is preferred over GPS. When neither is enabled, no updates are requested, so no
		// reminder fires until a provider is enabled.
		String provider = null;
		
		//check network and gps provider currently available
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			provider = LocationManager.NETWORK_PROVIDER;
		else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			provider = LocationManager.GPS_PROVIDER;
		else
			Toast.makeText(gpsService.this, "Provider Not available", Toast.LENGTH_LONG).show();
		
		// The "time" preference is the minimum interval in milliseconds, stored as text (default
		// 30000, i.e. 30 s). A non-numeric value makes Long.parseLong throw. 100 is the minimum
		// movement in metres. The last known location may be null, which onLocationChanged
		// ignores.
		if (provider != null){
			//get peferebce minimun time from account setting
			String minTime = pref.getString("time", "30000");
			
			//request for provider to update location after specific distance or time
			lm.requestLocationUpdates(provider, Long.parseLong(minTime), 100, gpsService.this);
			
			//get last know location 
			Location location = lm.getLastKnownLocation(provider);
			
			//check reminders for the last known location
			onLocationChanged(location);
		}
	}
	
	@Override
	public void onStart(Intent intent, int startid){
		//when we create object for any service then onstart() method for service called so we can do some initialize task 
		//in this method
	}

	/**
	 * Unregisters this listener so no location updates reach the service after it is destroyed.
	 */
	@Override
	public void onDestroy(){
		//when system want to destroy any service then on onDestroy method called so before destroy service 
		//we have to unregister provider
		LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
		
		//remove location updates for services
		if (lm != null)
			lm.removeUpdates(gpsService.this);
	}

	//called when provider disabled by the user (GPS not available)
	@Override
	public void onProviderDisabled(String providerName) {
		// Same provider choice and interval as onCreate, re-run so updates continue from whichever
		// provider is still enabled.
		LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
		String provider = null;
		
		//check network and gps provider currently available
		if (lm != null){
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				provider = LocationManager.NETWORK_PROVIDER;
			else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
				provider = LocationManager.GPS_PROVIDER;
			else
				Toast.makeText(gpsService.this, "Provider Not available", Toast.LENGTH_LONG).show();
			
			if (provider != null){
			//get peferebce minimun time from account setting
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			String minTime = pref.getString("time", "30000");
			
			//request for provider to update location after specific distance or time
			lm.requestLocationUpdates(provider, Long.parseLong(minTime), 100, gpsService.this);
			}
		}
	}
	
	//called when provider enabled by user
	@Override
	public void onProviderEnabled(String providername){
		// Re-runs the provider choice so that network is preferred again once it is enabled.
		LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
		String provider = null;
		
		//check network and gps provider currently available
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			provider = LocationManager.NETWORK_PROVIDER;
		else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			provider = LocationManager.GPS_PROVIDER;
		else
			Toast.makeText(gpsService.this, "Provider Not available", Toast.LENGTH_LONG).show();
		
		if (provider != null){
		//get peferebce minimun time from account setting
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String minTime = pref.getString("time", "30000");
		
		//request for provider to update location after specific distance or time
		lm.requestLocationUpdates(provider, Long.parseLong(minTime), 100, gpsService.this);
		}
	}
	
	//called when provider change status 
	@Override
	public void onStatusChanged(String providername, int status, Bundle s) {
	}
	
	public boolean isDone(String taskid){
		//open / create database
		SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		//retrive all category of location based tasks
		Cursor curCategory = db.query("todolist", new String[]{"todoid"}, "refid = ? AND remindertype = ? AND categorytype = ?", new String[]{taskid,"L","C"}, null, null, null);
		
		if (curCategory != null && curCategory.moveToFirst()){
			//traverse each category of specific task
			while(!curCategory.isAfterLast()){
				//retrive items of specific category from database
				Cursor curItem = db.query("todolist", new String[]{"todoid","status"}, "refid = ? AND remindertype = ? AND categorytype = ?", new String[]{curCategory.getString(curCategory.getColumnIndex("todoid")),"L","I"}, null, null, null);
				
				if (curItem != null && curItem.moveToFirst()){
					//traverse each item of specific category and check items are finished or not
					while(!curItem.isAfterLast()){
						//check status of specific item
						if (curItem.getString(curItem.getColumnIndex("status")).equalsIgnoreCase("U")){	//if status is unfinished then close database
							curItem.close();
							curCategory.close();
							db.close();	//close database
							return false;										//return false
						}
						curItem.moveToNext();											//move to next item
					}
				}else{ //if current category having no any items than close database and return false because Items are necessary with category 
					curItem.close();
					curCategory.close();
					db.close();
					return false;
				}
				curItem.close();
				curCategory.moveToNext(); //move to Next Category
			}
			curCategory.close();
			db.close();
			return true;
	}else{ //if task has no category than close database and return false 
		curCategory.close();
		db.close();
		return false;
	}
	}
	
	//function to check whether location based reminder available or not by passing Location as an argument
	public void checkLocationReminder(Location location){
		// Any exception ends the whole pass for all tasks; it is only printed.
		try{
			//create instance of datetimefunction class to change sequence
			datetimefunction helper = new datetimefunction(this);
			
			double taskLatitude;
			double taskLongitude;
			float radius;
			String isInReminderRegion;
			
			//create new Location
			Location regionLocation;
			Float distance;
			
			//open / create database
			SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			
			//uncompleted location based reminder from location based list
			Cursor curLocationBased = db.query("locationbasedlist", null, "status = ? AND fromweb = ?", new String[]{"E","N"}, null, null, null);
			
			//if data is fetched in curLocation properly
			if(curLocationBased != null && curLocationBased.moveToFirst()){
				curLocationBased.moveToFirst();
				
				//traverse all uncompleted location base task from location based task list
				while(!curLocationBased.isAfterLast()){
					taskLatitude = curLocationBased.getDouble(curLocationBased.getColumnIndex("latitude"));							//store task latitude in temporary variable
					taskLongitude = curLocationBased.getDouble(curLocationBased.getColumnIndex("longitude"));							//store task longitude in temporary variable
					// The accuracy column is the radius in metres, compared directly with
					// distanceTo, which also returns metres.
					radius = curLocationBased.getFloat(curLocationBased.getColumnIndex("accuracy"));	//store accuracy of current task in temporary variable
					isInReminderRegion = curLocationBased.getString(curLocationBased.getColumnIndex("reminderflag"));					//get reminder generate flag of current task
					
					//create new location and set task latitude and logitude
					regionLocation = new Location("loc1");
					regionLocation.setLatitude(taskLatitude);
					regionLocation.setLongitude(taskLongitude);
					
					//calculate distance between task location and current location
					distance = Math.abs(regionLocation.distanceTo(location));
					
					
					/*-- condition targeted hit that current location in nearby region and reminder is not generated and all category with its item are not completed --*/
					if ((isInReminderRegion.equalsIgnoreCase("F") && radius >= distance) && !isDone(curLocationBased.getString(curLocationBased.getColumnIndex("taskid"))) || radius < distance && isInReminderRegion.equalsIgnoreCase("T")){
						//create intent to launch specific task when user click on notification
						Intent intent1 = new Intent(this,addTodo.class);
						
						//put common field to pass to add task activity
						Bundle bundle1 = new Bundle();
						// The task id is passed to addTodo as a string under "taskid".
						bundle1.putString("taskid", String.valueOf(curLocationBased.getInt(curLocationBased.getColumnIndex("taskid"))));
						bundle1.putString("ReminderType", "LocationBased");
						// The negated task id is both the PendingIntent request code and the
						// notification id. Extras alone do not make PendingIntents distinct, so
						// the request code keeps one per task, and a later alert for the same task
						// replaces its notification.
						intent1.putExtras(bundle1);	//add bundle with intent object to pass to another activity
						
						//pending intent respects outside(other application) to do some task on behalf of our application
						PendingIntent pendingintent = PendingIntent.getActivity(this,-curLocationBased.getInt(curLocationBased.getColumnIndex("taskid")), intent1,PendingIntent.FLAG_ONE_SHOT);
						//-curLocationbased.getInt(curLocationbased.getColumnIndex("taskid")) it is used for differenciate tasks in notification manager.

						//notification manager get object of notification manager to provide notification in phone.
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						
						//notification class get instance of notification to supply all the information to notification manager. 
						Notification notification = new Notification(R.drawable.notification, "You have Reminder", System.currentTimeMillis());
						// Alert only once when an existing notification is updated, and dismiss it
						// when tapped.
						notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
						boolean isSound = pref.getBoolean("sound", true);
						//if label sound is true set ringtone of notification to user default ringtone
						if (isSound){
							// Falls back to the system default notification sound when no
							// "Ringtone" is stored.
							soundUri = pref.getString("Ringtone", String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));
						}
						boolean isVibrate = pref.getBoolean("Vibrate", true); //set true when vibrate allow to vibrate phone
						
						//set default sound if set sound to default
						if(isSound){
							notification.sound = Uri.parse(soundUri);
						}
						
						//if label vibrate is set vibrate phone
						if (isVibrate){
							//get object of vibrator to vibrate phone
							Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
							
							//vibrate pattern: delay, vibrate, pause, vibrate
							long[] pattern = {0,1000,200,1000};
							// -1 plays the pattern once without repeating.
							vibrator.vibrate(pattern, -1);
						}
						
						//Set notification message and pending Intent
						notification.setLatestEventInfo(getApplicationContext(), helper.str_revescape_sequence(curLocationBased.getString(curLocationBased.getColumnIndex("taskname"))), helper.str_revescape_sequence(curLocationBased.getString(curLocationBased.getColumnIndex("desc"))), pendingintent);
						
						//notify function generate notification manager.
						notificationManager.notify(-curLocationBased.getInt(curLocationBased.getColumnIndex("taskid")), notification);
						// Toggling the flag means the next alert for this task comes only after
						// crossing the radius the other way.
						ContentValues cv = new ContentValues();
						
						//toggle reminder flag of current task
						if (isInReminderRegion.equalsIgnoreCase("F"))
							cv.put("reminderflag", "T");
						else
							cv.put("reminderflag", "F");
						
						//update flag in sqlite database
						db.update("locationbasedlist", cv, "taskid = ?", new String[]{String.valueOf(curLocationBased.getInt(curLocationBased.getColumnIndex("taskid")))});
				 }
					//if notification generated then reminderFlag reset to false and user not in task region
					else if (radius < distance){
						// Reached outside the radius with the flag not "T". The flag is written as
						// "F" so the next entry alerts again.
						ContentValues cv = new ContentValues();
						cv.put("reminderflag", "F");
						db.update("locationbasedlist", cv, "taskid = ?", new String[]{String.valueOf(curLocationBased.getInt(curLocationBased.getColumnIndex("taskid")))});
					}
					curLocationBased.moveToNext();	//jump to next task location
				}
			}
			
			//close cursor and database
			curLocationBased.close();
			db.close();
		}catch(Exception e){
			System.out.println("Error : " + e.toString());
		}
	}
	
	//called when location changes; checks reminders if this service is running
	@Override
	public void onLocationChanged(Location location) {
		// Null comes from onCreate when there is no last known location; it is ignored.
		if (location != null){
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			
			//get a list of services running in the system.
		    List<ActivityManager.RunningServiceInfo> services = 
		    		activityManager.getRunningServices(Integer.MAX_VALUE);
		 
		    if (services.size() > 0){
		    	boolean isServiceFound = false;
		    
                for (int i = 0; i < services.size(); i++) {
                    ActivityManager.RunningServiceInfo getServiceInfo = services.get(i);
                    ComponentName serviceName = getServiceInfo.service;
                
                    // Reminders are checked only while a running service has exactly this class
                    // name, so renaming or moving the class stops them unless this string changes
                    // too.
                    if (serviceName.getClassName().equals("com.quarotia.Taskaid.gpsService")) 
                    {
                    	isServiceFound = true;
                        break;
                    }               
                }
                if(isServiceFound){
                	//check location based reminder in database
                	checkLocationReminder(location);
                }
		    }
		}
	}
}
