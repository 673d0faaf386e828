/*
 * Preference screen built from R.xml.notification that reacts to the "syncNotification" checkbox
 * and to changes of "syncTime". Clicks on the checkbox go through onPreferenceTreeClick, which
 * reads the value just stored. True restarts the sync notification service through
 * datetimefunction. False zeroes the "newTasks" counter in the "FIRST_TIME" preferences and
 * cancels the PendingIntent aimed at PushNotificationService. A new "syncTime" reaches
 * onSharedPreferenceChanged through the listener registered in onCreate, which restarts the same
 * service.
 */
package com.quarotia.Taskaid;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

public class notificationSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.notification);
	        // Registering here is what lets a newly chosen "syncTime" reach
	        // onSharedPreferenceChanged below.
	        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}
		@Override
	public boolean onPreferenceTreeClick(
	PreferenceScreen preferenceScreen, Preference preference)
	{		
			CheckBoxPreference chkPrefSyncUpdate=(CheckBoxPreference)findPreference("syncNotification");
			if(preference.equals(chkPrefSyncUpdate))
			{
				
				// By the time the click arrives, the checkbox has already written its new state,
				// so this reads the value just chosen; true is only the default for a missing key.
				if(preference.getSharedPreferences().getBoolean("syncNotification", true))
				{
					//start service for get sync updates from web
					new datetimefunction(this).startSyncNotificationService();
					Toast.makeText(notificationSettings.this, "Synchronization get service activated", Toast.LENGTH_LONG).show();
				}else
				{
					//stop service for get sync updates from web
					//reset new sync task count
					 SharedPreferences preferences=getSharedPreferences("FIRST_TIME", MODE_PRIVATE);
					 SharedPreferences.Editor editor=preferences.edit();
					 editor.putInt("newTasks", 0);
					 editor.commit();
					
					Intent intent=new Intent(this,PushNotificationService.class);
					// getService hands back the matching PendingIntent only when the intent and
					// request code 1 equal those it was created with, so cancel() acts on that
					// one.
					PendingIntent pendingintent=PendingIntent.getService(this, 1,intent, 0);
					pendingintent.cancel();
					Toast.makeText(notificationSettings.this, "Synchronization get service stopped", Toast.LENGTH_LONG).show();
				}
			
			}
		// Calling super keeps the default click handling for every preference, this checkbox
		// included.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
		@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
			if("syncTime".equals(key))
			{
				//reset the time for get notification update, once the chosen time is stored
				new datetimefunction(this).startSyncNotificationService();
			}
	}
}
