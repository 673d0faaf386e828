package com.quarotia.Taskaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;

public class TodoTest extends AppTest {
	/** Types into the open "Enter Todo ..." dialog and presses Ok. */
	static void enter(String title) {
		((EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0)).setText(title);
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * A category row gives its title and then its + button, so Packing with Socks under it reads
	 * Packing, +, Socks.
	 */
	private static List<String> shown(addTodo todo) {
		return texts(todo.findViewById(R.id.tblBody));
	}

	private static View categoryButton(addTodo todo, String todoid) {
		return todo.findViewById(Integer.parseInt(todoid)).findViewById(R.id.btnAddCategory);
	}

	@Test
	public void categoriesItemsDoneUndoneAndFilters() {
		String task = timeTask("Trip", when(3, 0), "N");
		addTodo todo = start(addTodo.class, "taskid", task, "ReminderType", "Timebased");
		assertEquals("Trip", ((android.widget.TextView) todo.findViewById(R.id.tvTaskName)).getText().toString());
		click(todo, R.id.imgbtnPlus);
		enter("Packing");
		click(todo, R.id.imgbtnPlus);
		enter("Papers");
		List<String> ids = rows("SELECT todoid FROM todolist WHERE categorytype = 'C' ORDER BY todoid");
		categoryButton(todo, ids.get(0)).performClick();
		idle();
		enter("Socks");
		categoryButton(todo, ids.get(0)).performClick();
		idle();
		enter("Hat; scarf");
		// The semicolon is refused with a message and no item is added, as the later list shows.
		assertEquals("special characters are not allowed", shadowOf(dialog()).getMessage());
		categoryButton(todo, ids.get(1)).performClick();
		idle();
		enter("Passport");
		assertEquals("[Packing, +, Socks, Papers, +, Passport]", shown(todo).toString());

		String passport = rows("SELECT todoid FROM todolist WHERE title = 'Passport'").get(0);
		// A click on an item marks it done; under All a second click sets it back, so both items
		// end as U.
		todo.findViewById(Integer.parseInt(passport)).performClick();
		idle();
		click(todo, R.id.btnDone);
		assertEquals("[Packing, +, Papers, +, Passport]", shown(todo).toString());
		click(todo, R.id.btnUndone);
		assertEquals("[Packing, +, Socks, Papers, +]", shown(todo).toString());
		click(todo, R.id.btnAll);
		todo.findViewById(Integer.parseInt(passport)).performClick();
		idle();
		assertEquals("[U, U]", rows("SELECT status FROM todolist WHERE categorytype = 'I'").toString());
	}

	@Test
	public void deletingAnItemOrCategoryKeepsOtherTasksTodos() {
		String trip = timeTask("Trip", when(3, 0), "N");
		String party = timeTask("Party", when(4, 0), "N");
		sql("INSERT INTO todolist (todoid, title, refid, categorytype, remindertype) VALUES (?, 'Packing', ?, 'C', 'T')", trip, trip);
		sql("INSERT INTO todolist (todoid, title, refid, categorytype, remindertype) VALUES (?, 'Socks', ?, 'I', 'T')", party, trip);
		sql("INSERT INTO todolist (title, refid, categorytype, remindertype) VALUES ('Food', ?, 'C', 'T')", party);
		String food = rows("SELECT todoid FROM todolist WHERE title = 'Food'").get(0);
		sql("INSERT INTO todolist (title, refid, categorytype, remindertype) VALUES ('Cake', ?, 'I', 'T')", food);

		addTodo todo = start(addTodo.class, "taskid", trip, "ReminderType", "Timebased");
		contextMenu(todo.findViewById(Integer.parseInt(party)), "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[Packing, +]", shown(todo).toString());
		contextMenu(todo.findViewById(Integer.parseInt(trip)), "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[]", shown(todo).toString());
		assertEquals("[Food, Cake]", rows("SELECT title FROM todolist").toString());
	}
}
