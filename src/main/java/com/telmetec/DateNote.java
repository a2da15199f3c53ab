/*
 * Shows a month grid of 42 day cells, six rows of seven starting on Sunday. Each cell holds the
 * Gregorian day number and a lunar label, and its background marks today and days with a saved
 * note. The shown year and month live only in the text of the year and month labels, which every
 * handler parses back into numbers. The arrow buttons and the back-to-now label rewrite those
 * labels and then call updatePanel to redraw. Tapping a day starts MegMain with the label texts
 * and the day number, and on resume onResume repaints just that tapped cell from the shared
 * preferences, keyed by date.
 */
package com.telmetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.admogo.AdMogoManager;
import com.telmetec.dateTime.ChineseCalendar;
import com.telmetec.dateTime.DateTimeMain;
import com.telmetec.dateTime.LunarDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings(value = { "null" })
public class DateNote extends Activity {
	public static final String TAG = "DATENOTE";
	TextView year;
	TextView month;
	// A fixed pool of cells large enough for any month: if day 1 falls on Saturday (index 6), 31
	// days reach index 36. updatePanel detaches and re-adds these same views on every redraw
	// instead of creating new ones.
	TextView dateView[] = new TextView[42];
	ImageView yearLeft,yearRigth,monthLeft,monthRigth; 
	TextView backNow;
	public static final int FLAG_CONTINUE_LAST_GAME = 1;
	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String DAY = "day";
	TextView writeTV;
	// Day number of the last tapped cell, set by the tap handlers and emptied by updatePanel;
	// onResume repaints only when it is non-empty.
	String writeDay = "";
	// Scratch flag shared by updatePanel and onResume, set to 1 while the cell being painted has a
	// saved note. It is static, so every instance of this activity shares it; each pass resets it
	// before or after painting a cell.
	private static int busy = 0;
	String SecondH = "";
	int screenWidthMain;
	/**
	 * 屏幕的宽度
	 */
	int SCREENWIDTH = 0;
	String nullStrNoEnter = "";
	String nullStr = "   \n   ";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidthMain = display.getWidth();
		
		DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels; 
        SCREENWIDTH = dm.widthPixels;
        int i = 0;
        // Builds a run of spaces from the width. For example, 480 px gives 480/6/5 = 16, (16-2)/2
        // = 7, and 7-5 = 2 spaces; widths below 420 px give none because the bound drops to zero.
        for(i = 0; i < (screenWidth / 6 / 5 - 2) / 2 - 5; i ++)
        	SecondH = SecondH + " ";
        // Notes are read from this preference file under keys of the form yyyyMMdd with month and
        // day zero-padded, so year 2024, month 3, day 5 is '20240305'.
        sp = getSharedPreferences(PREF, MODE_PRIVATE);
        ImageView mainView = (ImageView) findViewById(R.id.leftImage);
        
        TextView top1 = (TextView) findViewById(R.id.top1);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date();  
        String getWeek = DateTimeMain.getWeek();
		top1.setText(simpleDateFormat.format(date) + "  "+getWeek); 
		
		TextView top2 = (TextView) findViewById(R.id.top2);
        String lunar = DateTimeMain.getLunar();
		top2.setText(lunar);
		
