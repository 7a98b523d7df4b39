/*
 * Shows the about screen: the installed version name, an update prompt when it differs from the
 * configured Android version, and rows that open feedback, about-us and terms pages. onCreate
 * fetches the config before initView, because initView compares against it. A single onClick
 * dispatches every tap by view id.
 */
package com.minovex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.WSKConfig;
import com.minovex.common.AndroidVersionCheckUtils;

//关于真题
public class ContactMeActivity extends BaseActivity implements View.OnClickListener {
	
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	
	@InjectView(id = R.id.ll_about_us)
	private ViewGroup ll_about_us;
	
	@InjectView(id = R.id.ll_tell_us)
	private ViewGroup ll_tell_us;
	
	@InjectView(id = R.id.tv_has_update)
	private TextView tv_has_update;
	
	@InjectView(id = R.id.tv_version_name)
	private TextView tv_version_name;
	
	@InjectView(id = R.id.tv_fuwu_tiaokuan)
	private TextView tv_fuwu_tiaokuan;
	
	private WSKConfig config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before initView, which reads the configured version from it.
		config = getTAApplication().getConfig();
		
		initView();
	}
	
	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		ll_tell_us.setOnClickListener(this);
		ll_about_us.setOnClickListener(this);
		tv_fuwu_tiaokuan.setOnClickListener(this);
	}
	
	private void initView()
	{
		final String currentVersionName = AndroidVersionCheckUtils.getVersionName(this);
		tv_version_name.setText(currentVersionName);
		// A plain string inequality, not an ordering, so any mismatch shows the prompt, even when
		// the installed version is the newer one.
		if (!currentVersionName.equals(config.getAndroidVersion())) {
			tv_has_update.setText("有更新，请点击更新");
			tv_has_update.setTextColor(getResources().getColor(R.color.color_bg_desktop));
			// The update text gets its listener only here, so it responds to taps only when a
			// mismatch was found; registerListener leaves it out.
			tv_has_update.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.tv_has_update://更新
			// Hands the configured update URL to whichever app handles ACTION_VIEW for it.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getAppUpdateURL()));  
			startActivity(intent);
			break;
		case R.id.ll_tell_us:
			startActivity(this, FeedbackActivity.class);
			break;
		case R.id.ll_about_us:
			bundle = new Bundle();
			bundle.putString("title", getResources().getString(R.string.str_about_us));
			// About us and the terms page open the same activity; only the title string and type
			// (0 here, 1 for terms) differ.
			bundle.putInt("type", 0);
			startActivity(this, AboutUsActivity.class, bundle);
			break;
		case R.id.tv_fuwu_tiaokuan:
			Bundle bundleTiaoKuan = new Bundle();
			bundleTiaoKuan.putString("title", getResources().getString(R.string.str_fuwutiaokuan));
			bundleTiaoKuan.putInt("type", 1);
			startActivity(this, AboutUsActivity.class, bundleTiaoKuan);
			break;
		default:
			break;
		}
	}	
}
