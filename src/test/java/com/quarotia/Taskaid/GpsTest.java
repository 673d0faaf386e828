/*
 * Drives gpsService with simulated network fixes near two seeded location tasks and checks the
 * notifications it raises and the reminderflag column. The setup lists gpsService as a running
 * service and creates it; moveTo then advances the clock, delivers a fix and idles the looper so
 * each fix is handled before the asserts.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

public class GpsTest extends AppTest {
	private LocationManager lm;
	/**
	 * Ids of the two location tasks seeded before every test.
	 */
	private String bank, gym;

	@Before
	public void runningService() {
		bank = locationTask("Bank", 12.9716, 77.5946, 300);
		gym = locationTask("Gym", 12.9352, 77.6245, 200);
		lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Fixes are simulated from the network provider, so it must be enabled.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// the host reports gpsService among the running services
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), gpsService.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		Robolectric.buildService(gpsService.class).create();
	}

	/** Moves the phone to a point metres north of the given task's place. */
	private void moveTo(double latitude, double longitude, double metresNorth) {
		// Moving the clock a minute forward gives every fix a later time than the one before.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// Uses 111195 metres per degree of latitude, so 250 metres north adds about 0.00225
		// degrees.
		here.setLatitude(latitude + metresNorth / 111195.0);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(here);
		idle();
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String flags() {
		return rows("SELECT reminderflag FROM locationbasedlist ORDER BY taskid").toString();
	}

	@Test
	public void enteringARadiusAlertsOnceAndLeavingResetsTheFlag() {
		// 250 metres is inside Bank's 300-metre radius, so Bank alerts once and only its flag
		// becomes T.
		moveTo(12.9716, 77.5946, 250);
		assertEquals(1, shown().size());
		assertEquals("Bank", shadowOf(shown().get(0)).getContentTitle().toString());
		assertEquals(bank, shadowOf(shown().get(0).contentIntent).getSavedIntent().getStringExtra("taskid"));
		assertEquals("[T, F]", flags());

		// Still inside with the flag already T, so no second notification.
		moveTo(12.9716, 77.5946, 100);
		assertEquals(1, shown().size());

		// Leaving Bank resets its flag to F, and 150 metres south of Gym is inside Gym's 200-metre
		// radius.
		moveTo(12.9352, 77.6245, -150);
		assertEquals("[F, T]", flags());
		assertEquals(gym, shadowOf(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(-Integer.parseInt(gym)).contentIntent).getSavedIntent().getStringExtra("taskid"));
	}

	@Test
	public void disabledOrFinishedTasksDoNotAlert() {
		sql("UPDATE locationbasedlist SET status = 'D' WHERE taskid = ?", bank);
		sql("INSERT INTO todolist (todoid, title, refid, categorytype, remindertype) VALUES (900, 'Bag', ?, 'C', 'L')", gym);
		sql("INSERT INTO todolist (title, refid, categorytype, remindertype, status) VALUES ('Shoes', 900, 'I', 'L', 'D')");
		moveTo(12.9716, 77.5946, 0);
		moveTo(12.9352, 77.6245, 0);
		assertEquals(0, shown().size());
		// Once that item's status becomes 'U', Gym alerts again.
		sql("UPDATE todolist SET status = 'U' WHERE title = 'Shoes'");
		moveTo(12.9352, 77.6245, 150);
		assertEquals(1, shown().size());
	}
}
