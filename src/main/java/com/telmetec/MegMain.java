/*
 * Shows and edits the note for one calendar day and lets the user set or cancel a wake-up alarm
 * for that day. onCreate reads year, month and day strings from the launching intent and turns
 * them into a preferences key: the year without its unit character, then a two-digit month and a
 * two-digit day. The note is loaded from that key and the submit button saves it back. The alarm
 * buttons schedule or cancel a broadcast to AlarmReceiver through a PendingIntent with request
 * code 0 and a plain intent, so one alarm exists at a time across all days.
 */
package com.telmetec;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.admogo.AdMogoManager;

import java.util.Calendar;

public class MegMain extends Activity {
	
	int screenWidth;
	static final String PREF = "DATENOTE";
	Button submit;
	Button cancel;
	SharedPreferences sp;
	String year;
	String month;
	String day;
	/**
	 * Month number padded to two digits; it forms the middle of the note key and so must match the
	 * form NowView builds.
	 */
	String monthIntStr = "";

	private Calendar c = null;

	private TextView btn_set;

	private TextView btn_cel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.megmain);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();

		sp = getSharedPreferences(PREF, MODE_PRIVATE);

		submit = (Button) findViewById(R.id.submit);
		cancel = (Button) findViewById(R.id.cancel);

		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry all three extras; if one is absent, trim throws and the
		// screen does not open.
		year = bundle.getString("year").trim();
		month = bundle.getString("month").trim();
		day = bundle.getString("day").trim();
		// the month arrives with a trailing unit character
		Integer monthInt = Integer.parseInt(month.substring(0, month.length() - 1));
		// Example: a month of 3 plus its unit character parses to 3 and becomes "03"; 11 stays
		// "11".
		if(monthInt < 10)
		{
			monthIntStr = "0" + monthInt.toString();
		}else{
			monthIntStr = monthInt.toString();
		}
		
		// The day carries no unit character and is only padded, so "7" becomes "07".
		if (day.length() == 1) {
			day = "0" + day;
		}

		TextView toptext = (TextView) findViewById(R.id.megtop);
		toptext.setText(year + monthIntStr + "月" + day + "日 记事:    ");

		// note key: year without its unit character, then two-digit month and day
		String text = sp.getString(year.substring(0, year.length() - 1) + monthIntStr + day, null);
		// With no stored note the editor keeps its layout default.
		if (text != null) {
			EditText editText = (EditText) findViewById(R.id.edittext);
			editText.setText(text);
		}

		// Shared by both buttons and told apart by identity: only submit writes, and both close
		// the screen. For month 3 and day 7 the key ends in "0307".
		btnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == submit) {
					EditText editText = (EditText) findViewById(R.id.edittext);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString(year.substring(0, year.length() - 1) + monthIntStr + day, String.valueOf(editText.getText()));
					// commit writes synchronously, so the note is stored before finish closes the
					// screen.
					edit.commit();
				}
				finish();
			}
		};
		
		submit.setOnClickListener(btnClick);
		cancel.setOnClickListener(btnClick);
		
		btn_set = (TextView)findViewById(R.id.alarmSubmit);
        btn_cel = (TextView)findViewById(R.id.alarmCancel);    
        
        c = Calendar.getInstance();
        
        btn_set.setText(btn_set.getText() + " ");
        btn_set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker opens at the current hour and minute.
				c.setTimeInMillis(System.currentTimeMillis());
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);

				new TimePickerDialog(MegMain.this, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// The calendar is reset and then set to this screen's day. Calendar.MONTH
						// is zero-based, hence the minus one: month 3 becomes 2. Seconds and
						// milliseconds are zeroed so the alarm fires at the start of the chosen
						// minute.
						c.setTimeInMillis(System.currentTimeMillis());
						c.set(Calendar.YEAR, Integer.parseInt(year.substring(0, year.length() - 1)));
						c.set(Calendar.MONTH, Integer.parseInt(month.substring(0, month.length() - 1)) -1);
						c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
						c.set(Calendar.HOUR_OF_DAY, hourOfDay);
						c.set(Calendar.MINUTE, minute);
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);
						Intent intent = new Intent(MegMain.this, AlarmReceiver.class);
						// Same target, request code 0 and flags 0 as the cancel button and
						// NowView, so setting again replaces any alarm scheduled earlier, even one
						// set from another day's screen.
						PendingIntent sender = PendingIntent.getBroadcast(MegMain.this, 0, intent, 0);
						AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						// RTC_WAKEUP takes wall-clock time and wakes the device; a time already
						// past fires at once.
						am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
					}
				}, hour, minute, true).show();
			}
		});
		btn_cel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               // Cancellation matches by intent equality, so this equivalent PendingIntent removes
               // the pending alarm whichever day set it. The toast shows even when none was
               // pending.
               Intent intent = new Intent(MegMain.this, AlarmReceiver.class);  
               PendingIntent sender = PendingIntent.getBroadcast(MegMain.this, 0, intent, 0);  
               AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);  
               am.cancel(sender);  
               Toast.makeText(MegMain.this, "取消成功！", Toast.LENGTH_LONG).show();
			}
		});
	}

	View.OnClickListener btnClick;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdMogoManager.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes; returning false leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
