/*
 * Covers sharing tasks between three accounts through the web service the app syncs with. It sends
 * time and location tasks to ticked users, checks the shared tabs that show accepted-of-total
 * counts, and drives the synchronize screen that lists received tasks and accepts or rejects them.
 * annShares posts shares straight to the service, and the local sharedtasklist rows are written by
 * hand where the sender's phone would keep them. Assertions read both the local database and the
 * server replies, so each share is followed from sender to receiver, including a batch the server
 * refuses as a whole.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

@Config(shadows = LocationTaskTest.Places.class)
public class ShareSyncTest extends AppTest {
	/**
	 * Server-side user ids of the three accounts, filled before each test.
	 */
	private String ann, bob, cara;

	@Before
	public void accounts() throws Exception {
		ann = account("Ann", "Lee", "ann@x.org");
		bob = account("Bob", "Ray", "bob@x.org");
		cara = account("Cara", "Diaz", "cara@x.org");
		// The local tables must exist before the tests insert rows directly through sql.
		new datetimefunction(app()).createTablesIfNotExists();
	}

	/** Ann shares a task through the stand-in, as her phone does; returns the reminder id. */
	private String annShares(String type, String title, String to, String... more) throws Exception {
		// Fixed share fields, the same for every share: date, repeat code, place and radius. Any
		// extra name-value pairs passed in more are appended after them.
		String[] fields = { "doAction", "ASSIGNREMINDER", "username", "ann@x.org", "password", "pw", "toUserId", to,
				"reminderType", type, "reminderTitle", title, "reminderComment", title + " notes", "reminderDate", "05/01/2031-15:07",
				"repeat", "WE", "latitude", "12.9716", "longitude", "77.5946", "reminderRadius", "300", "reminderAddress", "MG Road" };
		String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		// Reduces the reply to the digits inside its reminderid element. If no such element
		// matches, the whole reply is returned unchanged.
		return post(all).replaceAll(".*<reminderid>(\\d+)</reminderid>.*", "$1");
	}

	@Test
	public void shareTimeAndLocationTasksWithTickedUsers() throws Exception {
		login("ann@x.org", "pw");
		// The receivers are added to the local user list so the share screen shows them. Each
		// appears with its server id as its view id, which the clicks below rely on.
		sql("INSERT INTO userlist (uid, firstname, lastname, emailid) VALUES (?, 'Bob', 'Ray', 'bob\\@x.org'), (?, 'Cara', 'Diaz', 'cara\\@x.org')", bob, cara);
		// Keeps the date part of three days ahead ("MMM-dd-yyyy " is 12 characters) and forces
		// 12:15 AM, which the server later reports as 00:15.
		String trip = timeTask("Trip", when(3, 0).substring(0, 12) + "12:15 AM", "W");
		// Categories 500 and 501 hang off the trip. The items in the next insert point at those
		// category ids through refid.
		sql("INSERT INTO todolist (todoid, title, refid, categorytype, remindertype) VALUES (500, 'Bag', ?, 'C', 'T'), (501, 'Papers', ?, 'C', 'T')", trip, trip);
		sql("INSERT INTO todolist (title, refid, categorytype, remindertype) VALUES ('Socks', 500, 'I', 'T'), ('Hat', 500, 'I', 'T'), ('Passport', 501, 'I', 'T')");
		String bank = locationTask("Bank", 12.9716, 77.5946, 300);

		Activity share = start(shareTask.class, "taskid", trip, "remindertype", "Timebased");
		click(share, R.id.btnShareNow);
		assertEquals("Please Select users for share a task", toast());
		// Before anything is shared, the receiver's sync gets an empty response with status 1.
		assertEquals("<response status=\"1\"></response>", post("doAction", "SYNCHRONIZE", "username", "bob@x.org", "password", "pw"));
		click(share, Integer.parseInt(bob));
		click(share, Integer.parseInt(cara));
		click(share, R.id.btnShareNow);
		assertEquals("Task shared successfully", toast());
		assertTrue(share.isFinishing());

		share = start(shareTask.class, "taskid", bank, "remindertype", "LocationBased");
		click(share, Integer.parseInt(bob));
		click(share, R.id.btnShareNow);
		assertEquals("Task shared successfully", toast());

		// One sharedtasklist row per shared task: TB for two people and LB for one, with none
		// accepted yet.
		assertEquals("[" + trip + "|TB|2|0|ann\\@x.org, " + bank + "|LB|1|0|ann\\@x.org]",
				rows("SELECT taskid, remindertype, totalperson, acceptedperson, username FROM sharedtasklist").toString());
		String received = post("doAction", "SYNCHRONIZE", "username", "bob@x.org", "password", "pw");
		String day = when(3, 0);
		// The server date is day/month/year then 24-hour time. The month number comes from the
		// three-letter name's index in the joined string: Mar is at index 6, and 6/3+1 = 3,
		// printed as 03.
		assertTrue(received, received.contains("<title>Trip</title><desc>Trip notes</desc><date>" + day.substring(4, 6) + "/"
				+ String.format("%02d", "JanFebMarAprMayJunJulAugSepOctNovDec".indexOf(day.substring(0, 3)) / 3 + 1) + "/" + day.substring(7, 11) + " 00:15</date>"));
		// The trip's categories and items arrive nested in the order they were stored.
		assertTrue(received, received.contains("<todo><category name=\"Bag\"><item>Socks</item><item>Hat</item></category><category name=\"Papers\"><item>Passport</item></category></todo>"));
		assertTrue(received, received.contains("<title>Bank</title><lat>12.9716</lat><lon>77.5946</lon><adderess>Bank Street</adderess>"));
		assertTrue(post("doAction", "SYNCHRONIZE", "username", "cara@x.org", "password", "pw").contains("<title>Trip</title>"));
	}

	@Test
	public void sharedTabsShowAcceptedOfTotalAndDeleteARow() throws Exception {
		login("ann@x.org", "pw");
		String trip = timeTask("Trip", when(3, 0), "N"), gym = timeTask("Gym", when(4, 0), "N");
		String bank = locationTask("Bank", 12.9716, 77.5946, 300);
		// Each entry holds the local task id, server reminder id, type and total count, in the
		// column order of the insert below. The trip goes to two receivers joined by |.
		String[][] shares = { { trip, annShares("TB", "Trip", bob + "|" + cara), "TB", "2" }, { gym, annShares("TB", "Gym", bob), "TB", "1" },
				{ bank, annShares("LB", "Bank", bob), "LB", "1" } };
		for (String[] s : shares)
			sql("INSERT INTO sharedtasklist (taskid, remid, remindertype, totalperson, username) VALUES (?, ?, ?, ?, 'ann\\@x.org')", (Object[]) s);
		// One SETSTATUS call marks all three shares as accepted. Entries are separated by
		// semicolons and their fields by commas.
		post("doAction", "SETSTATUS", "username", "bob@x.org", "password", "pw",
				"reminder", shares[0][1] + ",A," + ann + ",TB;" + shares[1][1] + ",A," + ann + ",TB;" + shares[2][1] + ",A," + ann + ",LB");

		// The static tab selectors are set before start. TASKTYPE 2 gives the list headed All
		// shared task list.
		timebasedTask.TASKTYPE = 2;
		timebasedTask times = start(timebasedTask.class);
		// Shared dates depend on the clock, so they are cut out. A share accepted by everyone
		// shows All, while the trip, accepted by one of two, shows 1 and 2.
		assertEquals("[All shared task list, Gym, All, Trip, 1, 2]",
				texts(times.findViewById(R.id.tblLayTableBody)).toString().replaceAll(", Shared date : [^,]*", ""));
		locationBased.LOCTASKTYPE = 1;
		locationBased places = start(locationBased.class);
		assertTrue(texts(places.findViewById(R.id.tblLayTableBody)).contains("All"));

		String gymRow = rows("SELECT id FROM sharedtasklist WHERE taskid = ?", gym).get(0);
		// Rows use the sharedtasklist id as their view id, which is how the long-press target is
		// found.
		contextMenu(times.findViewById(R.id.tblLayTableBody).findViewById(Integer.parseInt(gymRow)), "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(rows("SELECT id FROM sharedtasklist").contains(gymRow));
		assertEquals(2, rows("SELECT id FROM sharedtasklist").size());
	}

	/** The check box of a received task's row. */
	private static View row(Activity sync, String title) {
		for (String id : rows("SELECT s.id FROM synchronize s LEFT JOIN timebasedlist t ON s.remindertype = 'TB' AND t.taskid = s.taskid "
				+ "LEFT JOIN locationbasedlist l ON s.remindertype = 'LB' AND l.taskid = s.taskid WHERE t.taskname = ? OR l.taskname = ?", title, title))
			return sync.findViewById(Integer.parseInt(id));
		return null;
	}

	@Test
	public void synchronizeListsReceivedTasksThenAcceptsAndRejects() throws Exception {
		annShares("TB", "Trip", bob, "category", "Bag|Papers", "item", "Socks;Hat|Passport");
		String gym = annShares("TB", "Gym", bob);
		annShares("LB", "Bank", bob);
		String dentist = annShares("TB", "Dentist", bob);
		login("bob@x.org", "pw");
		synchronize sync = start(synchronize.class);
		// Received tasks are grouped under Time based, then Location based. Each row shows the
		// title, the sender and an arrow.
		assertEquals("[Time based, Trip, From : Ann Lee, >, Gym, From : Ann Lee, >, Dentist, From : Ann Lee, >, Location based, Bank, From : Ann Lee, >]",
				texts((View) sync.findViewById(R.id.tblTimebased).getParent()).toString());
		View trip = row(sync, "Trip"), sender = ((View) trip.getParent()).findViewById(R.id.tvUname);
		// The sender line sits below the check box, inside the same parent.
		assertTrue(sender.getTop() >= trip.getBottom() && sender.getParent() == trip.getParent());

		click(sync, R.id.btnAccept);
		assertEquals("Please select task", toast());
		row(sync, "Trip").performClick();
		row(sync, "Bank").performClick();
		click(sync, R.id.btnAccept);
		assertEquals("Tasks accepted successfully", toast());
		assertEquals("[Trip|N, Gym|Y, Dentist|Y]", rows("SELECT taskname, fromweb FROM timebasedlist").toString());
		assertEquals("[Bank|N]", rows("SELECT taskname, fromweb FROM locationbasedlist").toString());
		assertEquals("[Bag, Socks, Hat, Papers, Passport]", rows("SELECT title FROM todolist ORDER BY todoid").toString());
		assertEquals("[" + ann + "|Ann|Lee]", rows("SELECT uid, firstname, lastname FROM userlist").toString());

		row(sync, "Dentist").performClick();
		click(sync, R.id.btnReject);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Tasks rejected successfully", toast());
		assertEquals("[Trip, Gym]", rows("SELECT taskname FROM timebasedlist").toString());
		// Counting the sender's outgoing TB reminders with status R shows that the server recorded
		// the rejection.
		String counts = post("doAction", "GETREMINDERCOUNT", "username", "ann@x.org", "password", "pw", "flagbox", "OUT",
				"reminderstatus", "R", "remindertype", "TB", "reminderid", dentist);
		assertTrue(counts, counts.contains("count=\"1\""));

		// Sync refreshes the list. Only the unanswered Gym remains; the accepted and rejected
		// tasks drop out.
		click(sync, R.id.btnSync);
		assertEquals("[Gym]", rows("SELECT taskname FROM synchronize JOIN timebasedlist USING (taskid)").toString());

		// two tasks are answered in one request: when the server refuses one, it takes neither
		annShares("TB", "Piano", bob);
		click(sync, R.id.btnSync);
		row(sync, "Gym").performClick();
		row(sync, "Piano").performClick();
		// A remid of 0 makes the server refuse Piano's entry. The count below shows the Gym
		// acceptance sent with it was not recorded either.
		sql("UPDATE synchronize SET remid = 0 WHERE taskid = (SELECT taskid FROM timebasedlist WHERE taskname = 'Piano')");
		click(sync, R.id.btnAccept);
		assertEquals("Tasks not accepted", toast());
		counts = post("doAction", "GETREMINDERCOUNT", "username", "ann@x.org", "password", "pw", "flagbox", "OUT",
				"reminderstatus", "A", "remindertype", "TB", "reminderid", gym);
		assertTrue(counts, counts.contains("count=\"0\""));
	}

	@Test
	public void oneReceivedTaskShowsItsTodoAndPlaceAndIsAnsweredAlone() throws Exception {
		annShares("TB", "Trip", bob, "category", "Bag|Papers", "item", "Socks;Hat|Passport");
		annShares("LB", "Bank", bob);
		login("bob@x.org", "pw");
		synchronize sync = start(synchronize.class);
		// a local task whose id is the id of a received category
		String bag = rows("SELECT todoid FROM todolist WHERE title = 'Bag'").get(0);
		sql("INSERT INTO timebasedlist (taskid, taskname, datetime) VALUES (?, 'Local', 'Jan-05-2031 03:07 PM')", bag);
		sql("INSERT INTO todolist (title, refid, categorytype, remindertype) VALUES ('Local category', ?, 'C', 'T')", bag);

		((View) row(sync, "Trip").getParent().getParent()).findViewById(R.id.btnarrow).performClick();
		Activity trip = Robolectric.buildActivity(synchronizeTask.class, next(sync)).setup().get();
		assertEquals("Trip", ((TextView) trip.findViewById(R.id.tvTimeTaskName)).getText().toString());
		assertEquals("Repeat : Weekly", ((TextView) trip.findViewById(R.id.tvTimeRepeatSync)).getText().toString());
		assertEquals("[Bag, Socks, Hat, Papers, Passport]", texts(trip.findViewById(R.id.tloSyncTodo)).toString());
		click(trip, R.id.bAcceptTask);
		assertEquals("Task accepted successfully", toast());
		assertTrue(trip.isFinishing());
		assertEquals("[Trip|N]", rows("SELECT taskname, fromweb FROM timebasedlist WHERE taskname = 'Trip'").toString());

		((View) row(sync, "Bank").getParent().getParent()).findViewById(R.id.btnarrow).performClick();
		Activity bank = Robolectric.buildActivity(synchronizeTask.class, next(sync)).setup().get();
		assertEquals("Address : MG Road", ((TextView) bank.findViewById(R.id.tvLocAddressSync)).getText().toString());
		click(bank, R.id.bLocationOfTask);
		android.content.Intent showPlace = next(bank);
		Activity place = Robolectric.buildActivity(displayLocationMap.class, showPlace).setup().get();
		assertEquals("MG Road", ((TextView) place.findViewById(R.id.tvAddress)).getText().toString());
		MapView map = (MapView) place.findViewById(R.id.mapView);
		// Drawing twice checks that repeated draws do not add overlays: one overlay with one
		// marker must remain.
		for (int redraw = 0; redraw < 2; redraw++)
			map.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		assertEquals(1, map.getOverlays().size());
		assertEquals(1, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());
		// Tapping at offset 0, -10 from the marker shows the stored address in a toast.
		LocationTaskTest.tap(place, 0, -10);
		idle();
		assertEquals("Your Reminder Address\nMG Road,Bangalore", toast());
		click(place, R.id.btnBack);
		assertTrue(place.isFinishing());

		click(bank, R.id.bRejectTask);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Task rejected successfully", toast());
		assertTrue(rows("SELECT taskid FROM locationbasedlist").isEmpty());
		// the rejected task's place is gone: its map says so and closes
		place = Robolectric.buildActivity(displayLocationMap.class, showPlace).setup().get();
		assertEquals("This is not valid task", toast());
		assertTrue(place.isFinishing());
	}
}
