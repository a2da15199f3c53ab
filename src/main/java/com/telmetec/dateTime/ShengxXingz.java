/*
 * Picks the zodiac animal of the lunar year a date falls in, counting from 1984 (鼠), with 600
 * added to keep the remainder non-negative.
 */
package com.telmetec.dateTime;

import java.util.Calendar;

/**
 * 生肖，按日期所在的农历年
 */
public class ShengxXingz {
	private static final String ZODIAC = "鼠牛虎兔龙蛇马羊猴鸡狗猪";

	public static String date2Zodica(Calendar cal) {
		int lunarYear = ChineseCalendar.solarToLunar(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))[0];
		return String.valueOf(ZODIAC.charAt((lunarYear - 1984 + 600) % 12));
	}
}
