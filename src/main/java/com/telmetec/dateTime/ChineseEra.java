/*
 * Names a year's stem-branch pair by its distance from 1984 (甲子). The added 600, a multiple of
 * both 10 and 12, keeps both remainders non-negative.
 */
package com.telmetec.dateTime;

/**
 * 干支纪年，如 1984 年为甲子
 */
public class ChineseEra {
	private static final String GAN = "甲乙丙丁戊己庚辛壬癸";
	private static final String ZHI = "子丑寅卯辰巳午未申酉戌亥";

	private int iYear;

	public ChineseEra(int year) {
		iYear = year;
	}

	public String toString() {
		int i = iYear - 1984 + 600;
		return "" + GAN.charAt(i % 10) + ZHI.charAt(i % 12);
	}
}
