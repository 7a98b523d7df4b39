// Stand-in for the Tencent browser engine's WebSettings: hands on to the system WebView's settings.
package com.tencent.smtt.sdk;

public class WebSettings {
	private final android.webkit.WebSettings settings;

	WebSettings(android.webkit.WebSettings settings) {
		this.settings = settings;
	}

	public void setJavaScriptEnabled(boolean on) {
		settings.setJavaScriptEnabled(on);
	}

	public void setBuiltInZoomControls(boolean on) {
		settings.setBuiltInZoomControls(on);
	}
}
