/*
 * Robolectric tests for MainActivity's diary grid, which is stored as app-private text files.
 * Subjects are keyed by weekday ("day" plus DAY_OF_WEEK), homework and marks by date ("date" plus
 * year-month-day), and the saved subject list lives in predmet.txt. Each test writes its fixture
 * files before start() so the activity sees them on creation. The tests then drive cells, menus,
 * dialogs or calendar taps and check both the view text and the file contents.
 */
package doktor.bog.myschooldiary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Captured once per test instance, so the file keys below match the day start() loads by
	 * default.
	 */
	private final Calendar today = Calendar.getInstance();
	private final String date = date(today);
	/**
	 * DAY_OF_WEEK runs 1 (Sunday) to 7, so weekday files are day1 to day7.
	 */
	private final String day = "day" + today.get(Calendar.DAY_OF_WEEK);

	/**
	 * Calendar.MONTH is zero-based and nothing is padded, so month index 1 and day 5 give the
	 * suffix -1-5.
	 */
	private static String date(Calendar c) {
		return "date" + c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-"
				+ c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Uses the same app-private storage the activity opens, replacing any earlier content of that
	 * name.
	 */
	private static void write(String name, String text) throws IOException {
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name,
				Context.MODE_PRIVATE)) {
			out.write(text.getBytes());
		}
	}

	private static String read(String name) throws IOException {
		try (InputStream in = RuntimeEnvironment.getApplication().openFileInput(name)) {
			return new String(in.readAllBytes());
		}
	}

	private static MainActivity start() {
		// setup() runs create, start and resume, so the rows are filled from files present at this
		// moment.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static AlertDialog tap(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Returns null when the click opened no dialog, which is how the subject test detects the
		// toast-only path.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types into the dialog's field and presses its positive button. */
	private static void answer(AlertDialog dialog, String input) {
		((EditText) shadowOf(dialog).getView()).setText(input);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main thread by the button click before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTodaysSubjectsHomeworkAndMarks() throws IOException {
		write(day + "predmet1.txt", "Math");
		write(date + "predmet1.txt", "p. 12");
		write(date + "o1.txt", "5");

		MainActivity activity = start();

		assertEquals("Math", text(activity, R.id.predmet1));
		// The homework cell shows a "+" marker when that date's file exists and a "-" marker when
		// it does not.
		assertEquals("\t+\t\t", text(activity, R.id.dz1));
		assertEquals("5", text(activity, R.id.o1));
		assertEquals("\t-\t\t", text(activity, R.id.dz2));
	}

	@Test
	public void tappedDayReloadsTheRowsForThatDate() throws IOException {
		MainActivity activity = start();
		CalendarView calendar = (CalendarView) activity.findViewById(R.id.calendarView1);
		ListView weeks = (ListView) calendar.findViewById(android.R.id.list);
		// Every date of the weeks on show gets a homework file and a mark, each weekday a subject.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(calendar.getMinDate());
		// Starts one week before the first visible row, and the loop covers the visible rows plus
		// one spare week on each side, so any tapped cell has files.
		c.add(Calendar.DAY_OF_MONTH, 7 * (weeks.getFirstVisiblePosition() - 1));
		for (int i = 0; i < 7 * (weeks.getChildCount() + 2); i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			write(date(c) + "predmet2.txt", "homework");
			write(date(c) + "o2.txt", "" + c.get(Calendar.DAY_OF_MONTH));
		}
		for (int d = 1; d <= 7; d++) {
			write("day" + d + "predmet2.txt", "subject" + d);
		}

		// A middle row at 90% of its width lands on a day cell near the end of that week.
		View week = weeks.getChildAt(weeks.getChildCount() / 2);
		float x = week.getWidth() * 0.9f, y = week.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down then up at the same point 10 ms later forms a tap that selects that day.
		week.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));

		Calendar picked = Calendar.getInstance();
		picked.setTimeInMillis(calendar.getDate());
		// The selected day must differ from today, or the reload would prove nothing.
		assertFalse(date.equals(date(picked)));
		assertEquals("subject" + picked.get(Calendar.DAY_OF_WEEK), text(activity, R.id.predmet2));
		assertEquals("\t+\t\t", text(activity, R.id.dz2));
		assertEquals("" + picked.get(Calendar.DAY_OF_MONTH), text(activity, R.id.o2));
	}

	@Test
	public void newSubjectHeadsTheListAndRestarts() throws IOException {
		write("predmet.txt", "Math\nArt\n");
		MainActivity activity = start();

		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_red));
		answer(ShadowAlertDialog.getLatestAlertDialog(), "Biology and chemistry");

		// Input is cut to 15 characters ("Biology and che") and put ahead of the existing
		// subjects.
		assertEquals("Biology and che\nMath\nArt\n", read("predmet.txt"));
		// Saving a subject finishes the activity and starts a fresh MainActivity.
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void subjectCellOffersTheSavedSubjectsOnceOneExists() throws IOException {
		MainActivity activity = start();
		assertNull(tap(activity, R.id.predmet3));
		assertEquals(activity.getString(R.string.first), ShadowToast.getTextOfLatestToast());

		write("predmet.txt", "Math\nArt\n");
		activity = start();
		AlertDialog list = tap(activity, R.id.predmet3);
		// Saved subjects appear in file order, followed by a clear entry.
		assertArrayEquals(new CharSequence[] { "Math", "Art", activity.getString(R.string.clene) },
				shadowOf(list).getItems());
		shadowOf(list).clickOnItem(1);

		assertEquals("Art", text(activity, R.id.predmet3));
		// The choice is stored under the weekday key, not the date.
		assertEquals("Art", read(day + "predmet3.txt"));
	}

	@Test
	public void clearEntryEmptiesTheRowAndItsFile() throws IOException {
		write("predmet.txt", "Math\n");
		write(day + "predmet4.txt", "Math");
		MainActivity activity = start();
		assertEquals("Math", text(activity, R.id.predmet4));

		// With one saved subject, item 1 is the clear entry; the file stays but becomes empty.
		shadowOf(tap(activity, R.id.predmet4)).clickOnItem(1);

		assertEquals("", text(activity, R.id.predmet4));
		assertEquals("", read(day + "predmet4.txt"));
	}

	@Test
	public void homeworkDialogShowsAndSavesTheText() throws IOException {
		write(date + "predmet5.txt", "p. 12");
		MainActivity activity = start();

		AlertDialog dialog = tap(activity, R.id.dz5);
		assertEquals("p. 12", ((EditText) shadowOf(dialog).getView()).getText().toString());
		// An empty answer leaves the existing homework text unchanged.
		answer(dialog, "");
		assertEquals("p. 12", read(date + "predmet5.txt"));

		answer(tap(activity, R.id.dz6), "ex. 3");
		assertEquals("ex. 3", read(date + "predmet6.txt"));
		assertEquals("\t+\t\t", text(activity, R.id.dz6));

		// Homework of 1 December is not shown on 11 February.
		activity.year1 = 2014;
		// The month index is zero-based; setting these fields makes the dialog save under that
		// date.
		activity.month1 = 11;
		activity.dayOfMonth1 = 1;
		answer(tap(activity, R.id.dz7), "p. 40");
		// Reloads for a different date, so the file saved above is not matched.
		activity.loadHomework(2014, 1, 11);
		assertEquals("\t-\t\t", text(activity, R.id.dz7));
	}

	@Test
	public void markDialogSavesAtMostFiveCharacters() throws IOException {
		MainActivity activity = start();

		answer(tap(activity, R.id.o7), "");
		// An empty mark creates no file at all.
		assertThrows(FileNotFoundException.class, () -> read(date + "o7.txt"));

		answer(tap(activity, R.id.o8), "5+ well done");
		// "5+ well done" is truncated to its first five characters.
		assertEquals("5+ we", read(date + "o8.txt"));
		assertEquals("5+ we", text(activity, R.id.o8));

		// The mark of 1 December is not shown on 11 February.
		activity.year1 = 2014;
		activity.month1 = 11;
		activity.dayOfMonth1 = 1;
		answer(tap(activity, R.id.o6), "4");
		activity.loadMarks(2014, 1, 11);
		assertEquals("", text(activity, R.id.o6));
	}
}
