/*
 * Each time this receiver gets a broadcast, it shows a toast, logs a line and saves the current
 * time in milliseconds as "shutdownTime" in the private "FIRST_TIME" preferences.
 */
package com.quarotia.Taskaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

public class MyShutDownReceiver extends BroadcastReceiver {
	private String TAG="MyShutDownReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "Shuting down...",Toast.LENGTH_LONG).show();
		Log.d(TAG,"Shuting down...");
		
		SharedPreferences prefrence=context.getSharedPreferences("FIRST_TIME", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefrence.edit();
		Calendar cal=Calendar.getInstance();
		long datetime=cal.getTimeInMillis();
		edit.putLong("shutdownTime", datetime);
		// commit() writes synchronously, so the time is on disk before onReceive returns.
		edit.commit();
	}

}
