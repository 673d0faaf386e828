/*
 * Smoke-tests that every activity starts without finishing itself. Sample rows are inserted first,
 * each with task id 1, so the list screens have data and the screens that load one record by an id
 * extra can find it.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void everyScreenStarts() {
		// The home screen is started before the direct execSQL inserts, which run against tables
		// already in place by then.
		start(homepage.class);
		db().execSQL("INSERT INTO timebasedlist (taskid, taskname, datetime, repeat) VALUES (1, 'Call Bob', 'Jan-05-2031 03:07 PM', 'N')");
		db().execSQL("INSERT INTO locationbasedlist (taskid, taskname, latitude, longitude, accuracy, address) VALUES (1, 'Parcel', 12.97, 77.59, 500, 'MG Road')");
		// A received location task: remid 5 points at local location task 1 and is read back by
		// synchronizeTask with id 1.
		db().execSQL("INSERT INTO synchronize (remid, taskid, remindertype, fromid, toid, fromemail, sendername, username) VALUES (5, 1, 'LB', 2, 1, 'bob@x.org', 'Bob Smith', 'ann@x.org')");
		Class<?>[] screens = { timebasedTask.class, locationBased.class, addTimebasedTask.class,
				addLocationbasedTask.class, addTodo.class, shareTask.class, synchronize.class, manageuser.class,
				userList.class, bloceduserlist.class, settings.class, locationserviceSettings.class,
				notificationSettings.class, helpMenu.class, mail.class, signin.class, registration.class,
				aboutus.class, map.class };
		for (Class<?> c : screens)
			assertFalse(c.getSimpleName(), start(c.asSubclass(Activity.class)).isFinishing());
		// Screens that show a single record need its id as an extra; 1 matches the rows inserted
		// above.
		assertFalse(start(manageTimebasedTask.class, "taskid", "1").isFinishing());
		assertFalse(start(manageLocationbasedTask.class, "taskid", "1").isFinishing());
		assertFalse(start(synchronizeTask.class, "id", "1").isFinishing());
		assertFalse(start(displayLocationMap.class, "id", "1").isFinishing());
	}
}
