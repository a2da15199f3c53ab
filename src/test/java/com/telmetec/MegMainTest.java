/*
 * Tests the MegMain note screen opened for 2030-03-07. They cover its header, saving or discarding
 * the note in the DATENOTE preferences under key 20300307, and setting and cancelling a wake-up
 * alarm for a time picked on that day.
 */
package com.telmetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MegMainTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences notes = app.getSharedPreferences("DATENOTE", 0);

	/** opens the note screen with the extras as the calendar builds them for 2030-03-07 */
	private MegMain open() {
		Intent intent = new Intent(app, MegMain.class);
		// Year and month come padded and with their unit, as DateNote's labels show them. The
		// screen turns them into the zero-padded date seen in the header and in the key.
		intent.putExtra("year", " 2030年 ").putExtra("month", " 3月 ").putExtra("day", "7");
		return Robolectric.buildActivity(MegMain.class, intent).setup().get();
	}

	@Test
	public void noteIsSavedUnderTheCalendarsKeyAndShownAgain() {
		MegMain a = open();
		assertEquals("2030年03月07日 记事:    ", ((TextView) a.findViewById(R.id.megtop)).getText().toString());
		((EditText) a.findViewById(R.id.edittext)).setText("buy flowers");
		// Cancel closes the screen without storing the typed text.
		a.cancel.performClick();
		assertTrue(a.isFinishing());
		assertNull(notes.getString("20300307", null));

		a = open();
		((EditText) a.findViewById(R.id.edittext)).setText("buy flowers");
		a.submit.performClick();
		assertTrue(a.isFinishing());
		assertEquals("buy flowers", notes.getString("20300307", null));

		// A fresh screen for the same day loads the stored note into the editor.
		assertEquals("buy flowers", ((EditText) open().findViewById(R.id.edittext)).getText().toString());
	}

	@Test
	public void alarmIsSetForThatDayAndCancelled() {
		MegMain a = open();
		a.findViewById(R.id.alarmSubmit).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets 06:45 on the picker and presses its OK button directly, the call a user's tap would
		// trigger.
		picker.updateTime(6, 45);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// The alarm is an RTC_WAKEUP alarm on the chosen day at 06:45, with seconds zeroed, and it
		// broadcasts to AlarmReceiver.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(2030, when.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, when.get(Calendar.MONTH));
		assertEquals(7, when.get(Calendar.DAY_OF_MONTH));
		assertEquals(6, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, when.get(Calendar.MINUTE));
		assertEquals(0, when.get(Calendar.SECOND));
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Cancelling removes the scheduled alarm and confirms with a toast.
		a.findViewById(R.id.alarmCancel).performClick();
		assertNull(shadowOf(am).getNextScheduledAlarm());
		assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
	}
}
