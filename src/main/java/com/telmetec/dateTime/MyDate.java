/*
 * Holds a year, month and day, validating only the year.
 */
package com.telmetec.dateTime;

public class MyDate {

	public int iYear = 0;
	public int iMonth = 0;
	public int iDay = 0;

	/**
	 * Years of 1901 or less, or 2050 or more, become 1981; 1902 through 2049 pass.
	 */
	private static int checkYear(int i) {
		if (i <= 1901 || i >= 2050)
			return 1981;
		else
			return i;
	}

	public MyDate(int _year, int _month, int _day) {
		iYear = checkYear(_year);
		iMonth = _month;
		iDay = _day;
	}

	public MyDate(int _year, int _month) {
		iYear = checkYear(_year);
		iMonth = _month;
		iDay = 1;
	}

	public MyDate(int _year) {
		iYear = checkYear(_year);
		iMonth = 1;
		iDay = 1;
	}

	public MyDate() {
		iYear = 1981;
		iMonth = 1;
		iDay = 1;
	}

	/**
	 * Zero-pads month and day: 2008, 3, 5 gives 20080305.
	 */
	public String toString() {
		return new StringBuilder().append(this.iYear)
				.append(this.iMonth > 9 ? "" + this.iMonth : "0" + this.iMonth)
				.append(this.iDay > 9 ? "" + this.iDay : "0" + this.iDay)
				.toString();
	}

	/**
	 * Takes a MyDate, not Object, so Object.equals is not overridden; a null argument throws.
	 */
	public boolean equals(MyDate md) {
		return (md.iDay == this.iDay && md.iMonth == this.iMonth && md.iYear == this.iYear);
	}
}
