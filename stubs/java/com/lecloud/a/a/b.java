// Stand-in for the ad library's ad-slot info: d_2 names the slot; a() gives the request that com.lecloud.a.b sends.
package com.lecloud.a.a;

import android.content.Context;

import com.letv.admodule.AdBannerCallback;

public class b {
	public String d_2;

	public b a(Context context, AdBannerCallback callback) {
		return this;
	}
}
