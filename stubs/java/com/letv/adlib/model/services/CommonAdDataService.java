// Stand-in for the LeTV ad library: serves no ad, so initialisation does nothing.
package com.letv.adlib.model.services;

import android.content.Context;

public class CommonAdDataService {
	public void initAd(Context context, boolean a, boolean b, int c, String deviceId, String d, String e,
			String f, String g, String h) {
	}
}
