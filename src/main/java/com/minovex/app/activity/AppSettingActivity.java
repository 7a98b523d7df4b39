/*
 * Settings screen that stores a font size choice from 1 to 4 in the preference config and clears
 * cached data. One checkmark image per size is kept visible by setSelect, both when the screen
 * opens and after every tap. Clearing runs in a background AsyncTask that empties the cache and
 * deletes the Dmm tables, then reports success or failure on the UI thread.
 */
package com.minovex.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.utils.Dmm_DbUtils;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.util.cache.CacheUtil;
import com.minovex.util.config.TAIConfig;

/**
 * App设置界面
 */
public class AppSettingActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.btn_setting_back)
	private Button btn_setting_back;
	
	@InjectView(id = R.id.ll_clear_cache)
	private ViewGroup ll_clear_cache;
	
	@InjectView(id = R.id.iv_font_small)
	private ImageView iv_font_small;
	@InjectView(id = R.id.iv_font_middle)
	private ImageView iv_font_middle;
	@InjectView(id = R.id.iv_font_big)
	private ImageView iv_font_big;
	@InjectView(id = R.id.iv_font_huge)
	private ImageView iv_font_huge;
	
	@InjectView(id = R.id.ll_font_small)
	private ViewGroup ll_font_small;
	@InjectView(id = R.id.ll_font_middle)
	private ViewGroup ll_font_middle;
	@InjectView(id = R.id.ll_font_big)
	private ViewGroup ll_font_big;
	@InjectView(id = R.id.ll_font_hug)
	private ViewGroup ll_font_hug;
	
	
	/**
	 * Cache emptied by ClearTask.
	 */
	private CacheUtil cacheUtil;
	
	/**
	 * Preference config that holds the font size under AppConfig.APP_FONT_SIZE_KEY.
	 */
	private TAIConfig config;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheUtil=CacheUtil.get(this);
		config = getTAApplication().getPreferenceConfig();
		initView();
	}
	
	private void initView(){
		// When no size has been saved yet, 2 (the middle size) is ticked.
		setSelect(config.getInt(AppConfig.APP_FONT_SIZE_KEY,2));
	}
	

	@Override
	protected void registerListener() {
		btn_setting_back.setOnClickListener(this);
		ll_font_small.setOnClickListener(this);
		ll_font_middle.setOnClickListener(this);
		ll_font_big.setOnClickListener(this);
		ll_font_hug.setOnClickListener(this);
		ll_clear_cache.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_back:
			back();
			break;
		case R.id.ll_clear_cache:
			// The loading prompt stays up until ClearTask's onPostExecute shows its result
			// message; the "" argument is not read by doInBackground.
			SimplePrompt.getIntance().showLoadingMessage(this, "正在清理，请稍后",true);
			new ClearTask().execute("");
			break;
		// Every size row both saves its number and ticks its image, so the stored value and the
		// screen stay in step.
		case R.id.ll_font_small:
			config.setInt(AppConfig.APP_FONT_SIZE_KEY, 1);
			setSelect(1);
			break;
		case R.id.ll_font_middle:
			setSelect(2);
			config.setInt(AppConfig.APP_FONT_SIZE_KEY, 2);
			break;
		case R.id.ll_font_big:
			setSelect(3);
			config.setInt(AppConfig.APP_FONT_SIZE_KEY, 3);
			break;
		case R.id.ll_font_hug:
			setSelect(4);
			config.setInt(AppConfig.APP_FONT_SIZE_KEY, 4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows exactly one of the four checkmark images for positions 1 to 4; any other value changes
	 * no visibility, leaving the previous state.
	 */
	private void setSelect(int position) {
		switch (position) {
		case 1:
			iv_font_small.setVisibility(View.VISIBLE);
			iv_font_middle.setVisibility(View.GONE);
			iv_font_big.setVisibility(View.GONE);
			iv_font_huge.setVisibility(View.GONE);
			break;
		case 2:
			iv_font_small.setVisibility(View.GONE);
			iv_font_middle.setVisibility(View.VISIBLE);
			iv_font_big.setVisibility(View.GONE);
			iv_font_huge.setVisibility(View.GONE);
			break;
		case 3:
			iv_font_small.setVisibility(View.GONE);
			iv_font_middle.setVisibility(View.GONE);
			iv_font_big.setVisibility(View.VISIBLE);
			iv_font_huge.setVisibility(View.GONE);
			break;
		case 4:
			iv_font_small.setVisibility(View.GONE);
			iv_font_middle.setVisibility(View.GONE);
			iv_font_big.setVisibility(View.GONE);
			iv_font_huge.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Inner class so that it can reach cacheUtil and the activity as context.
	 */
	class ClearTask extends AsyncTask<String, String, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				cacheUtil.clear();
				Dmm_DbUtils.getInstance().deleteTable(AppSettingActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				SimplePrompt.getIntance().showSuccessMessage(AppSettingActivity.this,"清理成功");
			} else {
				SimplePrompt.getIntance().showErrorMessage(AppSettingActivity.this,"清理失败");
			}
		}
		
	}
}
