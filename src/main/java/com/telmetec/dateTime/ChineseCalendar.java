/*
 * Converts between Gregorian dates and lunar dates for lunar years 1900 to 2050. Every conversion
 * counts whole days from lunar 1900 New Year (BASE_DAY). It then walks the year and month lengths
 * read from the LUNAR_INFO bit masks: solarToLunar subtracts lengths until the remainder fits in
 * one month, and sCalendarLundarToSolar adds them up. Day counts come from daysOf, which works in
 * GMT so that day arithmetic stays exact.
 */
package com.telmetec.dateTime;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历与公历互换，农历数据 1900--2050
 */
public class ChineseCalendar {
	/**
	 * 每年一个数：bit15..bit4 为正月..腊月是否大月(30天)，bit3..bit0 为闰哪个月(0 无闰)，bit16 为闰月是否大月
	 */
	static final int[] LUNAR_INFO = {
		0x04bd8,0x04ae0,0x0a570,0x054d5,0x0d260,0x0d950,0x16554,0x056a0,0x09ad0,0x055d2,//1900
		0x04ae0,0x0a5b6,0x0a4d0,0x0d250,0x1d255,0x0b540,0x0d6a0,0x0ada2,0x095b0,0x14977,//1910
		0x04970,0x0a4b0,0x0b4b5,0x06a50,0x06d40,0x1ab54,0x02b60,0x09570,0x052f2,0x04970,//1920
		0x06566,0x0d4a0,0x0ea50,0x16a95,0x05ad0,0x02b60,0x186e3,0x092e0,0x1c8d7,0x0c950,//1930
		0x0d4a0,0x1d8a6,0x0b550,0x056a0,0x1a5b4,0x025d0,0x092d0,0x0d2b2,0x0a950,0x0b557,//1940
		0x06ca0,0x0b550,0x15355,0x04da0,0x0a5b0,0x14573,0x052b0,0x0a9a8,0x0e950,0x06aa0,//1950
		0x0aea6,0x0ab50,0x04b60,0x0aae4,0x0a570,0x05260,0x0f263,0x0d950,0x05b57,0x056a0,//1960
		0x096d0,0x04dd5,0x04ad0,0x0a4d0,0x0d4d4,0x0d250,0x0d558,0x0b540,0x0b6a0,0x195a6,//1970
		0x095b0,0x049b0,0x0a974,0x0a4b0,0x0b27a,0x06a50,0x06d40,0x0af46,0x0ab60,0x09570,//1980
		0x04af5,0x04970,0x064b0,0x074a3,0x0ea50,0x06b58,0x05ac0,0x0ab60,0x096d5,0x092e0,//1990
		0x0c960,0x0d954,0x0d4a0,0x0da50,0x07552,0x056a0,0x0abb7,0x025d0,0x092d0,0x0cab5,//2000
		0x0a950,0x0b4a0,0x0baa4,0x0ad50,0x055d9,0x04ba0,0x0a5b0,0x15176,0x052b0,0x0a930,//2010
		0x07954,0x06aa0,0x0ad50,0x05b52,0x04b60,0x0a6e6,0x0a4e0,0x0d260,0x0ea65,0x0d530,//2020
		0x05aa0,0x076a3,0x096d0,0x04afb,0x04ad0,0x0a4d0,0x1d0b6,0x0d250,0x0d520,0x0dd45,//2030
		0x0b5a0,0x056d0,0x055b2,0x049b0,0x0a577,0x0a4b0,0x0aa50,0x1b255,0x06d20,0x0ada0,//2040
		0x14b63 //2050
	};

	/** 农历 1900 年正月初一为公历 1900-01-31 */
	private static final long BASE_DAY = daysOf(1900, 1, 31);

	/**
	 * Counts whole days since 1970-01-01 for a Gregorian date. GMT avoids daylight-saving and zone
	 * offsets, and clear() zeroes the time fields. The millis are therefore an exact multiple of a
	 * day, and the division never rounds, even for dates before 1970, where the value is negative.
	 */
	private static long daysOf(int year, int month, int day) {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(year, month - 1, day);
		return cal.getTimeInMillis() / 86400000L;
	}

