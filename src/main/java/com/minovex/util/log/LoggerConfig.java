/*
 * Holds a single compile-time debug flag, currently set to true.
 */
package com.minovex.util.log;

public class LoggerConfig {

	//调试模式，正式版要注意
	public static final boolean DEBUG = true;
}
