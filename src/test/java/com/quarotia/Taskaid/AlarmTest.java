/*
 * Checks which time tasks reminderService arms alarms for, the notifications notificationService
 * raises when those alarms fire, and the handling of the shutdown and boot broadcasts.
 * reminderAlarms keeps only the alarms aimed at notificationService and reads their task ids in
 * scheduling order, so each expectation is an ordered list of ids.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AlarmTest extends AppTest {
	/**
	 * Alarms for other services, such as reminderService or PushNotificationService, are skipped.
	 */
	private static List<String> reminderAlarms() {
		List<String> ids = new ArrayList<String>();
		for (Intent i : alarms())
			if (i.getComponent().getClassName().equals(notificationService.class.getName()))
				ids.add(i.getStringExtra("taskid"));
		return ids;
	}

	@Test
	public void todaysEnabledLocalRemindersRaiseTheirNotification() {
		String dentist = timeTask("Dentist", when(0, 2), "N");
		// Three days back but two minutes ahead in the day; with repeat "D" it is still armed
		// today, as the expected list shows.
		String call = timeTask("Call Bob", when(-3, 2), "D");
		String off = timeTask("Disabled", when(0, 2), "N");
		// A row with status 'D', a row with fromweb 'Y' and tomorrow's task are all left out of
		// the alarms.
		sql("UPDATE timebasedlist SET status = 'D' WHERE taskid = ?", off);
		String shared = timeTask("Not accepted", when(0, 2), "N");
		sql("UPDATE timebasedlist SET fromweb = 'Y' WHERE taskid = ?", shared);
		timeTask("Tomorrow", when(1, 0), "N");
		String later = timeTask("Disabled once armed", when(0, 2), "N");

		Robolectric.buildService(reminderService.class).create();
		// The armed ids come in insertion order.
		assertEquals("[" + dentist + ", " + call + ", " + later + "]", reminderAlarms().toString());
		timebasedTask.TASKTYPE = 0;
		// The last task is disabled through the list popup after its alarm is armed, so firing
		// that alarm raises nothing and only two notifications appear.
		TimeListTest.popup(start(timebasedTask.class), later, 1);

		for (Intent alarm : alarms())
			if (alarm.getComponent().getClassName().equals(notificationService.class.getName()))
				Robolectric.buildService(notificationService.class, alarm).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(2, shown.size());
		assertEquals("Dentist", shadowOf(shown.get(0)).getContentTitle().toString());
		assertEquals("Dentist notes", shadowOf(shown.get(0)).getContentText().toString());
		// The second notification, for the repeated task, opens addTodo with that task's id.
		Intent open = shadowOf(shown.get(1).contentIntent).getSavedIntent();
		assertEquals(addTodo.class.getName(), open.getComponent().getClassName());
		assertEquals(call, open.getStringExtra("taskid"));
	}

	@Test
	public void shutdownIsRememberedAndBootRearmsAndRaisesMissedReminders() {
		long before = System.currentTimeMillis();
		// ACTION_SHUTDOWN stores the current time under shutdownTime in the FIRST_TIME
		// preferences.
		app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		idle();
		assertEquals("Shuting down...", toast());
		long stored = app().getSharedPreferences("FIRST_TIME", 0).getLong("shutdownTime", 0);
		assertTrue(stored >= before - 1000 && stored <= System.currentTimeMillis() + 1000);

		// the phone stays off for three hours
		app().getSharedPreferences("FIRST_TIME", 0).edit().putLong("shutdownTime", stored - 3 * 3600 * 1000).commit();
		// Tasks due 60 and 120 minutes ago fall inside the three hours off and get alarms at boot;
		// the one due 300 minutes ago predates the shutdown and tomorrow's gets no
		// notificationService alarm.
		String missed = timeTask("Missed", when(0, -60), "N");
		String alsoMissed = timeTask("Also missed", when(0, -120), "N");
		timeTask("Before the shutdown", when(0, -300), "N");
		timeTask("Still to come", when(1, 0), "N");
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		assertEquals("[" + missed + ", " + alsoMissed + "]", reminderAlarms().toString());
		String armed = alarms().toString();
		assertTrue(armed, armed.contains("reminderService") && armed.contains("PushNotificationService"));
		// With the locationService preference not yet set, boot also starts gpsService.
		assertEquals(gpsService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// Once locationService is false, boot starts no service at all.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("locationService", false).commit();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
