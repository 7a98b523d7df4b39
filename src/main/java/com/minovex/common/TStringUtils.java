/*
 * Static string helpers for cleanup, number parsing, pattern checks, date arithmetic on yyyy-MM-dd
 * text and full-width to half-width conversion. Null input gives an empty or default result
 * instead of an exception in the cleanup, parsing and check methods.
 */
package com.minovex.common;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class TStringUtils {

	/** 服务器配置中的日期格式 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * 字节数组按UTF-8转为字符串，null时返回空串
	 */
	public static String byteToString(byte[] data) {
		if (data == null) {
			return "";
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * 去除所有空白字符
	 */
	public static String delSpace(String str) {
		if (str == null) {
			return "";
		}
		// Here \s matches ASCII whitespace only, so a full-width space U+3000 survives; toDBC
		// turns that space into a plain one.
		return str.replaceAll("\\s", "");
	}

	/**
	 * 去除HTML标签
	 */
	public static String delHTMLTag(String str) {
		if (str == null) {
			return "";
		}
		// Drops each span from < to the next >, so "<b>hi</b>" gives "hi"; a < with no closing >
		// is kept.
		return str.replaceAll("<[^>]*>", "");
	}

	public static int toInt(String str) {
		return toInt(str, 0);
	}

	/**
	 * 转为整数，为空或格式错误时返回默认值
	 */
	public static int toInt(String str, int defValue) {
		try {
			// Null, "12a" or a value beyond int range all end in defValue, while " 42 " parses to
			// 42 after trim.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否全为数字（不限长度）
	 */
	public static boolean isNumeric(String str) {
		// Accepts ASCII digits only, so "-1", "1.5" and "" are all false.
		return str != null && str.matches("[0-9]+");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 是否全为中文字符
	 */
	public static boolean isChinese(String str) {
		// Accepts only the CJK range U+4E00 to U+9FA5, so Chinese punctuation fails the check.
		return str != null && str.matches("[\\u4e00-\\u9fa5]+");
	}

	/**
	 * 设备的ANDROID_ID，取不到时返回空串
	 */
	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * 今天到指定日期（yyyy-MM-dd）的天数，格式错误时返回0
	 */
	public static int getDaysFromToday(String date) {
		long target = dateToTimestamp(date);
		if (target == 0) {
			return 0;
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Both ends fall at local midnight, and rounding absorbs an hour gained or lost to
		// daylight saving; tomorrow gives 1 and yesterday -1.
		return (int) Math.round((target - today.getTimeInMillis()) / (24 * 3600 * 1000.0));
	}

	/**
	 * 日期（yyyy-MM-dd）转为毫秒时间戳，格式错误时返回0
	 */
	public static long dateToTimestamp(String date) {
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe;
			// null input throws NullPointerException, which is caught as a RuntimeException.
			return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date.trim()).getTime();
		} catch (ParseException | RuntimeException e) {
			return 0;
		}
	}

	/**
	 * 秒数格式化为 时:分:秒
	 */
	public static String toTime(int seconds) {
		// For example, 3725 gives "01:02:05"; hours above 99 print with more digits.
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	public static String[] split(String str, String separator) {
		if (isEmpty(str)) {
			return new String[0];
		}
		// Pattern.quote makes the separator literal, so "a.b" with "." gives ["a", "b"];
		// String.split drops trailing empty pieces.
		return str.split(Pattern.quote(separator));
	}

	/**
	 * 截取前len个字符
	 */
	public static String subString(String str, int len) {
		// Throws StringIndexOutOfBoundsException when len is negative or longer than str.
		return str.substring(0, len);
	}

	/**
	 * 全角转半角
	 */
	public static String toDBC(String str) {
		if (str == null) {
			return "";
		}
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// Shifts U+FF01..U+FF5E down to U+0021..U+007E, so full-width A (U+FF21) becomes A
				// (U+0041).
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
