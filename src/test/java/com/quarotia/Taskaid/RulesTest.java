/*
 * Checks the date and text rules of datetimefunction against the real clock. It covers
 * next-occurrence dates for each repeat code, the time categories, the seven-day window, and the
 * escaping used for stored task text. Expected dates are computed by walking a Calendar forward
 * from today, so the tests hold on any run date.
 */
package com.quarotia.Taskaid;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** The date and text rules that the time reminders rest on (datetimefunction). */
public class RulesTest extends AppTest {
	private final datetimefunction helper = new datetimefunction(app());

	private static String date(Calendar c) {
		return new SimpleDateFormat("MMM-dd-yyyy", Locale.US).format(c.getTime());
	}

	/** The first day from today on whose field equals value, as the app writes it, at 03:07 PM. */
	private static String firstFromToday(int field, int value, int month) {
		Calendar c = Calendar.getInstance();
		while (c.get(field) != value || (month >= 0 && c.get(Calendar.MONTH) != month))
			c.add(Calendar.DATE, 1);
		return date(c) + " 03:07 PM";
	}

	@Test
	public void nextDateForEachRepeat() {
		// With repeat N a past date comes back unchanged. With D a future date is also unchanged,
		// while a past one moves to today.
		assertEquals("Jan-05-2011 03:07 PM", helper.getNextDateOfReminder("Jan-05-2011 03:07 PM", "N"));
		assertEquals("Jan-05-2041 03:07 PM", helper.getNextDateOfReminder("Jan-05-2041 03:07 PM", "D"));
		assertEquals(date(Calendar.getInstance()) + " 03:07 PM", helper.getNextDateOfReminder("Jan-05-2011 03:07 PM", "D"));

		// Starting two years back and adding a day on each pass covers all seven weekdays. Each
		// must map to that weekday's next occurrence from today.
		Calendar started = Calendar.getInstance();
		started.add(Calendar.YEAR, -2);
		for (int i = 0; i < 7; i++) {
			started.add(Calendar.DATE, 1);
			assertEquals(firstFromToday(Calendar.DAY_OF_WEEK, started.get(Calendar.DAY_OF_WEEK), -1),
					helper.getNextDateOfReminder(date(started) + " 03:07 PM", "W"));
		}
		// month ends: a month without that day is skipped
		for (int day = 25; day <= 31; day++)
			assertEquals(firstFromToday(Calendar.DATE, day, -1), helper.getNextDateOfReminder("Jan-" + day + "-2011 03:07 PM", "M"));
		// A monthly date still in the future is returned as it is.
		assertEquals("Sep-30-2041 03:07 PM", helper.getNextDateOfReminder("Sep-30-2041 03:07 PM", "M"));

		for (int month = 0; month < 12; month++) {
			// Each month's 14th in 2011 must come back as the next 14th of that same month, which
			// is at most a year ahead.
			started.set(2011, month, 14);
			assertEquals(firstFromToday(Calendar.DATE, 14, month), helper.getNextDateOfReminder(date(started) + " 03:07 PM", "Y"));
		}
		// 29 February comes back only in a leap year
		assertEquals(firstFromToday(Calendar.DATE, 29, Calendar.FEBRUARY), helper.getNextDateOfReminder("Feb-29-2008 03:07 PM", "Y"));
	}

	@Test
	public void categoryPassedLaterTodayTomorrowUpcoming() {
		assertEquals(0, helper.getCategoryType(when(-3, 0)));
		assertEquals(0, helper.getCategoryType(when(0, -1)));
		assertEquals(1, helper.getCategoryType(when(0, 2)));
		assertEquals(2, helper.getCategoryType(when(1, 0)));
		assertEquals(3, helper.getCategoryType(when(2, 0)));
	}

	@Test
	public void weekCountTakesTheComingSevenDays() {
		// A one-off task counts only from now to seven days ahead. Old daily and weekly tasks
		// still count through their next occurrence.
		assertTrue(helper.isComingInWeek(when(0, 2), "N"));
		assertTrue(helper.isComingInWeek(when(6, 0), "N"));
		assertFalse(helper.isComingInWeek(when(8, 0), "N"));
		assertFalse(helper.isComingInWeek(when(0, -1), "N"));
		assertTrue(helper.isComingInWeek(when(-30, 2), "D"));
		assertTrue(helper.isComingInWeek(when(-26, 0), "W"));
	}

	@Test
	public void taskTextIsEscapedForStorageAndBack() {
		String text = "Ann's \"big\" day: 50% off & <free> +1 -2 *3 ^4 $5! a/b? me@x `q` back\\slash";
		// Single quotes are doubled, and the other marks gain a backslash. Only the prefix is
		// checked, but the full round trip must return the original text.
		String stored = helper.str_escape_sequence(text);
		assertTrue(stored, stored.startsWith("Ann''s \\\\\"big\\\\\" day: 50\\% off \\& \\<free\\> \\+1 \\-2 \\*3 \\^4 \\$5\\! a\\/b\\? me\\@x"));
		assertEquals(text, helper.str_revescape_sequence(stored));
		assertEquals("", helper.str_escape_sequence(null));
	}
}
