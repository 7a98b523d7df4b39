/*
 * Shows a titled page in a WebView, loading one of two fixed URLs chosen by a number passed in the
 * launching intent's extras. The back button only calls back().
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
	@InjectView(id = R.id.wv_info)
	private WebView wv_info;
	@InjectView(id = R.id.tv_title)
	private TextView tv_title;
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	private String title;
	private int type=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras, because getExtras() is read without a null
		// check; a missing "type" key reads as 0.
		Bundle bundle = this.getIntent().getExtras();
		title = bundle.getString("title");
		type = bundle.getInt("type");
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

	private void initView() {
		tv_title.setText(title);
		wv_info.getSettings().setDefaultTextEncodingName("utf-8");// 设置WebView的编码和图片的大小,fitWindow
		wv_info.getSettings().setDisplayZoomControls(false);
		wv_info.getSettings().setUseWideViewPort(true);
		wv_info.getSettings().setLoadWithOverviewMode(true);
		// Type 0 loads the about page; any other value, such as 1 or -1, loads the law information
		// page.
		if(type==0){
			wv_info.loadUrl(AppConfig.ABOUT_US_URL);
		}else{
			wv_info.loadUrl(AppConfig.LAW_INFO);
		}

	}
}
