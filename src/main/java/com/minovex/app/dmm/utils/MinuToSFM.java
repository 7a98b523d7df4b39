/*
 * Stateless singleton that turns a millisecond duration into zero-padded hours, minutes and
 * seconds.
 */
package com.minovex.app.dmm.utils;

import java.util.Locale;

/**
 * 把毫秒格式化为时:分:秒(HH:mm:ss)
 */
public class MinuToSFM {

	private static MinuToSFM instance = new MinuToSFM();

	public static MinuToSFM getInstance() {
		return instance;
	}

	public String formatLongToTimeStr(long millis) {
		long seconds = millis / 1000;
		// For example, 3,725,000 ms is 3725 s and prints as 01:02:05. Hours do not wrap, so 100 h
		// prints as 100:00:00, and Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
