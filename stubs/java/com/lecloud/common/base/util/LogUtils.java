// Stand-in for the LeCloud SDK's log file helper: keeps no log file, so there is nothing to clear.
package com.lecloud.common.base.util;

public class LogUtils {
	public static void clearLog() {
	}
}
