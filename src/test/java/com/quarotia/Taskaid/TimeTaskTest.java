/*
 * Tests the screen that adds a time-based task: the title, date and time checks before saving, the
 * date, time and repeat dialogs, the row written to timebasedlist, and whether picked values
 * survive the screen being rebuilt. The two helpers open a dialog, set it, press OK and then idle,
 * so its listener has run before the next step.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class TimeTaskTest extends AppTest {
	/**
	 * month counts from 0 as in DatePicker, so 2031, 0, 5 is saved as Jan-05-2031.
	 */
	static void pickDate(android.app.Activity add, int year, int month, int day) {
		click(add, R.id.imgbtnDate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Sets the time in the time dialog and presses OK; with hour -1, OK keeps the time the dialog opened at. */
	static void pickTime(android.app.Activity add, int hour, int minute) {
		click(add, R.id.imgbtnTime);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		if (hour >= 0)
			time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void addSavesTitleDescriptionDateTimeAndRepeat() {
		start(homepage.class);
		addTimebasedTask add = start(addTimebasedTask.class);
		click(add, R.id.imgbtnSetReminder);
		assertEquals("Please Enter Task Title", toast());
		type(add, R.id.txtTaskName, "Dentist");
		click(add, R.id.imgbtnSetReminder);
		assertEquals("Please select Date", toast());
		// Closing the date dialog without OK leaves no date, so saving still asks for one and no
		// row is written.
		click(add, R.id.imgbtnDate);
		ShadowDialog.getLatestDialog().dismiss();
		click(add, R.id.imgbtnSetReminder);
		assertEquals("Please select Date", toast());
		assertTrue(rows("SELECT taskid FROM timebasedlist").isEmpty());

		// Hour 15, minute 7 is stored as 03:07 PM; repeat item 2 is stored as W and item 3 as M.
		pickDate(add, 2031, 0, 5);
		pickTime(add, 15, 7);
		type(add, R.id.txtDesc, "Bring the card");
		click(add, R.id.imgbtnRepeat);
		shadowOf(dialog()).clickOnItem(2);
		click(add, R.id.imgbtnSetReminder);

		add = start(addTimebasedTask.class);
		type(add, R.id.txtTaskName, "Rent");
		pickDate(add, 2032, 1, 29);
		click(add, R.id.imgbtnSetReminder);
		assertEquals("Please select Time", toast());
		pickTime(add, 0, 30);
		click(add, R.id.imgbtnRepeat);
		shadowOf(dialog()).clickOnItem(3);
		click(add, R.id.imgbtnSetReminder);

		// Columns are joined by |: the second task has an empty description, hour 0 reads 12:30
		// AM, and both rows have status E.
		assertEquals("[Dentist|Bring the card|Jan-05-2031 03:07 PM|W|E, Rent||Feb-29-2032 12:30 AM|M|E]",
				rows("SELECT taskname, desc, datetime, repeat, status FROM timebasedlist").toString());

		// the screen comes back (as after a turn of the phone) with its 12:30 AM, and the time dialog opens there
		Bundle saved = new Bundle();
		saved.putString("time", "12:30 AM");
		add = Robolectric.buildActivity(addTimebasedTask.class).create(saved).start().resume().visible().get();
		pickTime(add, -1, 0);
		assertEquals("12:30 AM", ((TextView) add.findViewById(R.id.tvTime)).getText().toString());
	}

	@Test
	public void aTurnOfThePhoneKeepsThePickedYearAndSavingAfterTheTodoListArmsTheDay() {
		// The screen is built through an ActivityController so it can be recreated; its tables are
		// made first so the save has somewhere to write.
		new datetimefunction(app()).createTablesIfNotExists();
		ActivityController<addTimebasedTask> screen = Robolectric.buildActivity(addTimebasedTask.class).setup();
		type(screen.get(), R.id.txtTaskName, "Dentist");
		pickDate(screen.get(), 2031, 0, 5);
		pickTime(screen.get(), 15, 7);
		click(screen.get(), R.id.btnTodoList);
		// recreate rebuilds the activity from its saved state after the to-do list button was
		// pressed. The save must still hold the picked title, date and time, and it must schedule
		// an alarm for reminderService.
		screen.recreate();
		click(screen.get(), R.id.imgbtnSetReminder);
		assertEquals("[Dentist|Jan-05-2031 03:07 PM]", rows("SELECT taskname, datetime FROM timebasedlist").toString());
		assertTrue(alarms().toString().contains("reminderService"));
	}
}
