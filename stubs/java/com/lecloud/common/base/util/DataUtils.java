// Stand-in for the LeCloud SDK's data helper: the device id is the system's ANDROID_ID.
package com.lecloud.common.base.util;

import android.content.Context;
import android.provider.Settings;

public class DataUtils {
	public static String generateDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
