/*
 * On boot, this receiver calls the datetimefunction helper's createTablesIfNotExists and starts
 * gpsService unless "locationService" is false. It then calls updatePendingIntents and
 * startSyncNotificationService. If a "shutdownTime" was saved, it passes that time and the current
 * time to notifymissedNotification.
 */
package com.quarotia.Taskaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class MyStartupIntentReceiver extends BroadcastReceiver
{
@Override
public void onReceive(Context context, Intent receivedIntent){
	
	datetimefunction helper=new datetimefunction(context);
	helper.createTablesIfNotExists();
	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	// A missing key counts as true.
	boolean isService=pref.getBoolean("locationService", true);
	
	if(isService){
		SharedPreferences.Editor editor = pref.edit();
    	// Writing true back stores that default explicitly the first time it is used.
    	editor.putBoolean("locationService", true);
    	editor.commit();
		Intent intent=new Intent(context, gpsService.class);
	    context.startService(intent);
	}
	
	helper.updatePendingIntents();
	
	helper.startSyncNotificationService();

	SharedPreferences prefrence=context.getSharedPreferences("FIRST_TIME", Context.MODE_PRIVATE);
	if(prefrence.contains("shutdownTime")){
		Calendar cal=Calendar.getInstance();
		long datetime=cal.getTimeInMillis();
		// The fallback never applies because contains() was checked, so the span always runs from
		// the saved shutdown to now.
		long shutDownTime=prefrence.getLong("shutdownTime", datetime);
			helper.notifymissedNotification(shutDownTime,datetime);
			// used once, so a later boot with no new shutdown time reports nothing again
			prefrence.edit().remove("shutdownTime").commit();
	}
}
}
