/*
 * Wraps a millisecond timestamp in a Calendar that uses the default time zone and locale.
 */
package com.minovex.common;

import java.util.Calendar;

/**
 * 日期工具类
 */
public class DateUtils {

	/**
	 * 毫秒时间戳转为Calendar
	 */
	public static Calendar Timestamp2Calendar(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}
}
