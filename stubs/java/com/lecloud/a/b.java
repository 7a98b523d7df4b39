// Stand-in for the ad library's ad request: serves no ad; the listener hears a failure on the main thread.
package com.lecloud.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.letv.admodule.AdBannerResponseListener;

public class b {
	public void a(Context context, com.lecloud.a.a.b info, final AdBannerResponseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFailed(AdBannerResponseListener.NO_AD);
			}
		});
	}
}
