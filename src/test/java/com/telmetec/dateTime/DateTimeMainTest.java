/*
 * Plain JUnit tests of the date helpers, checked with known dates. They cover the console output
 * of DateTimeMain.main, Gregorian-to-lunar conversion around lunar new years, leap months and both
 * ends of the table, lunar-to-Gregorian conversion, Gregorian month lengths, and the era, weekday
 * and zodiac names.
 */
package com.telmetec.dateTime;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateTimeMainTest {
	@Test
	public void consolePrintsLunarNewYear2008AndTheEraOf1985() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures System.out as UTF-8 with autoflush; the finally block restores it even when
		// main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			DateTimeMain.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// \R splits on any line break, so the check holds whatever the platform's line separator.
		assertArrayEquals(new String[] { "20080207", "乙丑" }, out.toString("UTF-8").split("\\R"));
	}

	@Test
	public void solarDatesTurnIntoLunarDays() {
		assertEquals("正月初一", LunarDate.dateToLunarDate(2008, 2, 7));
		// The day before a lunar new year is the last day of the old year's twelfth month.
		assertEquals("腊月三十", LunarDate.dateToLunarDate(2008, 2, 6));
		assertEquals("正月初一", LunarDate.dateToLunarDate(2023, 1, 22));
		assertEquals("四月三十", LunarDate.dateToLunarDate(2020, 5, 22));
		// 2020's leap fourth month starts the day after the fourth month's 30th and runs 29 days
		// until the fifth month.
		assertEquals("闰四月初一", LunarDate.dateToLunarDate(2020, 5, 23));
		assertEquals("闰四月廿九", LunarDate.dateToLunarDate(2020, 6, 20));
		assertEquals("五月初一", LunarDate.dateToLunarDate(2020, 6, 21));
		assertEquals("冬月初一", LunarDate.dateToLunarDate(2026, 12, 9));
		assertEquals("腊月初一", LunarDate.dateToLunarDate(2027, 1, 8));
		// 1900-12-01 and 1901-01-01 lie in the first table year, and 2049-12-09 lies in lunar
		// 2049, near the end of the table.
		assertEquals("十月初十", LunarDate.dateToLunarDate(1900, 12, 1));
		assertEquals("冬月十一", LunarDate.dateToLunarDate(1901, 1, 1));
		assertEquals("冬月十五", LunarDate.dateToLunarDate(new GregorianCalendar(2049, Calendar.DECEMBER, 9)));
		assertEquals("丙午年十月", LunarDate.dateSimpleToLunarDate(2026, 12));
		assertEquals("乙巳年腊月", LunarDate.dateSimpleToLunarDate(2026, 2));
	}

	@Test
	public void lunarToSolarAndSolarMonthLengths() {
		// the leap fourth month of 2020 lies between the fourth and the fifth
		assertEquals("20200423", ChineseCalendar.sCalendarLundarToSolar(2020, 4, 1));
		assertEquals("20200621", ChineseCalendar.sCalendarLundarToSolar(2020, 5, 1));
		assertEquals("20230122", ChineseCalendar.sCalendarLundarToSolar(2023, 1, 1));
		// 1900 is a century year not divisible by 400, so its February has 28 days; 2000 is
		// divisible by 400 and has 29.
		assertEquals(28, ChineseCalendar.iGetSYearMonthDays(1900, 2));
		assertEquals(29, ChineseCalendar.iGetSYearMonthDays(2000, 2));
		assertEquals(29, ChineseCalendar.iGetSYearMonthDays(2024, 2));
		assertEquals(28, ChineseCalendar.iGetSYearMonthDays(2026, 2));
		assertEquals(30, ChineseCalendar.iGetSYearMonthDays(2026, 4));
		assertEquals(31, ChineseCalendar.iGetSYearMonthDays(2026, 12));
	}

	@Test
	public void eraWeekAndZodiacNames() {
		assertEquals("甲子", new ChineseEra(1984).toString());
		assertEquals("丙午", new ChineseEra(2026).toString());
		// 2043 is 59 years after 1984 and gives the last pair of the 60-year cycle.
		assertEquals("癸亥", new ChineseEra(2043).toString());
		assertEquals("星期日", new CnWeek(0).toString());
		assertEquals("星期六", new CnWeek(6).toString());
		assertEquals("马", ShengxXingz.date2Zodica(new GregorianCalendar(2026, Calendar.DECEMBER, 15)));
		// before the lunar new year the zodiac is still last year's
		assertEquals("蛇", ShengxXingz.date2Zodica(new GregorianCalendar(2026, Calendar.FEBRUARY, 16)));
		assertEquals("马", ShengxXingz.date2Zodica(new GregorianCalendar(2026, Calendar.FEBRUARY, 17)));
	}
}
