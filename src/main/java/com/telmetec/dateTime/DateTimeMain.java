/*
 * Static helpers that format the current weekday, today's lunar date with its zodiac year, or a
 * given year and month in lunar form; main prints two samples.
 */
package com.telmetec.dateTime;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具：星期、农历及生肖
 */
public class DateTimeMain {
	/**
	 * 简单测试
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		System.out.println(ChineseCalendar.sCalendarLundarToSolar(2008, 1, 1));
		System.out.println(new ChineseEra(1985).toString());
	}

	public static String getWeek() {
		return new CnWeek(new Date().getDay()).toString();
	}

	/*
	 * 当前日期的农历及生肖年
	 */
	public static String getLunar() {
		return LunarDate.dateToLunarDate(Calendar.getInstance()) + " "
				+ ShengxXingz.date2Zodica(Calendar.getInstance())
				+ "年";
	}
	public static String getCurLunar(int year,int month){
		Calendar cale  = Calendar.getInstance();
		// Only the year is set, so the zodiac follows that year while month and day stay current.
		cale.set(Calendar.YEAR, year);
		return "国历:"+year+"年"+month+"月  "+LunarDate.dateSimpleToLunarDate(year,month)+" "+ShengxXingz.date2Zodica(cale)+"年";
	}
}
