/*
 * Exercises the settings screens and what each choice changes. The main list's rows open each
 * sub-screen or clear the login. The notification screen cancels and re-arms the periodic poll and
 * keeps the sound and vibrate choices. The location screen stops and restarts gpsService. The
 * help, feedback and about screens open their pages and close. The poll is observed only through
 * whether its PendingIntent exists, so every check depends on request code 1 and the same service
 * intent.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class SettingsTest extends AppTest {
	/**
	 * Clicks a row by its index among the list's current child views, not its adapter position,
	 * then runs queued work.
	 */
	private static void row(Activity list, int position) {
		((ListView) list.findViewById(R.id.lstHelp)).getChildAt(position).performClick();
		idle();
	}

	/** Taps a preference, as its row in the settings screen does. */
	private static void tap(PreferenceActivity screen, String key) {
		// performClick with the preference screen runs the same listeners a real tap would. idle
		// then lets any dialog or posted work appear.
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		idle();
	}

	private static boolean pollArmed() {
		// FLAG_NO_CREATE yields null unless a matching PendingIntent already exists, so this
		// reports whether the poll is armed without arming it.
		return PendingIntent.getService(app(), 1, new Intent(app(), PushNotificationService.class), PendingIntent.FLAG_NO_CREATE) != null;
	}

	@Test
	public void settingsListOpensEachScreenAndClearsTheLogin() {
		login("ann@x.org", "pw");
		// A pending count of 4 is stored so that the logout can be seen resetting newTasks to 0.
		new datetimefunction(app()).updateNewSyncTaskInPreference(4);
		settings s = start(settings.class);
		// Rows 0, 2, 3 and 4 each open the class at the same index in screens. Row 1 is the logout
		// prompt, tested below.
		int[] rows = { 0, 2, 3, 4 };
		Class<?>[] screens = { signin.class, locationserviceSettings.class, manageuser.class, notificationSettings.class };
		for (int i = 0; i < rows.length; i++) {
			row(s, rows[i]);
			assertEquals(screens[i].getName(), next(s).getComponent().getClassName());
		}
		row(s, 1);
		// Cancelling leaves the stored user in place; only the positive answer clears it.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("ann@x.org", new datetimefunction(app()).getUserInfo()[0]);
		row(s, 1);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(new datetimefunction(app()).getUserInfo()[0]);
		assertEquals(0, app().getSharedPreferences("FIRST_TIME", 0).getInt("newTasks", -1));
	}

	@Test
	public void notificationSettingsStopAndRestartThePollAndKeepTheAlertChoices() {
		new datetimefunction(app()).startSyncNotificationService();
		new datetimefunction(app()).updateNewSyncTaskInPreference(4);
		notificationSettings n = start(notificationSettings.class);
		// The first tap turns the poll off and zeroes the new-task count; the second tap arms the
		// poll again.
		tap(n, "syncNotification");
		assertFalse(pollArmed());
		assertEquals(0, app().getSharedPreferences("FIRST_TIME", 0).getInt("newTasks", -1));
		tap(n, "syncNotification");
		assertTrue(pollArmed());
		new datetimefunction(app()).updateNewSyncTaskInPreference(0);
		// The poll is cancelled here so the test can show that opening the interval dialog does
		// not re-arm it; only choosing an interval does.
		PendingIntent.getService(app(), 1, new Intent(app(), PushNotificationService.class), 0).cancel();
		tap(n, "syncTime");
		assertFalse(pollArmed());
		shadowOf(dialog()).clickOnItem(3);
		idle();
		assertTrue(pollArmed());
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Item 3 schedules a repeating alarm of 3600000 ms, which is one hour.
		assertEquals(3600000, shadowOf(am).getScheduledAlarms().get(0).getIntervalMs());

		// After one tap each, both stored flags read false, so the notification posted below
		// carries no sound and starts no vibration.
		tap(n, "sound");
		tap(n, "Vibrate");
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("sound", true));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("Vibrate", true));
		String task = timeTask("Dentist", when(0, 2), "N");
		Robolectric.buildService(notificationService.class, new Intent().putExtra("taskid", task).putExtra("ReminderType", "Timebased"))
				.create().startCommand(0, 1);
		// The notification is posted under the task id, so the id string is parsed to look it up.
		Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(task));
		assertNull(shown.sound);
		assertFalse(shadowOf((android.os.Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void locationServiceSettingsStopAfterOkStartAndRestartTheGpsService() {
		locationserviceSettings l = start(locationserviceSettings.class);
		tap(l, "locationService");
		// The first tap only asks for confirmation; nothing is stopped before OK.
		assertNull(shadowOf(app()).getNextStoppedService());
		// Back does not dismiss the confirmation, which stays until it is answered.
		dialog().onBackPressed();
		assertTrue(dialog().isShowing());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(gpsService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		tap(l, "locationService");
		assertEquals(gpsService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		tap(l, "time");
		assertNull(shadowOf(app()).getNextStartedService());
		// Item 2 stores the interval 300000 as a string and restarts gpsService, stop before
		// start, so the new value takes effect.
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertEquals("300000", PreferenceManager.getDefaultSharedPreferences(app()).getString("time", null));
		assertEquals(gpsService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(gpsService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp") // a short screen, so that scrolling recycles the rows
	public void helpOpensEachTopicsPage() {
		// The short screen forces rows to be recycled. setSelection scrolls each topic into view,
		// and the row is found relative to the first visible position. Both the row and its button
		// must open a view intent ending in that topic's php page.
		helpMenu help = start(helpMenu.class);
		String[] pages = { "create_location_based_task", "create_time_based_task", "disable_task", "edit_location_based_task",
				"edit_time_based_task", "location_service_setting", "manage_users", "register-user", "share_task", "synchronization_task" };
		ListView topics = (ListView) help.findViewById(R.id.lstHelp);
		for (int i = 0; i < pages.length; i++) {
			topics.setSelection(i);
			idle();
			View row = topics.getChildAt(i - topics.getFirstVisiblePosition());
			for (View tapped : new View[] { row, row.findViewById(R.id.btn) }) {
				tapped.performClick();
				Intent page = next(help);
				assertEquals(Intent.ACTION_VIEW, page.getAction());
				assertTrue(page.getDataString(), page.getDataString().endsWith("/" + pages[i] + ".php"));
			}
		}
	}

	@Test
	public void feedbackSendsThroughTheMailChooserAndAboutOpensAndCloses() {
		mail m = start(mail.class);
		click(m, R.id.btnSend);
		// Sending with no address is refused with a toast and starts nothing.
		assertEquals("Please write sender Email Address", toast());
		type(m, R.id.txttoEmail, "ann@x.org");
		type(m, R.id.txtSubject, "Idea");
		type(m, R.id.txtbody, "Add colours");
		click(m, R.id.btnSend);
		Intent chooser = next(m);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail goes out through a chooser whose wrapped send intent carries the subject and
		// body.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Idea", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Add colours", send.getStringExtra(Intent.EXTRA_TEXT));
		click(m, R.id.btncancel);
		assertTrue(m.isFinishing());

		login("ann@x.org", "pw");
		start(homepage.class);
		synchronize sync = start(synchronize.class);
		menu(sync, "About Us");
		// The About Us menu item on the synchronize screen starts aboutus. That screen is built
		// from the same intent, and its back button must finish it.
		Activity about = Robolectric.buildActivity(aboutus.class, next(sync)).setup().get();
		click(about, R.id.btnBack);
		assertTrue(about.isFinishing());
	}
}
