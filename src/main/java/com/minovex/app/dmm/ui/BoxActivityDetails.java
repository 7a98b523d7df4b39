/*
 * Fetches one of two server pages, chosen by the Intent's BOX_TYPE extra, and shows the returned
 * HTML in a WebView. onCreate reads BOX_TYPE before initViews, because initViews uses it to pick
 * the title and SERVER_PATH that getData then requests through JsonRequestUtils. The JSON reply is
 * parsed with Gson into BoxResponse and its nested content string is rendered. The WebView stays
 * hidden until that page finishes loading, and request errors are only logged.
 */
package com.minovex.app.dmm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.in.JsonRequestCallback;
import com.minovex.app.dmm.info.BoxResponse;
import com.minovex.app.dmm.utils.JsonRequestUtils;

public class BoxActivityDetails extends Activity implements View.OnClickListener {

	protected static final String TAG = "BoxActivityDetails";

	/**
	 * Values for BOX_TYPE; a missing extra defaults to SKBOX.
	 */
	public static final int SKBOX = 0;
	public static final int KYBOX = 1;

	private ImageView iv_back;
	private TextView tv_title;
	private Context context;
	private WebView box_webview;
	private String SERVER_PATH;
	/**
	 * Any value other than SKBOX, not only KYBOX, selects the KY_BOX path.
	 */
	public int BOX_TYPE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_activity_details);
		getOtherDataFromWhere();
		initViews();
		getData();
	}

	private void getData() {
		// The callback either hands the raw reply to parseJson or logs the error, leaving the web
		// view empty.
		JsonRequestUtils.getInstance().getJsonData(context, SERVER_PATH,
				new JsonRequestCallback() {

					@Override
					public void onResponse(String response) {
						parseJson(response);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, error.toString());
					}
				});
	}

	/**
	 * Exceptions from Gson or from reading the nested content field are printed and leave the view
	 * unchanged.
	 */
	protected void parseJson(String response) {
		try {
			Gson gson = new Gson();
			BoxResponse box_response = gson.fromJson(response, BoxResponse.class);
			// Only errorCode 0 shows the content. Any other code, or a reply that isn't this
			// JSON, leaves the web view empty.
			if (box_response.errorCode == 0) {
				String html = box_response.content.content;
				initWebViews(html);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViews(String html) {
		WebSettings webSettings = box_webview.getSettings();
		// Wide viewport together with overview mode scales the page to fit the screen width.
		webSettings.setUseWideViewPort(true);// 关键点
		webSettings.setLoadWithOverviewMode(true);
		// 设置加载html时强制加载图片
		webSettings.setLoadsImagesAutomatically(true);

		box_webview.getSettings().setJavaScriptEnabled(true);
		// Hidden before loading so the page appears only when onPageFinished makes it visible.
		box_webview.setVisibility(View.GONE);
		box_webview.setWebViewClient(new WebViewClient() {

			@Override
			// 只有网页加载完成才显示
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				box_webview.setVisibility(View.VISIBLE);
			}
		});
		// With a null base URL and history URL, the HTML string is rendered directly as UTF-8
		// text/html.
		box_webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		webSettings.setTextSize(WebSettings.TextSize.LARGEST);

	}

	private void getOtherDataFromWhere() {
		// Must run before initViews, which reads BOX_TYPE to choose the title and server path.
		BOX_TYPE = getIntent().getIntExtra("BOX_TYPE", SKBOX);
	}

	private void initViews() {
		// Kept for the JsonRequestUtils call in getData.
		context = this;
		iv_back = (ImageView) findViewById(R.id.back_top_iv_back);
		tv_title = (TextView) findViewById(R.id.back_top_tv_title);
		box_webview = (WebView) findViewById(R.id.box_webview);
		iv_back.setOnClickListener(this);
		if (BOX_TYPE == SKBOX) {
			tv_title.setText(R.string.box_str_sk);
			SERVER_PATH = AppConfig.SK_BOX;
		} else {
			tv_title.setText(R.string.box_str_ky);
			SERVER_PATH = AppConfig.KY_BOX;
		}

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