		year = (TextView) findViewById(R.id.year);
		// The label holds text like ' 2024年 '. Every handler trims it and drops the last character
		// to get the number back, so this format must be kept wherever the label is set.
		year.setText(" " + String.valueOf(Calendar.getInstance().get(Calendar.YEAR))+"年 ");
		month = (TextView) findViewById(R.id.month);
		month.setText(" " + String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1)+"月 ");
		
		yearLeft = (ImageView)findViewById(R.id.yearleft);
		yearRigth = (ImageView)findViewById(R.id.yearright);
		monthLeft= (ImageView)findViewById(R.id.monthleft);
		monthRigth = (ImageView)findViewById(R.id.monthright);
		
		// Resets both labels to the current year and month and redraws the grid.
		nowClick = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				year.setText(" " + String.valueOf(Calendar.getInstance().get(Calendar.YEAR))+"年 ");
				month.setText(" " + String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1)+"月 ");
				updatePanel();
			}
		};
		
		backNow = (TextView)findViewById(R.id.backNow);
		backNow.setOnClickListener(nowClick);
		
		vtClick = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Remembers the tapped view so onResume can repaint it after the note screen
				// closes.
				writeTV = (TextView) v;
				String strTmp = writeTV.getText().toString().trim();
				//现在点哪年哪月哪天
				if(!strTmp.equals("")){
				Intent intent = new Intent(DateNote.this, MegMain.class);
				// setFlags replaces any flags already on the intent with this value rather than
				// adding to them.
				intent.setFlags(FLAG_CONTINUE_LAST_GAME);
				Bundle bundle = new Bundle();
				// Year and month go out as the raw label text, with the spaces and suffix
				// character, not as numbers.
				bundle.putString(YEAR, DateNote.this.year.getText().toString());
				bundle.putString(MONTH, DateNote.this.month.getText().toString());
				// Drops the two-character lunar label and trims. Portrait text ' 15', a newline
				// and '初五', or landscape text '15 初五', both give '15'.
				writeDay = strTmp.substring(0, strTmp.length() - 2).trim();
				bundle.putString(DAY, writeDay);
				intent.putExtras(bundle);
				startActivity(intent);
				}
			}
		};
		
		vtLongClick = new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				writeTV = (TextView) v;
				String strTmp = writeTV.getText().toString().trim();
				//现在点哪年哪月哪天
				if(!strTmp.equals("")){
				Intent intent = new Intent(DateNote.this, MegMain.class);
				intent.setFlags(FLAG_CONTINUE_LAST_GAME);
				Bundle bundle = new Bundle();
				bundle.putString(YEAR, DateNote.this.year.getText().toString());
				bundle.putString(MONTH, DateNote.this.month.getText().toString());
				writeDay = strTmp.substring(0, strTmp.length() - 2).trim();
				bundle.putString(DAY, writeDay);
				intent.putExtras(bundle);
				startActivity(intent);
				}
				return false;
			}
		};
		
		for (i = 0; i < 42; i++) {
			dateView[i] = new TextView(this);
			dateView[i].setBackgroundResource(R.drawable.bg9);
			dateView[i].setGravity(Gravity.CENTER);
			// These indices are the first and last column of each row. The grid starts at weekday
			// 0 from Date.getDay, so they are the Sunday and Saturday columns and are drawn red.
			if (i == 0 || i == 6 || i == 7 || i == 13 || i == 14 || i == 20
					|| i == 21 || i == 27 || i == 28 || i == 34 || i == 35 || i == 41) {
				dateView[i].setTextColor(Color.RED);
			} else {
				dateView[i].setTextColor(Color.BLACK);
			}
			dateView[i].setOnClickListener(vtClick);
		}
		// First draw, using the current year and month set in the labels above.
		updatePanel();
		
		btnClick =new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				String yearStr;
				String monthStr;
				String yearStrNow;
				String monthStrNow;
				// Each branch parses its label, steps it and writes it back; the updatePanel call
				// at the end redraws for whichever label changed.
				if(v == yearLeft){
					yearStr = year.getText().toString().trim();
					yearStrNow = String.valueOf(Integer.parseInt(yearStr.substring(0, yearStr.length() - 1)) - 1);
					// Stepping the year back onto 1900 shows a warning and lands on 1901, so this
					// arrow never shows 1900.
					if(yearStrNow.equals("1900")){
						new AlertDialog.Builder(DateNote.this)
						.setTitle("对话框").setMessage("只支持1900--2050时间")
						.setPositiveButton("确定",null).show();
						year.setText(" 1901年 ");
					}else{
						year.setText(" " + yearStrNow +"年 ");
					}
				}
				if(v == yearRigth){
					yearStr = year.getText().toString().trim();
					yearStrNow = String.valueOf(Integer.parseInt(yearStr.substring(0, yearStr.length() - 1)) + 1);
					// Stepping the year up onto 2050 is held at 2049 the same way.
					if(yearStrNow.equals("2050")){
						new AlertDialog.Builder(DateNote.this)
						.setTitle("对话框").setMessage("只支持1900--2050时间")
						.setPositiveButton("确定",null).show();
						year.setText(" 2049年 ");
					}else{
						year.setText(" " + yearStrNow +"年 ");
					}
				}
				if(v == monthLeft){
					monthStr = month.getText().toString().trim();
					monthStrNow = String.valueOf(Integer.parseInt(monthStr.substring(0, monthStr.length() - 1)) - 1);
					// Stepping back from January wraps to December of the previous year, so 1月 of
					// 2024 becomes 12月 of 2023.
					if(monthStrNow.equals("0")){
						yearStr = year.getText().toString().trim();
						yearStrNow = String.valueOf(Integer.parseInt(yearStr.substring(0, yearStr.length() - 1)) - 1);
						year.setText(" " + yearStrNow +"年 ");
						month.setText(" 12月 ");
					}else{
						month.setText(" " + monthStrNow +"月 ");
					}
				}
				if(v == monthRigth){
					monthStr = month.getText().toString().trim();
					monthStrNow = String.valueOf(Integer.parseInt(monthStr.substring(0, monthStr.length() - 1)) + 1);
					// Stepping forward from December wraps to January of the next year.
					if(monthStrNow.equals("13")){
						yearStr = year.getText().toString().trim();
						yearStrNow = String.valueOf(Integer.parseInt(yearStr.substring(0, yearStr.length() - 1)) + 1);
						year.setText(" " + yearStrNow +"年 ");
						month.setText(" 1月 ");
					}else{
						month.setText(" " + monthStrNow +"月 ");
					}
				}
				updatePanel();
			}
		};
		
		new Versioned(this).init();
		
		yearLeft.setOnClickListener(btnClick);
		yearRigth.setOnClickListener(btnClick);
		monthLeft.setOnClickListener(btnClick);
		monthRigth.setOnClickListener(btnClick);
	}

	// Opened in onCreate before the first updatePanel, which reads the notes through it.
	SharedPreferences sp;
	
	View.OnClickListener btnClick;
	View.OnClickListener nowClick;
	View.OnClickListener vtClick;
	View.OnLongClickListener vtLongClick;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Calls the ad library's clear when the activity is destroyed.
		AdMogoManager.clear(); 

	}

	@Override
	protected void onResume() {
		super.onResume();
		//判断现在点的这一天有没有数据来改变背景
	    if(!writeDay.trim().equals("")){
			Calendar today = Calendar.getInstance();
			String yearStr = year.getText().toString().trim();
			int yearNum = Integer.parseInt((yearStr.substring(0, yearStr
					.length() - 1)));
			String monthStr = month.getText().toString().trim();
			int monthNum = Integer
					.parseInt(monthStr.substring(0, monthStr.length() - 1));
			String monthStrNull;
			String dayStrNull;
			
			// Builds the same yyyyMMdd key as updatePanel; year 2024, month 3 and day '5' give
			// '20240305'.
			if (monthNum < 10)
				monthStrNull = "0" + String.valueOf(monthNum);
			else
				monthStrNull = String.valueOf(monthNum);
			if(Integer.parseInt(writeDay.trim()) < 10){
				dayStrNull = "0" + String.valueOf(Integer.parseInt(writeDay.trim()));
			}else{
				dayStrNull = String.valueOf(Integer.parseInt(writeDay.trim()));
			}
				busy = 0;
				// The cell is reset to the plain background first, so a cell whose note is now
				// blank loses its busy look.
				writeTV.setBackgroundResource(R.drawable.bg9);
				String sWrite = sp.getString(String.valueOf(yearNum)+monthStrNull+dayStrNull,null);
				if ((sWrite == null) || sWrite.trim().equals("")) {

				} else {
					writeTV.setBackgroundResource(R.drawable.bg9busy);
					busy = 1;
				}
				//判断点的是不是当前时间
				if(Integer.parseInt(writeDay.trim()) == today.get(Calendar.DAY_OF_MONTH) && yearNum == today.get(Calendar.YEAR) && monthNum == today.get(Calendar.MONTH) + 1){
					if(busy == 1){
						writeTV.setBackgroundResource(R.drawable.bg9nowbusy);
					}else{
						writeTV.setBackgroundResource(R.drawable.bg9now);
					}
				}
		}
	}

	// Name of the preference file that holds the date notes read by this activity.
	static final String PREF = "DATENOTE";

	// Redraws the grid for the month in the labels. It clears all six rows, re-adds the 42 cells
	// with blank text, and then fills the day cells from the weekday of day 1 onward with their
	// text and backgrounds.
	public void updatePanel() {
		
		// the cells are redrawn, so the tapped one no longer needs recolouring on resume
		writeDay = "";
		String yearStr = year.getText().toString().trim();
		int yearNum = Integer.parseInt((yearStr.substring(0, yearStr
				.length() - 1)));
		String monthStr = month.getText().toString().trim();
		int monthNum = Integer
				.parseInt(monthStr.substring(0, monthStr.length() - 1));
		// Date takes the year minus 1900 and a zero-based month, and getDay gives 0 for Sunday
		// through 6 for Saturday. That number is the cell index of day 1, so a month starting on a
		// Wednesday begins at cell 3.
		Date date = new Date(yearNum - 1900, monthNum - 1, 1);
		int day = date.getDay();

		TableRow table = (TableRow) findViewById(R.id.tableRow1);
		// The rows must be emptied before re-adding, because the same TextViews are reused and a
		// view can have only one parent.
		table.removeAllViews();
		table = (TableRow) findViewById(R.id.tableRow2);
		table.removeAllViews();
		table = (TableRow) findViewById(R.id.tableRow3);
		table.removeAllViews();
		table = (TableRow) findViewById(R.id.tableRow4);
		table.removeAllViews();
		table = (TableRow) findViewById(R.id.tableRow5);
		table.removeAllViews();
		table = (TableRow) findViewById(R.id.tableRow6);
		table.removeAllViews();
		int i = 0;
		String nullTmp = "  ";
		// Below 500 px the blank text spans two lines, like the two-line day text in portrait.
		if(SCREENWIDTH < 500){
			nullTmp = nullTmp + "\n" + "  ";
		}
		for (i = 0; i < 7; i++) {
			dateView[i].setText(nullTmp);
			dateView[i].setBackgroundResource(R.drawable.bg9);
			table = (TableRow) findViewById(R.id.tableRow1);
			table.addView(dateView[i]);
		}

		for (i = 7; i < 14; i++) {
			dateView[i].setText(nullTmp);
			dateView[i].setBackgroundResource(R.drawable.bg9);
			table = (TableRow) findViewById(R.id.tableRow2);
			table.addView(dateView[i]);
		}

		for (i = 14; i < 21; i++) {
			dateView[i].setText(nullTmp);
			table = (TableRow) findViewById(R.id.tableRow3);
			table.addView(dateView[i]);
		}

		for (i = 21; i < 28; i++) {
			dateView[i].setText(nullTmp);
			table = (TableRow) findViewById(R.id.tableRow4);
			table.addView(dateView[i]);
		}

		for (i = 28; i < 35; i++) {
			dateView[i].setText(nullTmp);
			dateView[i].setBackgroundResource(R.drawable.bg9);
			table = (TableRow) findViewById(R.id.tableRow5);
			table.addView(dateView[i]);
		}

		for (i = 35; i < 42; i++) {
			dateView[i].setText(nullTmp);
			dateView[i].setBackgroundResource(R.drawable.bg9);
			table = (TableRow) findViewById(R.id.tableRow6);
			table.addView(dateView[i]);
		}
		int cell = day;
		// Number of days to fill, from ChineseCalendar for this year and month.
		int monthDays = ChineseCalendar.iGetSYearMonthDays(yearNum, monthNum);
		for (i = 1; i < monthDays + 1; i++) {
			String strTemp = LunarDate.dateToLunarDate(yearNum,monthNum,i);
            String lauDay;
            // Keeps the last two characters of the lunar date. On '初一' the two characters before
            // them are shown instead.
            lauDay = strTemp.substring(strTemp.length() - 2,strTemp.length());
            if(lauDay.equals("初一"))
            	lauDay = strTemp.substring(strTemp.length() - 4,strTemp.length() - 2);
			// Portrait puts the day number above the lunar label and landscape puts both on one
			// line; the tap handlers cut the last two characters either way.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				dateView[cell].setText(" " + i + "\n" + lauDay);
			}else{
				dateView[cell].setText(i +" " + lauDay);
				dateView[cell].setGravity(Gravity.CENTER);
			}
			String monthStrNull;
			String dayStrNull;
			if (monthNum < 10)
				monthStrNull = "0" + String.valueOf(monthNum);
			else
				monthStrNull = String.valueOf(monthNum);
			if (i < 10)
				dayStrNull = "0" + String.valueOf(i);
			else
				dayStrNull = String.valueOf(i);

			// A day counts as busy only if its stored note is non-blank.
			String sWrite = sp.getString(String.valueOf(yearNum)+monthStrNull+dayStrNull,null);
			if ((sWrite == null) || sWrite.trim().equals("")) {

			} else {
				busy = 1;
				dateView[cell].setBackgroundResource(R.drawable.bg9busy);
			}
			Calendar today = Calendar.getInstance();

			// busy is still 0 here unless this day has a note, because it was cleared after the
			// previous day.
			if (busy == 0)
				dateView[cell].setBackgroundResource(R.drawable.bg9);
			//判断今天
			if(i == today.get(Calendar.DAY_OF_MONTH) && yearNum == today.get(Calendar.YEAR) && monthNum == today.get(Calendar.MONTH) + 1){
				if(busy == 1){
					dateView[cell].setBackgroundResource(R.drawable.bg9nowbusy);
				}else{
					dateView[cell].setBackgroundResource(R.drawable.bg9now);
				}
			}
			// Moves to the next cell and clears busy so the next day starts unmarked.
			cell = cell + 1;
			busy = 0;
		}
		TextView selectedTV = (TextView) findViewById(R.id.selected);
		// The selected label shows the lunar text for the shown month from DateTimeMain.
		String lunar = DateTimeMain.getCurLunar(yearNum,monthNum);
		selectedTV.setText(lunar);

	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only calls the superclass; the cell text follows the new orientation only when
		// updatePanel next runs.
		super.onConfigurationChanged(newConfig);
	}

	// Asks before leaving. Confirm dismisses the dialog and finishes the activity; cancel only
	// dismisses it.
	protected void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setMessage("确定要退出吗?");  
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){

              @Override
              public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  DateNote.this.finish();
              }

          });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
              }

          });
        builder.create().show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) opens the dialog, so holding the key does not
		// stack dialogs.
		if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0){

            dialog();

		}
		// Returns false for every key without calling the superclass, so closing is offered
		// through the dialog.
		return false;
	}
}