	/** 农历某年闰哪个月，0 表示无闰月 */
	static int leapMonth(int lunarYear) {
		// Takes the low four bits. lunarYear must be 1900 to 2050 here and in every method below,
		// or the array index throws ArrayIndexOutOfBoundsException.
		return LUNAR_INFO[lunarYear - 1900] & 0xf;
	}

	/**
	 * Gives 0 when the year has no leap month, else 29 or 30 as bit 16 says.
	 */
	static int leapMonthDays(int lunarYear) {
		if (leapMonth(lunarYear) == 0)
			return 0;
		return (LUNAR_INFO[lunarYear - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	static int monthDays(int lunarYear, int lunarMonth) {
		// Shifting 0x10000 right by the month number picks bit 16 minus m: month 1 tests bit 15
		// (0x8000) and month 12 tests bit 4 (0x10). lunarMonth is 1 to 12, and a leap month is not
		// covered here.
		return (LUNAR_INFO[lunarYear - 1900] & (0x10000 >> lunarMonth)) != 0 ? 30 : 29;
	}

	/**
	 * The twelve regular months plus the leap month, if any. Both conversions rely on this sum
	 * agreeing with the month lengths they walk.
	 */
	static int yearDays(int lunarYear) {
		int sum = leapMonthDays(lunarYear);
		for (int m = 1; m <= 12; m++)
			sum += monthDays(lunarYear, m);
		return sum;
	}

	/**
	 * 公历转农历
	 * 
	 * @return {农历年, 农历月, 农历日, 是否闰月(1 是 0 否)}
	 */
	static int[] solarToLunar(int year, int month, int day) {
		// Gives the days since lunar 1900 New Year. The date is expected to be 1900-01-31 or
		// later, so that the offset is not negative.
		int offset = (int) (daysOf(year, month, day) - BASE_DAY);
		int lunarYear = 1900;
		// Peels off whole lunar years, leaving the 0-based day within lunarYear. For 2008-02-07
		// the years 1900 to 2007 use up the offset exactly, leaving 0, which becomes month 1, day
		// 1.
		for (int days = yearDays(lunarYear); offset >= days; days = yearDays(++lunarYear))
			offset -= days;
		int leap = leapMonth(lunarYear);
		for (int m = 1; m <= 12; m++) {
			int days = monthDays(lunarYear, m);
			if (offset < days)
				return new int[] { lunarYear, m, offset + 1, 0 };
			offset -= days;
			// The leap month follows the regular month of the same number, so its days are tried
			// right after month m and flagged with 1. In 2020 (leap month 4), 2020-05-23 falls
			// just past the 30 days of month 4 and becomes leap month 4, day 1.
			if (m == leap) {
				days = leapMonthDays(lunarYear);
				if (offset < days)
					return new int[] { lunarYear, m, offset + 1, 1 };
				offset -= days;
			}
		}
		return null;
	}

	/**
	 * 农历(非闰月)转公历
	 * 
	 * @return yyyyMMdd
	 */
	public static String sCalendarLundarToSolar(int lunarYear, int lunarMonth, int lunarDay) {
		// Starts from the day within the target month, then adds every earlier lunar year and
		// month. For lunar 1900, month 1, day 1 nothing is added, which gives BASE_DAY itself.
		long days = BASE_DAY + lunarDay - 1;
		for (int y = 1900; y < lunarYear; y++)
			days += yearDays(y);
		for (int m = 1; m < lunarMonth; m++) {
			days += monthDays(lunarYear, m);
			// A leap month counts only once its regular month has passed. Lunar month 5 of 2020
			// therefore includes the leap fourth month, and month 4 never does, so a leap month
			// itself cannot be requested.
			if (m == leapMonth(lunarYear))
				days += leapMonthDays(lunarYear);
		}
		// Reading the day count back in GMT, the same zone daysOf uses, yields the exact Gregorian
		// date.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(days * 86400000L);
		return new MyDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH)).toString();
	}

	/** 公历某年某月的天数 */
	public static int iGetSYearMonthDays(int year, int month) {
		// Uses the default time zone, which doesn't change a month's length. getActualMaximum
		// applies the Gregorian leap rule, so February has 28 days in 1900 and 29 in 2000.
		return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
