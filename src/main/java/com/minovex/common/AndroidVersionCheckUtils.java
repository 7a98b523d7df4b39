/*
 * Reads the installed app's versionName from the PackageManager and gives an empty string when it
 * is absent or the lookup fails.
 */
package com.minovex.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本工具类
 */
public class AndroidVersionCheckUtils {

	/**
	 * 当前安装的版本名，取不到时返回空串
	 */
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
