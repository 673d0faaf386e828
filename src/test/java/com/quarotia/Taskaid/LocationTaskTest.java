/*
 * Exercises location tasks end to end: the add and edit screens, the map screen's round trip, and
 * the location list's popups, context menu, options menu and tab. Places replaces Geocoder so
 * every point resolves to the same two address lines, which the screens join as "MG
 * Road,Bangalore". The map helpers follow the app's flow: the form finishes when it opens the map,
 * the map finishes on confirm, and the test builds the reopened form from the intent the map
 * started. Stored coordinates are compared in microdegrees, rounded in SQL by E6, against the
 * tapped GeoPoints.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * Installs Places as the Geocoder shadow for every test in this class.
 */
@Config(shadows = LocationTaskTest.Places.class)
public class LocationTaskTest extends AppTest {
	/** The host's geocoder: every point is on "MG Road", "Bangalore". */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.US);
			a.setAddressLine(0, "MG Road");
			a.setAddressLine(1, "Bangalore");
			return Arrays.asList(a);
		}
	}

	/**
	 * Rounds stored degrees to whole microdegrees, so 12.5 gives 12500000 and compares exactly
	 * with GeoPoint values.
	 */
	static final String E6 = "CAST(ROUND(latitude * 1000000) AS INTEGER), CAST(ROUND(longitude * 1000000) AS INTEGER)";

	/** Taps the map screen dx, dy pixels from its centre and returns the point tapped. */
	static GeoPoint tap(Activity map, int dx, int dy) {
		MapView view = (MapView) map.findViewById(R.id.mapView);
		int x = view.getWidth() / 2 + dx, y = view.getHeight() / 2 + dy;
		long now = SystemClock.uptimeMillis();
		// A down and an up at one pixel with no move count as a tap on the overlay.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// The expected point comes from the view's own projection at the tapped pixel, so callers
		// never need the map's scale.
		return view.getProjection().fromPixels(x, y);
	}

	/** Opens the map from an add or edit screen. */
	static map openMap(Activity form) {
		click(form, R.id.imgbtnLocation);
		assertTrue(form.isFinishing());
		// The map is built from the intent the form started, which carries the form's extras.
		return Robolectric.buildActivity(map.class, next(form)).setup().get();
	}

	/** Confirms the map's point and returns the reopened add or edit screen. */
	static Activity done(map map, Activity form) {
		click(map, R.id.btnAddpushpin);
		assertTrue(map.isFinishing());
		// The reopened screen is built as the form's class from the map's reply intent.
		Activity reopened = Robolectric.buildActivity(form.getClass(), next(map)).setup().get();
		idle();
		return reopened;
	}

	/** Opens the map from an add or edit screen, taps it (unless picked is null) and confirms; returns the reopened screen. */
	static Activity pickOnMap(Activity form, int dx, int dy, GeoPoint[] picked) {
		map map = openMap(form);
		// With picked null nothing is tapped, so the map sends back its incoming point.
		if (picked != null)
			picked[0] = tap(map, dx, dy);
		return done(map, form);
	}

	/**
	 * Opens a new reminder's map, which must start where the phone last was; drags it by 60, 40
	 * pixels, which drops no pin, then taps 120, -80 from the centre and confirms.
	 */
	private static Activity pickOnPannedMap(Activity form, double latitude, double longitude, GeoPoint[] picked) {
		map map = openMap(form);
		MapView view = (MapView) map.findViewById(R.id.mapView);
		int x = view.getWidth() / 2, y = view.getHeight() / 2;
		// After the drag of 60, 40 pixels, a tap at 120, -80 from the centre lands on what was at
		// 60, -120 before the drag.
		GeoPoint centre = view.getProjection().fromPixels(x, y), expected = view.getProjection().fromPixels(x + 60, y - 120);
		// A tolerance of 50 microdegrees allows for rounding in the projection.
		assertEquals(latitude * 1E6, centre.getLatitudeE6(), 50);
		assertEquals(longitude * 1E6, centre.getLongitudeE6(), 50);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 30, y + 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 60, y + 40, 0));
		// The drag dropped no pin, so confirm is refused with a toast.
		click(map, R.id.btnAddpushpin);
		assertEquals("Tap on the map to set the location", toast());
		picked[0] = tap(map, 120, -80);
		assertEquals(expected.getLatitudeE6(), picked[0].getLatitudeE6(), 50);
		assertEquals(expected.getLongitudeE6(), picked[0].getLongitudeE6(), 50);
		return done(map, form);
	}

	static Location place(String provider, double latitude, double longitude) {
		Location l = new Location(provider);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		return l;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void addSetsRadiusPicksOnMapAndSaves() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, place(LocationManager.GPS_PROVIDER, 12.9716, 77.5946));
		homepage home = start(homepage.class);
		click(home, R.id.btnAddLocationbased);
		Activity add = Robolectric.buildActivity(addLocationbasedTask.class, next(home)).setup().get();
		click(add, R.id.imgbtnSetReminder);
		assertEquals("Please enter taskname", toast());
		type(add, R.id.txtTaskName, "Parcel");
		type(add, R.id.txtDesc, "Post office");
		click(add, R.id.imgbtnSetReminder);
		assertEquals("Please set the reminder location", toast());
		assertTrue(rows("SELECT taskid FROM locationbasedlist").isEmpty());

		click(add, R.id.imgbtnRadius);
		((SeekBar) shadowOf(dialog()).getView().findViewById(R.id.seekbar)).setProgress(737);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("830", text(add, R.id.tvRadius));

		GeoPoint[] picked = new GeoPoint[1];
		// The home screen set a GPS fix, so the map must open there.
		add = pickOnPannedMap(add, 12.9716, 77.5946, picked);
		// The name typed before opening the map survives the round trip.
		assertEquals("Parcel", text(add, R.id.txtTaskName));
		assertEquals("MG Road,Bangalore", text(add, R.id.tvLocation));
		click(add, R.id.imgbtnSetReminder);
		assertEquals("Task added successfully", toast());
		// Accepting the dialog after saving starts gpsService.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(gpsService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// Clearing the GPS fix makes the map fall back to the network fix.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place(LocationManager.NETWORK_PROVIDER, 48.8584, 2.2945));
		click(home, R.id.btnAddLocationbased);
		add = Robolectric.buildActivity(addLocationbasedTask.class, next(home)).setup().get();
		type(add, R.id.txtTaskName, "Bank");
		GeoPoint[] bank = new GeoPoint[1];
		add = pickOnPannedMap(add, 48.8584, 2.2945, bank);
		// Bank is saved without a description and with the form's own default radius, so only the
		// start of its row is checked.
		click(add, R.id.imgbtnSetReminder);

		List<String> saved = rows("SELECT taskname, desc, " + E6 + ", accuracy, address, status FROM locationbasedlist");
		assertEquals("Parcel|Post office|" + picked[0].getLatitudeE6() + "|" + picked[0].getLongitudeE6()
				+ "|830|MG Road,Bangalore|E", saved.get(0));
		assertTrue(saved.get(1), saved.get(1).startsWith("Bank||" + bank[0].getLatitudeE6() + "|" + bank[0].getLongitudeE6() + "|"));
	}

	@Test
	public void mapNeedsAPointAndEditKeepsTheTaskWhileMovingIt() {
		String bank = locationTask("Bank", 12.5, 77.5, 300);
		String gym = locationTask("Gym", 13.0, 77.0, 200);
		// Opened in edit mode with no coordinates and no last fix, so the map has no point and
		// confirm is refused.
		map map = start(map.class, "mode", "E", "taskid", gym, "radius", "200");
		click(map, R.id.btnAddpushpin);
		assertEquals("Tap on the map to set the location", toast());
		assertFalse(map.isFinishing());

		Activity edit = start(manageLocationbasedTask.class, "taskid", bank);
		assertEquals("Bank", text(edit, R.id.txtTaskName));
		assertEquals("300", text(edit, R.id.tvRadius));
		assertEquals("Bank Street", text(edit, R.id.tvLocation));
		// A name of only a space is refused.
		type(edit, R.id.txtTaskName, " ");
		click(edit, R.id.imgbtnSetReminder);
		assertEquals("Please enter task name", toast());
		type(edit, R.id.txtTaskName, "Bank visit");
		// a nudge of the radius bar moves the radius by the nudge alone
		click(edit, R.id.imgbtnRadius);
		SeekBar bar = (SeekBar) shadowOf(dialog()).getView().findViewById(R.id.seekbar);
		// The nudge of 10 moves 300 to 310, not to a value tied to the bar's range.
		bar.setProgress(bar.getProgress() + 10);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("310", text(edit, R.id.tvRadius));

		GeoPoint[] picked = new GeoPoint[1];
		// Confirming without a tap sends back the task's own point, so saving keeps 12.5 and 77.5.
		edit = pickOnMap(edit, 0, 0, null);
		click(edit, R.id.imgbtnSetReminder);
		assertEquals("[12500000|77500000]", rows("SELECT " + E6 + " FROM locationbasedlist WHERE taskid = ?", bank).toString());
		// A distant GPS fix shows that the edit map centres on the task's point, not the last fix,
		// as the picked latitude near 12.5 proves.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
				place(LocationManager.GPS_PROVIDER, 1, 1));
		edit = pickOnMap(edit, 40, 40, picked);
		assertEquals(12.5, picked[0].getLatitudeE6() / 1E6, 0.01);
		assertEquals("Bank visit", text(edit, R.id.txtTaskName));
		assertEquals("MG Road,Bangalore", text(edit, R.id.tvLocation));
		click(edit, R.id.imgbtnSetReminder);
		// An update may report through a toast or a dialog, so either passes.
		assertTrue(toast().equals("Task Updated Successfully") || dialog().isShowing());
		// Only Bank changes; Gym's row keeps all its values.
		assertEquals("[Bank visit|" + picked[0].getLatitudeE6() + "|" + picked[0].getLongitudeE6() + "|310|MG Road,Bangalore, Gym|13000000|77000000|200|Gym Street]",
				rows("SELECT taskname, " + E6 + ", accuracy, address FROM locationbasedlist").toString());
	}

	@Test
	public void listPopupContextMenuOptionsAndTab() {
		// LOCTASKTYPE is static, so it is reset before the list starts; with 0 the heading reads
		// "All task list".
		locationBased.LOCTASKTYPE = 0;
		String bank = locationTask("Bank", 12.5, 77.5, 300);
		String gym = locationTask("Gym", 13.0, 77.0, 200);
		locationBased list = start(locationBased.class);
		assertEquals("[All task list, Bank, Add: Bank Street, Gym, Add: Gym Street]",
				texts(list.findViewById(R.id.tblLayTableBody)).toString().replace(", ...", ""));
		// Each row's view id is its task id.
		list.findViewById(Integer.parseInt(gym)).performClick();
		assertEquals(gym, next(list).getStringExtra("taskid"));

		// Popup item 0 opens a screen with ReminderType "LocationBased"; item 1 toggles status, so
		// once leaves Bank at 'D' and twice returns Gym to 'E'; item 2 opens shareTask once a
		// login is stored.
		TimeListTest.popup(list, bank, 0);
		assertEquals("LocationBased", next(list).getStringExtra("ReminderType"));
		TimeListTest.popup(list, bank, 1);
		TimeListTest.popup(list, gym, 1);
		TimeListTest.popup(list, gym, 1);
		assertEquals("[D, E]", rows("SELECT status FROM locationbasedlist ORDER BY taskid").toString());
		login("ann@x.org", "pw");
		TimeListTest.popup(list, gym, 2);
		assertEquals(shareTask.class.getName(), next(list).getComponent().getClassName());

		contextMenu(list.findViewById(Integer.parseInt(gym)), "Edit");
		assertEquals(gym, next(list).getStringExtra("taskid"));
		contextMenu(list.findViewById(Integer.parseInt(bank)), "Delete");
		// Delete only removes the row after its confirmation is accepted.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[Gym]", rows("SELECT taskname FROM locationbasedlist").toString());

		String[] titles = { "Synchronize", "Add Task", "Setting", "Help", "Feedback", "About Us", "Home" };
		Class<?>[] screens = { synchronize.class, addLocationbasedTask.class, settings.class, helpMenu.class, mail.class, aboutus.class, homepage.class };
		// Titles and screens pair by index, and the assertion message names the title that failed.
		for (int i = 0; i < titles.length; i++) {
			menu(list, titles[i]);
			assertEquals(titles[i], screens[i].getName(), next(list).getComponent().getClassName());
		}
		click(list, R.id.btnTimebasedTab);
		assertEquals(timebasedTask.class.getName(), next(list).getComponent().getClassName());
	}
}
