/*
 * Base for the Robolectric tests: each test gets a new UserScriptServer whose URL goes into the
 * taskaid.url system property, and AsyncTask work runs at once on the calling thread. Static
 * helpers start activities with string extras, click and type, read the latest toast or dialog,
 * inspect and seed the taskaid.db database, list scheduled alarms, and drive options and context
 * menus. Most helpers idle the main looper after acting, so posted results and dialogs are in
 * place when the caller checks them. Instance helpers post forms to the server and create accounts
 * on it.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import userscript.UserScriptServer;

/**
 * Runs the app under Robolectric with the web-service stand-in on 127.0.0.1, and reads back what
 * the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Started before and stopped after every test; a test may stop it early to make the server
	 * unreachable.
	 */
	protected UserScriptServer server;

	@Before
	public void startHost() throws Exception {
		server = UserScriptServer.start(0);
		// The app reads its server address from this property, so tests can repoint it mid-test.
		System.setProperty("taskaid.url", server.url());
		// background work runs at once; its result is posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopHost() {
		server.stop();
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		// Runs everything posted to the main looper, including AsyncTask results and work queued
		// by click handlers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * extras are name and value pairs; an odd count throws on the last name, because its value
	 * index is out of range.
	 */
	protected static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(app(), screen);
		Bundle bundle = new Bundle();
		for (int i = 0; i < extras.length; i += 2)
			bundle.putString(extras[i], extras[i + 1]);
		intent.putExtras(bundle);
		// setup drives the activity through create, start and resume before the looper is idled.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String toast() {
		// Returns the most recent toast, so a step that shows none leaves the previous text in
		// place.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		// Returns the latest dialog of any kind; the cast fails if that dialog is not an
		// AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static void answer(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	protected static Intent next(Activity a) {
		// Each call consumes one started intent, so repeated calls walk through the activities
		// started in order.
		return shadowOf(a).getNextStartedActivity();
	}

	protected static SQLiteDatabase db() {
		// Each caller closes its own handle after use.
		return app().openOrCreateDatabase("taskaid.db", Context.MODE_PRIVATE, null);
	}

	/** The rows of a query, each as its columns' text joined with "|". */
	protected static List<String> rows(String sql, String... args) {
		List<String> rows = new ArrayList<String>();
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				row.append(i > 0 ? "|" : "").append(c.getString(i));
			rows.add(row.toString());
		}
		c.close();
		db.close();
		return rows;
	}

	protected static void sql(String sql, Object... args) {
		SQLiteDatabase db = db();
		db.execSQL(sql, args);
		db.close();
	}

	/** A task date as the app stores it ("Mon-DD-YYYY hh:mm AM"), days and minutes from now. */
	protected static String when(int days, int minutes) {
		Calendar c = Calendar.getInstance();
		// Calendar handles rollover, so minutes that cross midnight also move the date.
		c.add(Calendar.DATE, days);
		c.add(Calendar.MINUTE, minutes);
		// Locale.US keeps English month names and AM/PM whatever the default locale; 21:15 prints
		// as 09:15 PM.
		return new SimpleDateFormat("MMM-dd-yyyy hh:mm a", Locale.US).format(c.getTime());
	}

	/** Adds a local time task and returns its id. */
	protected static String timeTask(String name, String datetime, String repeat) {
		// Tables are created first so the insert works on a fresh database; the new id is read
		// back as the largest taskid.
		new datetimefunction(app()).createTablesIfNotExists();
		sql("INSERT INTO timebasedlist (taskname, desc, datetime, repeat) VALUES (?, ?, ?, ?)", name, name + " notes", datetime, repeat);
		return rows("SELECT MAX(taskid) FROM timebasedlist").get(0);
	}

	/** Adds a local location task and returns its id. */
	protected static String locationTask(String name, double latitude, double longitude, int radius) {
		new datetimefunction(app()).createTablesIfNotExists();
		// The radius goes into the accuracy column, and the address is the name followed by "
		// Street".
		sql("INSERT INTO locationbasedlist (taskname, desc, latitude, longitude, accuracy, address) VALUES (?, ?, ?, ?, ?, ?)",
				name, name + " notes", latitude, longitude, radius, name + " Street");
		return rows("SELECT MAX(taskid) FROM locationbasedlist").get(0);
	}

	/** The intents behind the alarms now set. */
	protected static List<Intent> alarms() {
		List<Intent> out = new ArrayList<Intent>();
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			out.add(shadowOf(alarm.operation).getSavedIntent());
		return out;
	}

	/** Picks an options-menu item by its title, as a tap in the menu does. */
	protected static void menu(Activity a, String title) {
		RoboMenu menu = new RoboMenu(a);
		// The activity builds the menu itself and every item with a matching title is selected; an
		// unknown title selects nothing and does not fail.
		a.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(title))
				a.onOptionsItemSelected(menu.getItem(i));
		idle();
	}

	/** Long-presses a view and picks the context-menu item with this title. */
	protected static void contextMenu(View v, String title) {
		// The long press must be handled, or the assertion fails; the context menu then appears as
		// a list dialog whose items are matched by their text.
		assertTrue(v.performLongClick());
		idle();
		AlertDialog menu = dialog();
		android.widget.Adapter items = shadowOf(menu).getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i).toString().equals(title))
				shadowOf(menu).clickOnItem(i);
		idle();
	}

	/** Sends one form to the web-service stand-in, as another phone would, and returns its reply. */
	protected String post(String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			form.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "ISO-8859-1"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("ISO-8859-1"));
		// Reading the input stream completes the request; the reply is decoded as UTF-8.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Creates an account on the stand-in and returns its user id. */
	protected String account(String first, String last, String email) throws Exception {
		// The new user is sent as one semicolon-separated value with the password fixed to "pw",
		// which GETUSER then uses.
		post("doAction", "CREATEUSER", "newuser", first + ";" + last + ";" + email + ";pw;P05:30");
		String reply = post("doAction", "GETUSER", "username", email, "password", "pw", "email", email);
		// Keeps only the digits inside the userid element; a reply without that element comes back
		// unchanged.
		return reply.replaceAll(".*<userid>(\\d+)</userid>.*", "$1");
	}

	protected static void login(String email, String password) {
		app().getSharedPreferences("userdetails", Context.MODE_PRIVATE).edit().putString("username", email)
				.putString("password", password).commit();
	}

	/**
	 * Collects texts depth first, a parent's before its children's; buttons count because Button
	 * is a TextView.
	 */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return out;
	}
}
