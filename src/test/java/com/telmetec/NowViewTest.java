/*
 * Tests the NowView alarm screen as the alarm broadcast opens it. It shows today's note and plays
 * the sound in a loop. The sound stops on OK, back, a touch or a ringing call, but not when a call
 * is off-hook. OK also cancels the pending alarm and closes the screen, and a destroyed screen
 * stops listening for phone state. ring() drives the whole path from broadcast to activity, and
 * the MediaPlayer the screen creates is captured so its state can be checked.
 */
package com.telmetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NowViewTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by the create listener in ring() to the last MediaPlayer made, so each ring() replaces
	 * it.
	 */
	private MediaPlayer player;

	/** the alarm goes off: its broadcast reaches AlarmReceiver, which opens the alarm screen */
	private ActivityController<NowView> ring() throws Exception {
		// the host's part: the alarm sound as a playable medium
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.telmetec/" + R.raw.video),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		// Sends the broadcast the alarm would send; idling the main looper delivers it to
		// AlarmReceiver. The receiver starts NowView from the application context, so the started
		// intent is read from the application's shadow.
		PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class), 0).send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NowView.class.getName(), started.getComponent().getClassName());
		// Builds the screen from the intent the receiver started and runs it to the resumed state.
		return Robolectric.buildActivity(NowView.class, started).setup();
	}

	private State sound() {
		return ((ShadowMediaPlayer) Shadow.extract(player)).getState();
	}

	@Test
	public void alarmScreenShowsTodaysNoteAndLoopsUntilOk() throws Exception {
		// Key of today's note in yyyyMMdd form.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		app.getSharedPreferences("DATENOTE", 0).edit().putString(today, "call mum").commit();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A pending alarm one minute ahead, so the test can see that OK cancels it.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
				PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class), 0));

		ActivityController<NowView> screen = ring();
		NowView a = screen.get();
		// The header has no 日 after the day number.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd").format(new Date()) + "闹钟提示:",
				((TextView) a.findViewById(R.id.alarmTop)).getText().toString());
		assertEquals("call mum", ((EditText) a.findViewById(R.id.viewtext)).getText().toString());
		assertEquals(State.STARTED, sound());
		assertTrue(player.isLooping());

		// OK releases the player (END state), cancels the alarm and finishes the screen.
		a.submit.performClick();
		assertEquals(State.END, sound());
		assertNull(shadowOf(am).getNextScheduledAlarm());
		assertTrue(a.isFinishing());

		// the closed screen stops listening for calls
		screen.pause().stop().destroy();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tm).getEventFlags());
	}

	@Test
	public void backTouchAndRingingCallStopTheSound() throws Exception {
		NowView a = ring().get();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(State.STOPPED, sound());

		// Calls ring() anew for each case, since the previous player is already stopped.
		a = ring().get();
		long now = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(State.STOPPED, sound());

		a = ring().get();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// An off-hook call leaves the sound playing; only a ringing call stops it, and the screen
		// stays open.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
		assertEquals(State.STARTED, sound());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertEquals(State.STOPPED, sound());
		assertFalse(a.isFinishing());
	}
}
