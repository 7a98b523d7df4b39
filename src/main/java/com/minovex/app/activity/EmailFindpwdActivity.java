/*
 * Shows the email password-recovery page from AppConfig.EMAIL_FIND_PWD in a WebView, with a back
 * button that closes the screen. The page is decoded as UTF-8 with JavaScript enabled, and the
 * wide viewport plus overview mode scale it to the screen width.
 */
package com.minovex.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;

public class EmailFindpwdActivity extends BaseActivity {

	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.wv_info)
	private WebView wv_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		wv_info.getSettings().setDefaultTextEncodingName("utf-8");// 设置字符编码
		wv_info.getSettings().setDisplayZoomControls(false);
		wv_info.getSettings().setJavaScriptEnabled(true);
		wv_info.getSettings().setUseWideViewPort(true); // 使视图大小适应屏幕
		wv_info.getSettings().setLoadWithOverviewMode(true);
		wv_info.loadUrl(AppConfig.EMAIL_FIND_PWD);
	}
}
