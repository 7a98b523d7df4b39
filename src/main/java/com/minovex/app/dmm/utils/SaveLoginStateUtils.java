/*
 * Holds a process-wide login flag that starts false and is kept only in memory.
 */
package com.minovex.app.dmm.utils;

/**
 * 保存登陆状态的全局变量
 */
public class SaveLoginStateUtils {

	public static boolean isLogin = false;
}
