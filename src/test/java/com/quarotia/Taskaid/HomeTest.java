/*
 * Checks a first start of the home screen. With openedBefore removed, it creates the seven tables,
 * arms reminderService and PushNotificationService alarms, starts gpsService and counts upcoming
 * tasks, and each main button then opens its screen.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;

public class HomeTest extends AppTest {
	@Test
	public void firstStartSetsUpAndCountsTheWeek() {
		// Only tomorrow and five days ahead fall within the counted week, giving 2; next month and
		// yesterday are left out.
		timeTask("Tomorrow", when(1, 0), "N");
		timeTask("In five days", when(5, 0), "N");
		timeTask("Next month", when(30, 0), "N");
		timeTask("Yesterday", when(-1, 0), "N");
		app().getSharedPreferences("FIRST_TIME", 0).edit().remove("openedBefore").commit();

		homepage home = start(homepage.class);

		assertEquals("2", ((Button) home.findViewById(R.id.btnUpcomingTaskCount)).getText().toString());
		assertEquals(7, rows("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('timebasedlist', 'locationbasedlist', 'todolist', 'userlist', 'synchronize', 'sharedtasklist', 'sqlite_sequence')").size());
		String armed = alarms().toString();
		assertTrue(armed, armed.contains("reminderService") && armed.contains("PushNotificationService"));
		assertEquals(gpsService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// Buttons and expected screens pair by index.
		int[] buttons = { R.id.btnAddTimebased, R.id.btnAddLocationbased, R.id.btnTimebased, R.id.btnLocationbased };
		Class<?>[] screens = { addTimebasedTask.class, addLocationbasedTask.class, timebasedTask.class, locationBased.class };
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i]);
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
	}
}
