/*
 * Robolectric tests of the DateNote calendar screen. They cover the header and month grid shown at
 * launch, the backgrounds that mark today and days with notes, the month and year arrows with
 * their 1900--2050 limit, opening MegMain for a tapped day, and the exit dialog. Notes are put
 * straight into the DATENOTE shared preferences under yyyyMMdd keys, the store the screen reads.
 * Cells are located with cell(), which assumes the grid shows today's month with Sunday in column
 * 0.
 */
package com.telmetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telmetec.dateTime.DateTimeMain;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DateNoteTest {
	private final Calendar today = Calendar.getInstance();

	private ActivityController<DateNote> launch() {
		// Launches through the package's launcher intent, as the home screen would, and runs the
		// activity through create, start and resume.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.telmetec");
		return Robolectric.buildActivity(DateNote.class, intent).setup();
	}

	private static String text(DateNote a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int background(View v) {
		// Returns the drawable resource the background was made from, so the test can tell the bg9
		// variants apart.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** the cell of the given day in the month that is shown, today's month in these tests */
	private int cell(int day) {
		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, so a month starting on a Wednesday (4) puts day 1 in cell 3
		// and day 10 in cell 12.
		return first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
	}

	private static void putNote(String key, String note) {
		// commit() writes synchronously, so the note is in place before the activity reads the
		// preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("DATENOTE", 0).edit()
				.putString(key, note).commit();
	}

	private String key(int day) {
		// Zero-pads the day, so day 7 of March 2030 becomes 20300307.
		return new SimpleDateFormat("yyyyMM").format(today.getTime()) + (day < 10 ? "0" : "") + day;
	}

	@Test
	public void launcherShowsTodaysMonth() {
		DateNote a = launch().get();
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + "  "
				+ DateTimeMain.getWeek(), text(a, R.id.top1));
		assertEquals(DateTimeMain.getLunar(), text(a, R.id.top2));
		int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH) + 1;
		assertEquals(" " + year + "年 ", text(a, R.id.year));
		assertEquals(" " + month + "月 ", text(a, R.id.month));
		assertEquals(DateTimeMain.getCurLunar(year, month), text(a, R.id.selected));
		// the first day sits under its weekday, the last day ends the month, the rest stay blank
		int last = today.getActualMaximum(Calendar.DAY_OF_MONTH);
		assertTrue(a.dateView[cell(1)].getText().toString().startsWith(" 1\n"));
		assertTrue(a.dateView[cell(last)].getText().toString().startsWith(" " + last + "\n"));
		// Only a month that doesn't start on Sunday has a blank cell before day 1.
		if (cell(1) > 0)
			assertEquals("", a.dateView[cell(1) - 1].getText().toString().trim());
		assertEquals("", a.dateView[cell(last) + 1].getText().toString().trim());
		// Cells 0 and 6 are the Sunday and Saturday columns, drawn red; weekdays are black.
		assertEquals(Color.RED, a.dateView[0].getCurrentTextColor());
		assertEquals(Color.RED, a.dateView[6].getCurrentTextColor());
		assertEquals(Color.BLACK, a.dateView[1].getCurrentTextColor());
	}

	@Test
	public void backgroundsTellTodayAndNotesApart() {
		int day = today.get(Calendar.DAY_OF_MONTH), other = day == 1 ? 2 : 1;
		putNote(key(other), "dentist");
		DateNote a = launch().get();
		assertEquals(R.drawable.bg9now, background(a.dateView[cell(day)]));
		assertEquals(R.drawable.bg9busy, background(a.dateView[cell(other)]));
		// plain is 3 or 4 and other is 1 or 2, so neither collides with today or the noted day,
		// and days 1 to 4 exist in every month.
		int plain = day == 3 ? 4 : 3;
		assertEquals(R.drawable.bg9, background(a.dateView[cell(plain)]));
		putNote(key(day), "meeting");
		// The note is added after launch. backNow redraws the month, and today's cell then shows
		// the today-with-note background.
		a.backNow.performClick();
		assertEquals(R.drawable.bg9nowbusy, background(a.dateView[cell(day)]));
	}

	@Test
	public void arrowsWrapAndKeepTheYearInRange() {
		DateNote a = launch().get();
		// The arrows read the current year and month from these labels, so setting the text is
		// enough to start from December 2030.
		a.month.setText(" 12月 ");
		a.year.setText(" 2030年 ");
		// Next from December wraps to January of the following year and updates the line with the
		// selected date.
		a.monthRigth.performClick();
		assertEquals(" 2031年 ", text(a, R.id.year));
		assertEquals(" 1月 ", text(a, R.id.month));
		assertTrue(text(a, R.id.selected).startsWith("国历:2031年1月  "));
		a.monthLeft.performClick();
		assertEquals(" 2030年 ", text(a, R.id.year));
		assertEquals(" 12月 ", text(a, R.id.month));
		a.yearLeft.performClick();
		assertEquals(" 2029年 ", text(a, R.id.year));
		a.yearRigth.performClick();
		assertEquals(" 2030年 ", text(a, R.id.year));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// At the edge the year arrows leave the label unchanged; going down from 1901 also shows
		// the range message in a dialog.
		a.year.setText(" 1901年 ");
		a.yearLeft.performClick();
		assertEquals(" 1901年 ", text(a, R.id.year));
		assertEquals("只支持1900--2050时间",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Going up from 2049 also leaves the year unchanged.
		a.year.setText(" 2049年 ");
		a.yearRigth.performClick();
		assertEquals(" 2049年 ", text(a, R.id.year));

		// backNow returns to today's year and month from wherever the grid stands.
		a.backNow.performClick();
		assertEquals(" " + today.get(Calendar.YEAR) + "年 ", text(a, R.id.year));
		assertEquals(" " + (today.get(Calendar.MONTH) + 1) + "月 ", text(a, R.id.month));
	}

	@Test
	public void tappingADayOpensItsNoteAndShowsItOnReturn() {
		ActivityController<DateNote> controller = launch();
		DateNote a = controller.get();
		// Uses day 9, or day 8 when today is the 9th, so the expected background is the plain note
		// one and not today's.
		int day = today.get(Calendar.DAY_OF_MONTH) == 9 ? 8 : 9;
		if (cell(1) > 0) {
			// A blank cell before day 1 starts no activity.
			a.dateView[cell(1) - 1].performClick();
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		a.dateView[cell(day)].performClick();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(MegMain.class.getName(), opened.getComponent().getClassName());
		// MegMain receives the labels' text as shown, padding and unit included, and the day as a
		// bare number.
		assertEquals(" " + today.get(Calendar.YEAR) + "年 ", opened.getStringExtra("year"));
		assertEquals(" " + (today.get(Calendar.MONTH) + 1) + "月 ", opened.getStringExtra("month"));
		assertEquals(String.valueOf(day), opened.getStringExtra("day"));

		// The note appears while the screen is paused, as if written in MegMain; on resume the
		// grid is redrawn and the day is marked.
		controller.pause();
		putNote(key(day), "written in MegMain");
		controller.resume();
		assertEquals(R.drawable.bg9busy, background(a.dateView[cell(day)]));
	}

	@Test
	public void backAsksBeforeExit() {
		DateNote a = launch().get();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the dialog's pending work on the main looper before checking whether the activity
		// is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
