/*
 * A started service that turns one reminder start into a status-bar notification and then stops.
 * onStart reads the sound, ringtone and vibrate preferences and the "taskid" and "ReminderType"
 * extras, and for a "Timebased" type looks up the local row of "timebasedlist" with status 'E'.
 * When that row exists it vibrates if enabled and posts a notification titled with the task name
 * and description, which opens addTodo for that task. The service stops itself after every start,
 * whether or not anything was shown.
 */
package com.quarotia.Taskaid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public class notificationService extends Service {

	private String taskid;
	private String reminderType;
	private boolean isSound;
	private String soundUri;
	private boolean isVibrate;

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		datetimefunction helper = new datetimefunction(this);
		Bundle bundle = intent.getExtras();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		/*
		 * Check if sound is ON or OFF and then get Sound
		 */
		isSound = pref.getBoolean("sound", true);
		if (isSound) {
			// Without a stored ringtone, the default notification sound's URI is kept as a string
			// and parsed again when the notification is built.
			soundUri = pref.getString("Ringtone", String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));
		}
		/*
		 * Check if Vibrate is ON or OFF
		 */
		isVibrate = pref.getBoolean("Vibrate", true);

		// The fields are overwritten only when a key is present; both must be non-null for
		// anything to be shown.
		if (bundle != null) {
			if (bundle.containsKey("taskid"))
				taskid = bundle.getString("taskid");
			if (bundle.containsKey("ReminderType"))
				reminderType = bundle.getString("ReminderType");
		}

		if (taskid != null && reminderType != null) {
			if (reminderType.equalsIgnoreCase("Timebased")) {

				SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

				// Open Local Table

				Cursor curTask = db.query("timebasedlist", new String[] { "taskname", "desc" }, "taskid = ? AND fromweb = ? AND status = ?", new String[] { taskid, "N", "E" }, null, null, null);
				if (curTask != null && curTask.moveToFirst()) {
					curTask.moveToFirst();

					Intent intent1 = new Intent(this, addTodo.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("taskid", taskid);
					bundle1.putString("ReminderType", reminderType);
					intent1.putExtras(bundle1);
					// The numeric task id is the request code, so each task gets its own
					// PendingIntent; a non-numeric id makes parseInt throw. FLAG_ONE_SHOT lets it
					// fire only once.
					PendingIntent pendingintent = PendingIntent.getActivity(this, Integer.parseInt(taskid), intent1, PendingIntent.FLAG_ONE_SHOT);
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					Notification notification = new Notification(R.drawable.notification, "You have Reminder", System.currentTimeMillis());
					notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					if (isSound) {
						notification.sound = Uri.parse(soundUri);
					}

					if (isVibrate) {
						Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						// Waits 0 ms, vibrates 1000 ms, pauses 200 ms, vibrates 1000 ms; -1 plays
						// the pattern once without repeating.
						long[] pattern = { 0, 1000, 200, 1000 };
						vibe.vibrate(pattern, -1);
					}
					notification.setLatestEventInfo(getApplicationContext(), helper.str_revescape_sequence(curTask.getString(curTask.getColumnIndex("taskname"))),
							helper.str_revescape_sequence(curTask.getString(curTask.getColumnIndex("desc"))), pendingintent);
					// The task id is also the notification id, so a later reminder for the same
					// task replaces the earlier notification.
					notificationManager.notify(Integer.parseInt(taskid), notification);
				}
				curTask.close();
				db.close();
			}
		}
		// Reached on every path, including unknown types and missing rows.
		this.stopSelf();
	}
}
