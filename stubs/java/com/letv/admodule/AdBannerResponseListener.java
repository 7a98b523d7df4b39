// Stand-in for the LeTV ad module's response listener: passes the request's failure on to the banner's listener.
package com.letv.admodule;

public class AdBannerResponseListener {
	/** 没有广告 */
	public static final int NO_AD = 1;

	final AdBannerView view;

	public AdBannerResponseListener(AdBannerView view) {
		this.view = view;
	}

	public void onFailed(int code) {
		view.adListener.onAdFailed(code);
	}
}
