// Stand-in for the Tencent browser engine's WebViewClient: called by WebView for each link.
package com.tencent.smtt.sdk;

public class WebViewClient {
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
