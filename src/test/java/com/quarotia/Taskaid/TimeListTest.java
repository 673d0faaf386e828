/*
 * Drives the time-based task list screen under Robolectric, with four tasks seeded before each
 * test: later today, tomorrow, six days on and a week back. The tests check how rows group under
 * the today, tomorrow and upcoming headings, and that the passed button swaps in past tasks. They
 * also check what each row's popup, the context menu and the options menu open or change. A task's
 * id is also its row's view id, so rows are found with Integer.parseInt of the id timeTask
 * returned.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;

public class TimeListTest extends AppTest {
	private String today, tomorrow, later, past;

	@Before
	public void tasks() {
		timebasedTask.TASKTYPE = 0;
		today = timeTask("Later today", when(0, 2), "N");
		tomorrow = timeTask("Tomorrow", when(1, 0), "N");
		later = timeTask("Next week", when(6, 0), "N");
		past = timeTask("Last week", when(-7, 0), "N");
	}

	/**
	 * Takes the first Button among the row's direct children, or null if there is none; the row
	 * must be a ViewGroup or the cast throws.
	 */
	static View popupButton(View row) {
		ViewGroup g = (ViewGroup) row;
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i) instanceof Button)
				return g.getChildAt(i);
		return null;
	}

	/** Opens a row's popup and taps its n-th button (to-do list, disable or enable, share). */
	static void popup(Activity list, String taskid, int n) {
		// idle() runs after each click so the popup is open before getLatestPopupWindow is read,
		// and the tapped button's action has run before the caller checks it.
		popupButton(list.findViewById(Integer.parseInt(taskid))).performClick();
		idle();
		ViewGroup content = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
		content.getChildAt(n).performClick();
		idle();
	}

	@Test
	public void upcomingGroupsTodayTomorrowAndLaterAndPassedListsThePast() {
		timebasedTask list = start(timebasedTask.class);
		ViewGroup body = (ViewGroup) list.findViewById(R.id.tblLayTableBody);
		// Each heading group is one child of the table body: its first text is the heading and its
		// second is the group's first task.
		assertEquals("[Today's task list, Later today]", texts(body.getChildAt(0)).subList(0, 2).toString());
		assertEquals("[Tomorrow's task list, Tomorrow]", texts(body.getChildAt(1)).subList(0, 2).toString());
		assertEquals("[All upcoming task list, Next week]", texts(body.getChildAt(2)).subList(0, 2).toString());
		assertFalse(texts(body).contains("Last week"));

		list.findViewById(Integer.parseInt(tomorrow)).performClick();
		assertEquals(tomorrow, next(list).getStringExtra("taskid"));

		click(list, R.id.btnPassed);
		assertTrue(texts(body).contains("Last week"));
		assertFalse(texts(body).contains("Tomorrow"));
	}

	@Test
	public void rowPopupOpensTodoDisablesEnablesAndShares() {
		timebasedTask list = start(timebasedTask.class);
		// Button 0 opens addTodo. Button 1 on today and on the next-week task disables both and
		// leaves tomorrow alone, so the query ordered by taskid reads D, E, D; a second press on
		// today sets it back to E.
		popup(list, today, 0);
		assertEquals(addTodo.class.getName(), next(list).getComponent().getClassName());
		popup(list, today, 1);
		popup(list, later, 1);
		assertEquals("[D, E, D]", rows("SELECT status FROM timebasedlist WHERE taskid IN (?, ?, ?) ORDER BY taskid", today, tomorrow, later).toString());
		popup(list, today, 1);
		assertEquals("[E]", rows("SELECT status FROM timebasedlist WHERE taskid = ?", today).toString());

		// Sharing asks for a login first; once logged in, button 2 opens the next screen with the
		// task's id.
		popup(list, later, 2);
		assertEquals("You are not logged in. Do you want to login...?", shadowOf(dialog()).getMessage());
		login("ann@x.org", "pw");
		popup(list, later, 2);
		assertEquals(later, next(list).getStringExtra("taskid"));
	}

	@Test
	public void contextMenuDeletesAfterYesOrEdits() {
		timebasedTask list = start(timebasedTask.class);
		// Edit opens manageTimebasedTask; Delete asks first, so No keeps tomorrow and Yes removes
		// the next-week task from the table and from the view.
		contextMenu(list.findViewById(Integer.parseInt(tomorrow)), "Edit");
		assertEquals(manageTimebasedTask.class.getName(), next(list).getComponent().getClassName());
		contextMenu(list.findViewById(Integer.parseInt(tomorrow)), "Delete");
		answer(DialogInterface.BUTTON_NEGATIVE);
		contextMenu(list.findViewById(Integer.parseInt(later)), "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[Later today, Tomorrow, Last week]", rows("SELECT taskname FROM timebasedlist").toString());
		assertFalse(texts(list.findViewById(R.id.tblLayTableBody)).contains("Next week"));
	}

	@Test
	public void optionsMenuOpensEachScreen() {
		timebasedTask list = start(timebasedTask.class);
		// Logged out, Synchronize prompts for a login and Yes leads to signin; after login the
		// loop passes each title as the assertion message, so a failure names the menu item.
		menu(list, "Synchronize");
		assertEquals("You are not logged in. Do you want to login...?", shadowOf(dialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(signin.class.getName(), next(list).getComponent().getClassName());
		login("ann@x.org", "pw");
		String[] titles = { "Synchronize", "Add Task", "Setting", "Help", "Feedback", "About Us", "Home" };
		Class<?>[] screens = { synchronize.class, addTimebasedTask.class, settings.class, helpMenu.class, mail.class, aboutus.class, homepage.class };
		for (int i = 0; i < titles.length; i++) {
			menu(list, titles[i]);
			assertEquals(titles[i], screens[i].getName(), next(list).getComponent().getClassName());
		}
	}
}
