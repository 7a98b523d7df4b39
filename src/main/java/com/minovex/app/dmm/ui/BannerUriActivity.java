/*
 * Displays a web page whose address comes from the launching Intent's uri_parse extra, using the
 * imported SDK's WebView. onCreate sets the layout, looks up the views, reads the extra and then
 * loads it, so the views must exist before addWebData runs. Only non-empty http or https addresses
 * are loaded; anything else only writes a debug log and leaves the page blank. The back image
 * finishes the activity.
 */
package com.minovex.app.dmm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.minovex.app.R;

public class BannerUriActivity extends Activity implements View.OnClickListener {

	private static final String tag = "BannerUriActivity";

	private ImageView iv_back;
	private TextView tv_title;
	private String uri_parse;
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_uri_activity);
		initView();
		getDataFromOther();
		addWebData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void addWebData() {
		// The title is the same for every address.
		tv_title.setText("示例资讯");
		/**
		 * 如果用了TBS的x5内核的WebView,必须调用x5内核提供的sdk的类的setWebViewClient(client);
		 * **/
		Log.d(tag, "uri_parse==" + uri_parse);
		if (uri_parse != null && !uri_parse.equals("") && isWebUrl(uri_parse)) {
			// Links followed inside the page load in this same WebView, because the override loads
			// the url itself and returns true.
			web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			web.loadUrl(uri_parse);// 指定的地址
			// 激活WebView为活跃状态，能正常执行网页的响应
			web.requestFocus();
			WebSettings websettings = web.getSettings();
			websettings.setJavaScriptEnabled(true);
			websettings.setBuiltInZoomControls(true);
		} else {
			Log.d(tag, "加载地址出现错误");
		}
	}

	private void getDataFromOther() {
		uri_parse = getIntent().getStringExtra("uri_parse");
	}

	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.back_top_iv_back);
		tv_title = (TextView) findViewById(R.id.back_top_tv_title);
		web = (WebView) findViewById(R.id.forum_context);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_top_iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	
}
