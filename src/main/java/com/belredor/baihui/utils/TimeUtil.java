/*
 * Parses a date string with a caller's pattern in the Chinese locale to name its weekday, and
 * formats epoch milliseconds with a pattern; each call builds its own SimpleDateFormat.
 */
package com.belredor.baihui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) is index 0 and Saturday (7) is
	 * index 6.
	 */
	private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * 按 pattern 解析日期，返回星期几；空或解析失败返回 ""
	 */
	public static String dayForWeek(String pattern, String date) {
		if (pattern == null || date == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		// With strict parsing, an out-of-range field such as month 13 throws ParseException and
		// yields "" instead of rolling into the next year.
		format.setLenient(false);
		Date d;
		try {
			d = format.parse(date);
		} catch (ParseException e) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 毫秒时间按 pattern 格式化
	 */
	public static String getTimeForFormat(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
