/*
 * Turns a day number from 0 to 6, Sunday first, into 星期X; any other number makes charAt throw.
 */
package com.telmetec.dateTime;

/**
 * 星期的中文名，0 为星期日
 */
public class CnWeek {
	private static final String WEEK = "日一二三四五六";

	private int iDay;

	public CnWeek(int day) {
		iDay = day;
	}

	public String toString() {
		return "星期" + WEEK.charAt(iDay);
	}
}
