/*
 * Static date helpers built on Calendar and SimpleDateFormat. They give the current year, count
 * the days in a month and format the present moment. The birthday, VIP-expiry and display-date
 * methods all parse full "yyyy-MM-dd HH:mm:ss" text through parse. No parse failure leaves this
 * class: each caller returns an empty string, false or its input text instead.
 */
package com.melnovio.config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateTime {

	static final String FULL = "yyyy-MM-dd HH:mm:ss";

	public static int GetYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 某年某月的天数 */
	public static int getDaysByYearMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months are zero-based, so month 2 is set as 1; (2016, 2) gives 29 and (2015, 2)
		// gives 28.
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 现在的时间 */
	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	static Date parse(String text) throws ParseException {
		// The ends are trimmed and runs of whitespace become one space, so "2015-01-01   08:00:00
		// " still matches FULL. Text with no time part throws ParseException.
		return new SimpleDateFormat(FULL, Locale.CHINA).parse(text.trim().replaceAll("\\s+", " "));
	}

	/** 宝宝年龄：X岁Y个月 */
	public static String getBirthday(String text) {
		try {
			Calendar birth = Calendar.getInstance();
			birth.setTime(parse(text));
			Calendar now = Calendar.getInstance();
			// Whole calendar months: born 2016-02-10 and now 2017-03-05 gives 12+2-1=13. Day 5 is
			// before day 10, so this drops to 12, shown as "1岁0个月".
			int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
					+ now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
			if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
				months--;
			// A birth date in the future gives an empty string, not a negative age.
			if (months < 0)
				return "";
			return (months / 12 > 0 ? months / 12 + "岁" : "") + months % 12 + "个月";
		} catch (ParseException e) {
			return "";
		}
	}

	/** VIP 日期还没过 */
	public static boolean GetVipDay2(String date) {
		try {
			// True when the expiry moment is now or later.
			return !parse(date).before(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	/** 显示用的日期 */
	public static String GetDateTime2(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(parse(text));
		} catch (Exception e) {
			return text;
		}
	}
}
