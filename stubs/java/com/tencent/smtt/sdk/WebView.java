// Stand-in for the Tencent browser engine's WebView: wraps a system android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
	private final android.webkit.WebView web;

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		web = new android.webkit.WebView(context);
		addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void loadUrl(String url) {
		web.loadUrl(url);
	}

	public WebSettings getSettings() {
		return new WebSettings(web.getSettings());
	}

	public void setWebViewClient(final WebViewClient client) {
		// Only link loading is passed on; the library client's page start, finish and error
		// callbacks never arrive here.
		web.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}
		});
	}
}
