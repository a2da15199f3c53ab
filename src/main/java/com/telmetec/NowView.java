/*
 * Alarm screen for one day. It reads year, month and day extras, with the month as a plain number,
 * pads month and day to two digits, and shows the note stored under year plus month plus day, the
 * same key layout MegMain saves under. A looping sound starts at once. Touch, the back key or an
 * incoming call only stop it; the OK button also releases the player, cancels the pending alarm
 * broadcast and closes. A call-state listener is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.telmetec;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class NowView extends Activity {

	static final String PREF = "DATENOTE";
	Button submit;
	SharedPreferences sp;
	String year;
	String month;
	String day;
	String monthIntStr = "";
	private MediaPlayer mMoveVoice;
	/**
	 * Kept in a field so that the same instance can be unregistered in onDestroy.
	 */
	private final TeleListerer teleListerer = new TeleListerer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nowview);

		sp = getSharedPreferences(PREF, MODE_PRIVATE);

		submit = (Button) findViewById(R.id.submitOK);

		Bundle bundle = getIntent().getExtras();
		year = bundle.getString("year").trim();
		month = bundle.getString("month").trim();
		day = bundle.getString("day").trim();
		// The month is parsed whole, so a trailing unit character would throw here.
		Integer monthInt = Integer.parseInt(month);
		if (monthInt < 10) {
			monthIntStr = "0" + monthInt.toString();
		} else {
			monthIntStr = monthInt.toString();
		}

		if (day.length() == 1) {
			day = "0" + day;
		}

		TextView toptext = (TextView) findViewById(R.id.alarmTop);
		toptext.setText(year + "年" + monthIntStr + "月" + day + "闹钟提示:");

		// With no stored note the view keeps its layout default.
		String text = sp.getString(year + monthIntStr + day, null);
		if (text != null) {
			EditText editText = (EditText) findViewById(R.id.viewtext);
			editText.setText(text);
		}

		mMoveVoice = MediaPlayer.create(this, R.raw.video);
		mMoveVoice.start();
		// Looping continues until stop is called by touch, back, a ringing call or the OK button.
		mMoveVoice.setLooping(true);

		btnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == submit) {
					// stop only while playing; after release this player cannot be used again.
					if (mMoveVoice.isPlaying()) {
						mMoveVoice.stop();
					}
					mMoveVoice.release();
					// Matches the PendingIntent MegMain schedules (same target, request code 0,
					// flags 0), so a still-pending alarm is cleared too.
					Intent intent = new Intent(NowView.this, AlarmReceiver.class);
					PendingIntent sender = PendingIntent.getBroadcast(NowView.this, 0, intent, 0);
					AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					am.cancel(sender);
				}
				finish();
			}
		};

		submit.setOnClickListener(btnClick);

		// silence the alarm when a call comes in
		TelephonyManager mTelephoneMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		mTelephoneMgr.listen(teleListerer, PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(teleListerer, PhoneStateListener.LISTEN_NONE);
		mMoveVoice.release();
	}

	View.OnClickListener btnClick;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back and touch only stop the sound. The player is released by the submit button or
			// when the screen is destroyed.
			if (mMoveVoice.isPlaying()) {
				mMoveVoice.stop();
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives touches not consumed by a child view and returns false.
		if (mMoveVoice.isPlaying()) {
			mMoveVoice.stop();
		}
		return false;
	}

	/**
	 * Reads the outer player. Only RINGING is handled; other states are ignored, so the sound does
	 * not resume after a call.
	 */
	class TeleListerer extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (mMoveVoice.isPlaying()) {
					mMoveVoice.stop();
				}
				break;
			}
		}
	}
}
