/*
 * Spells the lunar date of a Gregorian date in Chinese, taking the year, month, day and leap flag
 * from ChineseCalendar.solarToLunar.
 */
package com.telmetec.dateTime;

import java.util.Calendar;

/**
 * 农历日期的中文写法，如 闰四月初一、腊月廿九
 */
public class LunarDate {
	private static final String[] MONTH = { "正月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "冬月", "腊月" };
	private static final String[] TEN = { "初", "十", "廿" };
	private static final String NUM = "一二三四五六七八九十";

	private static String monthName(int[] lunar) {
		return (lunar[3] == 1 ? "闰" : "") + MONTH[lunar[1] - 1];
	}

	private static String dayName(int day) {
		if (day == 10)
			return "初十";
		if (day == 20)
			return "二十";
		if (day == 30)
			return "三十";
		// The tens digit picks 初, 十 or 廿 and the units digit picks its numeral: 21 gives 廿一 and 15
		// gives 十五. Multiples of ten are handled above, because day % 10 - 1 would be -1 for them.
		return TEN[day / 10] + NUM.charAt(day % 10 - 1);
	}

	/** 如 十月廿七 */
	public static String dateToLunarDate(int year, int month, int day) {
		int[] lunar = ChineseCalendar.solarToLunar(year, month, day);
		return monthName(lunar) + dayName(lunar[2]);
	}

	public static String dateToLunarDate(Calendar cal) {
		return dateToLunarDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH));
	}

	/** 公历某月一日所在的农历年月，如 丙午年十月 */
	public static String dateSimpleToLunarDate(int year, int month) {
		int[] lunar = ChineseCalendar.solarToLunar(year, month, 1);
		// The era is that of the lunar year, so February 2026, still in lunar 2025, gives 乙巳年腊月.
		return new ChineseEra(lunar[0]) + "年" + monthName(lunar);
	}
}
