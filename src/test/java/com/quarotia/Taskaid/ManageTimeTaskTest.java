/*
 * Drives the time-task edit screen from loading to deleting. It loads a stored task into the
 * fields and saves an edited name, time and repeat back to timebasedlist. It then steps to
 * neighbouring tasks with next and back, and deletes the last task. Finally it checks that a
 * picked date survives the activity being recreated. The three tasks are inserted in date order,
 * so the second has a neighbour on each side and the third ends the list.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ManageTimeTaskTest extends AppTest {
	/**
	 * Reads the current text of a view on the screen. The id must belong to a TextView, or the
	 * cast fails.
	 */
	private static String text(manageTimebasedTask m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	@Test
	public void showsChangesAndSavesAndStepsThroughTasks() {
		String first = timeTask("Gym", "Mar-02-2031 12:30 AM", "N");
		String second = timeTask("Piano", "Jun-09-2031 05:45 PM", "W");
		String third = timeTask("Taxes", "Apr-01-2032 09:00 AM", "Y");

		manageTimebasedTask m = start(manageTimebasedTask.class, "taskid", second);
		assertEquals("Piano", text(m, R.id.txtTaskName));
		// The year is shown in two digits here, while the stored datetime keeps four, as the row
		// check below shows.
		assertEquals("Jun-09-31", text(m, R.id.tvDate));
		assertEquals("05:45 PM", text(m, R.id.tvTime));
		assertEquals("Weekly", text(m, R.id.tvRepeat));

		type(m, R.id.txtTaskName, "Piano lesson");
		TimeTaskTest.pickTime(m, 18, 15);
		click(m, R.id.imgbtnRepeat);
		// List item 1 is saved as repeat D, replacing the W the task was created with.
		shadowOf(dialog()).clickOnItem(1);
		click(m, R.id.imgbtnSetReminder);
		assertEquals("Task Updated successfully", toast());
		assertEquals("[Piano lesson|Jun-09-2031 06:15 PM|D]", rows("SELECT taskname, datetime, repeat FROM timebasedlist WHERE taskid = ?", second).toString());

		click(m, R.id.btnNext);
		assertEquals(third, next(m).getStringExtra("taskid"));
		click(m, R.id.btnBack);
		assertEquals(first, next(m).getStringExtra("taskid"));

		m = start(manageTimebasedTask.class, "taskid", third);
		click(m, R.id.btnNext);
		// Next from the last task by date shows a message instead of starting another screen.
		assertEquals("Last record", shadowOf(dialog()).getMessage());
		click(m, R.id.btnDelete);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[Gym, Piano lesson]", rows("SELECT taskname FROM timebasedlist").toString());
		assertEquals(second, next(m).getStringExtra("taskid"));

		m = start(manageTimebasedTask.class, "taskid", first);
		// With an hour of -1 the save must leave the stored 12:30 AM time unchanged.
		TimeTaskTest.pickTime(m, -1, 0);
		click(m, R.id.imgbtnSetReminder);
		assertEquals("[Mar-02-2031 12:30 AM]", rows("SELECT datetime FROM timebasedlist WHERE taskid = ?", first).toString());

		// a date picked in another year survives a turn of the phone
		ActivityController<manageTimebasedTask> screen = Robolectric.buildActivity(manageTimebasedTask.class,
				new Intent(app(), manageTimebasedTask.class).putExtra("taskid", first)).setup();
		// Month follows Calendar's zero-based numbering, so 1 gives February, saved as Feb-03-2033
		// with the task's old time of day.
		TimeTaskTest.pickDate(screen.get(), 2033, 1, 3);
		screen.recreate();
		click(screen.get(), R.id.imgbtnSetReminder);
		assertEquals("[Feb-03-2033 12:30 AM]", rows("SELECT datetime FROM timebasedlist WHERE taskid = ?", first).toString());
	}
}
