/*
 * Sends error and debug messages to logcat only while LoggerConfig.DEBUG is true; String.valueOf
 * prints a null message as "null".
 */
package com.minovex.util;

import android.util.Log;

import com.minovex.util.log.LoggerConfig;

/**
 * 日志输出，仅在调试模式下输出到logcat
 */
public class TLogger {

	public static void e(String tag, String msg) {
		if (LoggerConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	/**
	 * 以调用者的类名作为tag
	 */
	public static void e(Object caller, String msg) {
		e(caller.getClass().getSimpleName(), msg);
	}

	public static void d(String tag, String msg) {
		if (LoggerConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
