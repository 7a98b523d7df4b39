// Stand-in for the LeTV ad module's banner callback: no ad is ever shown, so it holds only its banner.
package com.letv.admodule;

public class AdBannerCallback {
	final AdBannerView view;

	public AdBannerCallback(AdBannerView view) {
		this.view = view;
	}
}
