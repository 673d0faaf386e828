/*
 * Exercises the account flows against the local UserScriptServer: registration checks and
 * duplicate emails, sign-in checks and stored credentials, clearing them from settings, and the
 * count of tasks another user shares, both on the home screen and from PushNotificationService.
 * Each test builds screens with the AppTest helpers, drives them by typing and clicking, and
 * checks the latest toast, dialog, preference or alarm.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AccountTest extends AppTest {
	/**
	 * Fills all five registration fields and presses register; each call overwrites every field,
	 * so one activity can be reused across attempts.
	 */
	private static void form(Activity a, String first, String last, String email, String pass, String confirm) {
		type(a, R.id.txtFname, first);
		type(a, R.id.txtLname, last);
		type(a, R.id.txtEmail, email);
		type(a, R.id.txtPass, pass);
		type(a, R.id.txtConfirmPass, confirm);
		click(a, R.id.btnRegister);
	}

	@Test
	public void registerCreatesAnAccountOnce() {
		registration r = start(registration.class);
		// Each rejected form shows one toast and leaves the screen open, which lets the next
		// attempt reuse the same activity.
		form(r, "", "Lee", "ann@x.org", "pw", "pw");
		assertEquals("Please enter firstname", toast());
		form(r, "Ann", "Lee", "ann@x", "pw", "pw");
		assertEquals("Please enter valid email", toast());
		form(r, "Ann", "Lee", "ann@x.org", "pw", "pv");
		assertEquals("Password must be same", toast());
		form(r, "Ann", "Lee", "ann@x.org", "pw", "pw");
		assertEquals("Account created successfully", toast());
		// Only a successful registration closes the screen.
		assertTrue(r.isFinishing());

		// The same email with other names and password must still be refused by the server.
		r = start(registration.class);
		form(r, "Ann", "Other", "ann@x.org", "secret", "secret");
		assertEquals("Email id already exists", toast());
		form(r, "Bob", "Ray", "bob@x.org", "secret", "secret");
		assertEquals("Account created successfully", toast());

		// a server that cannot be reached is not an email that exists
		server.stop();
		r = start(registration.class);
		form(r, "Cy", "Day", "cy@x.org", "pw", "pw");
		assertEquals("Request unsuccessfull", toast());
		// A failed request keeps the screen open so the user can retry.
		assertFalse(r.isFinishing());
	}

	@Test
	public void signInSavesTheLoginAndSettingsClearIt() throws Exception {
		account("Ann", "Lee", "ann@x.org");
		signin in = start(signin.class);
		// An address without "@" is refused before any request is made.
		type(in, R.id.txtUname, "annx.org");
		type(in, R.id.txtPassword, "pw");
		click(in, R.id.imgbtnSave);
		assertEquals("Enter valid email", toast());
		type(in, R.id.txtUname, "ann@x.org");
		type(in, R.id.txtPassword, "wrong");
		click(in, R.id.imgbtnSave);
		assertEquals("Invalid login details", toast());
		// A wrong password stores nothing, so the saved user name stays null.
		assertNull(new datetimefunction(app()).getUserInfo()[0]);
		// Port 1 on the loopback address refuses connections, giving the request-failure toast;
		// the server's URL is restored before the next attempt.
		System.setProperty("taskaid.url", "http://127.0.0.1:1/userscript.php");
		click(in, R.id.imgbtnSave);
		assertEquals("Request unsuccessfull", toast());
		System.setProperty("taskaid.url", server.url());
		type(in, R.id.txtPassword, "pw");
		click(in, R.id.imgbtnSave);
		assertEquals("Login details are saved..", toast());
		assertTrue(in.isFinishing());
		// A successful sign-in stores email and password in that order and arms an alarm for
		// PushNotificationService.
		assertEquals("[ann@x.org, pw]", java.util.Arrays.toString(new datetimefunction(app()).getUserInfo()));
		assertTrue(alarms().toString().contains("PushNotificationService"));

		settings s = start(settings.class);
		((ListView) s.findViewById(R.id.lstHelp)).getChildAt(1).performClick();
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(new datetimefunction(app()).getUserInfo()[0]);
	}

	@Test
	public void newSharedTaskCountOnHomeAndFromThePoller() throws Exception {
		String ann = account("Ann", "Lee", "ann@x.org");
		account("Bob", "Ray", "bob@x.org");
		homepage home = start(homepage.class);
		click(home, R.id.btnSyncLeft);
		// With no stored credentials, the sync button asks to sign in, and accepting opens signin.
		assertEquals("You are not logged in. Do you want to login...?", shadowOf(dialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(signin.class.getName(), next(home).getComponent().getClassName());

		// Writes credentials straight into preferences instead of using the sign-in screen.
		login("ann@x.org", "pw");
		// Bob shares two time-based tasks with Ann through the server, as another phone would.
		for (String title : new String[] { "Milk", "Parcel" })
			post("doAction", "ASSIGNREMINDER", "username", "bob@x.org", "password", "pw", "toUserId", ann, "reminderType", "TB",
					"reminderTitle", title, "reminderDate", "05/01/2031-15:07", "repeat", "NO");
		click(home, R.id.btnSyncLeft);
		// The right-hand sync button shows how many shared tasks are new, here 2.
		assertEquals("2", ((TextView) home.findViewById(R.id.btnSyncRight)).getText().toString());

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// A poll while the count is still the 2 already seen raises no notification.
		Robolectric.buildService(PushNotificationService.class).create().startCommand(0, 1);
		assertEquals(0, shadowOf(nm).size());
		post("doAction", "ASSIGNREMINDER", "username", "bob@x.org", "password", "pw", "toUserId", ann, "reminderType", "LB",
				"reminderTitle", "Bank", "latitude", "12.9", "longitude", "77.5", "reminderRadius", "300", "reminderAddress", "MG Road");
		// the service asks for the count off the main thread: nothing is asked before that work runs
		List<Runnable> background = new ArrayList<Runnable>();
		// Background work is now queued in a list instead of run, so the stored count can be
		// checked before the server is asked.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Robolectric.buildService(PushNotificationService.class).create().startCommand(0, 1);
		// Still 2, because the third shared task is only counted once the queued request runs.
		assertEquals(2, app().getSharedPreferences("FIRST_TIME", 0).getInt("newTasks", 0));
		background.get(0).run();
		idle();
		// Once the queued request runs and its result is delivered on the main looper, a single
		// notification reports 3 and opens synchronize.
		assertEquals("You have 3 new task", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		assertEquals(synchronize.class.getName(), shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
