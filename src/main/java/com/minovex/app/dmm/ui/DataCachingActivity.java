/*
 * Shows two swipeable pages, video first and audio second, filled with either the collection
 * fragments or the cache fragments depending on the "fromwhere" intent extra. Two tab labels above
 * the pager jump to page 0 or 1, and a page-change listener swaps their backgrounds and text
 * colours to mark the current page. onCreate reads the extra first, because both the label texts
 * and the fragment choice depend on it, then binds the views, and only then builds the pager.
 */
package com.minovex.app.dmm.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.dmm.adapter.MyFragmentPagerAdapter;
import com.minovex.app.dmm.fragment.AudioCachingFragment;
import com.minovex.app.dmm.fragment.AudioCollectFragment;
import com.minovex.app.dmm.fragment.VideoCachingFragment;
import com.minovex.app.dmm.fragment.VideoCollectFragment;
import com.minovex.app.widget.AlertDialog;

import java.util.ArrayList;

/**
 * Media Cache Module
 */
public class DataCachingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Static, so its value is shared by all instances and outlives this one; the adapter is given
	 * its value when built, while the pager itself always opens on page 0.
	 */
	private static int currIndex = 0;// The current page index, defaults to the first page
	private TextView tv_caching;
	private TextView tv_title;
	private TextView tv_play_record;
	private ImageView iv_back;
	private Resources resource;
	
	private VideoCachingFragment cachingFragment;//Video cache page
	private AudioCachingFragment audioCachingFragment;//Audio cache page
	private VideoCollectFragment videoCollectFragment;
	private AudioCollectFragment audioCollectFragment;
	
	private ViewPager viewPager;
	/**
	 * Always holds two fragments, video at index 0 and audio at index 1, matching the tab indices
	 * 0 and 1.
	 */
	private ArrayList<Fragment> fragmentList;
	
	private Context context;
	AlertDialog dialog;
	
	/**
	 * The intent can replace this with null; the "collect".equals checks handle that and fall back
	 * to the cache pages.
	 */
	private String fromWhere="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datacaching_activity);
		getOtherDataFromWhere();
		init();
		initViewPager();
	}


	private void getOtherDataFromWhere() {
		try {
			Intent intent=getIntent();
			// Only the value "collect" selects the collection pages. Any other value, or none,
			// selects the cache pages.
			fromWhere=intent.getStringExtra("fromwhere");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void initViewPager() {
		fragmentList=new ArrayList<Fragment>();
		cachingFragment = new VideoCachingFragment();
		audioCachingFragment = new AudioCachingFragment();
		videoCollectFragment = new VideoCollectFragment();
		audioCollectFragment = new AudioCollectFragment();
		if("collect".equals(fromWhere)){
			fragmentList.add(videoCollectFragment);
			fragmentList.add(audioCollectFragment);
		}else{//Add a fragment to the list
			fragmentList.add(cachingFragment);
			fragmentList.add(audioCachingFragment);
		}
		
		// All four fragments are created, but only the two chosen above are handed to the adapter.
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList,currIndex));//Set up data adapter
		viewPager.setCurrentItem(0);//Set the current page
		// The tabs are styled here directly because the page-change listener is only registered
		// afterwards.
		tv_caching.setBackgroundResource(R.drawable.cache_left_focus);
		tv_play_record.setBackgroundResource(R.drawable.cache_right_normal);
		tv_caching.setTextColor(resource.getColor(R.color.color_text_focus));
		tv_play_record.setTextColor(resource.getColor(R.color.color_text_normal));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void init() {
		context=this;
		resource=getResources();
		iv_back=(ImageView) findViewById(R.id.back_top_iv_back);
		tv_caching=(TextView) findViewById(R.id.datacaching_tv_outline);
		tv_title=(TextView) findViewById(R.id.back_top_tv_title);
		tv_play_record=(TextView) findViewById(R.id.datacaching_tv_playrecord);
		viewPager=(ViewPager) findViewById(R.id.caching_viewpager);
		// The title and both tab labels switch texts on the same test that initViewPager uses, so
		// the labels match the pages shown.
		if("collect".equals(fromWhere)){
			tv_title.setText("\u5a92\u4f53\u6536\u85cf");
			tv_caching.setText("\u89c6\u9891\u6536\u85cf");
			tv_play_record.setText("\u97f3\u9891\u6536\u85cf");
		}else{
			tv_title.setText("\u6211\u7684\u7f13\u5b58");
			tv_caching.setText("\u89c6\u9891\u7f13\u5b58");
			tv_play_record.setText("\u97f3\u9891\u7f13\u5b58");
		}
		iv_back.setOnClickListener(this);
		// Tab indices 0 and 1 are the same positions as the pages in fragmentList.
		tv_caching.setOnClickListener(new tvListener(0));
		tv_play_record.setOnClickListener(new tvListener(1));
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
	
	/**
	 * Holds a fixed page index and moves the pager there on click; moving the pager then restyles
	 * the tabs through MyOnPageChangeListener.
	 */
	class tvListener implements View.OnClickListener{
		int page=0;//Select the page
		public tvListener(int index) {
			page=index;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(page);
		}
	}
	
	/**
	 * Define a ViewPager.OnPageChangeListener for viewPager Page switch listening
	 */
	 public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int arg0) {
			// Only positions 0 and 1 exist, so the default case leaves the styling as it is.
			switch (arg0) {
			case 0:
				tv_caching.setBackgroundResource(R.drawable.cache_left_focus);
				tv_play_record.setBackgroundResource(R.drawable.cache_right_normal);
				tv_caching.setTextColor(resource.getColor(R.color.color_text_focus));
				tv_play_record.setTextColor(resource.getColor(R.color.color_text_normal));
				
				break;
			case 1:
				tv_caching.setBackgroundResource(R.drawable.cache_left_normal);
				tv_play_record.setBackgroundResource(R.drawable.cache_right_focus);
				tv_caching.setTextColor(resource.getColor(R.color.color_text_normal));
				tv_play_record.setTextColor(resource.getColor(R.color.color_text_focus));
				break;

			default:
				break;
			}
			// Recorded for every selected position, so the next adapter built in this process
			// starts from the last page the user viewed.
			currIndex = arg0;
		}
		
	}
	
}
