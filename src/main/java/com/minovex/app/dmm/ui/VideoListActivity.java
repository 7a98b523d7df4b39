/*
 * Shows a server-fetched media list in an expandable list, with a back button and a bottom
 * navigation bar. onCreate runs init to read the intent extras and look up the views, then sets
 * the title through CheckVideoType. It then builds a request path from AppConfig.MEDIALIST, using
 * type 1 for "tovideo" or type 0 for "tomusic", plus the id extra. addData sends the request
 * through JsonRequestUtils, and its callback passes the body to parseJson. parseJson fills the
 * shared data list and only then creates the adapter in addAdapter.
 */
package com.minovex.app.dmm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.adapter.VideoListAdapter;
import com.minovex.app.dmm.in.JsonRequestCallback;
import com.minovex.app.dmm.info.MediaListParentEntity;
import com.minovex.app.dmm.info.MediaListParentEntityResponse;
import com.minovex.app.dmm.utils.CheckVideoType;
import com.minovex.app.dmm.utils.JsonRequestUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Query fragments joined in onCreate: with fromWhere "tovideo" and id "42", the path is
	 * AppConfig.MEDIALIST followed by type=1&id=42.
	 */
	public String mType = "type=";
	public String mSearch = "&search=";
	public String mId = "&id=";

	protected static final String tag = "VideoListActivity";
	private Context context;
	private List<MediaListParentEntity> data;
	private VideoListAdapter adapter;
	private ImageView iv_back;
	private TextView tv_title;
	private LinearLayout ll_title;
	private ExpandableListView expandListView;
	/**
	 * These bars come from the InjectView annotation, not findViewById; init calls
	 * setOnClickListener on them, so they must be set before onCreate reaches init.
	 */
	@InjectView(id = R.id.ll_bottom_nav_bar1)
	private LinearLayout ll_navbar1;// 底部导航栏1
	@InjectView(id = R.id.ll_bottom_nav_bar2)
	private LinearLayout ll_navbar2;// 底部导航栏2

	@InjectView(id = R.id.ll_bottom_nav_bar3)
	private LinearLayout ll_navbar3;// 底部导航栏3

	@InjectView(id = R.id.ll_bottom_nav_bar4)
	private LinearLayout ll_navbar4;// 底部导航栏4

	/**
	 * Read from the intent extra "mType" with default 0; it only picks the title in
	 * CheckVideoType.
	 */
	public int learn_type;
	/**
	 * Read from the extra keyed "tovideo"; it picks the media type in the request path and is also
	 * passed to the adapter and to the search screen.
	 */
	private String fromWhere;
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist_activity);
		init();
		// The title is set before any request; if fromWhere matches neither branch below, no
		// request is sent and the list stays empty.
		CheckVideoType.CheckType(tv_title, learn_type, fromWhere);
		if (fromWhere.equals("tovideo")) {
			String path = AppConfig.MEDIALIST
					+mType+"1"+ mId
					+ id;
			Log.d(tag, "path1=" + path);
			addData(path);
		} else if (fromWhere.equals("tomusic")) {
			String path = AppConfig.MEDIALIST
					+mType+"0"+ mId
					+ id;
			Log.d(tag, "path2=" + path);
			addData(path);
		}

	}

	
	/**
	 * Replaces data with a fresh list before sending, because parseJson later appends the response
	 * to this same list. An exception while starting the request is printed and swallowed, and an
	 * error response is only logged.
	 */
	private void addData(String path) {
		try {
			data = new ArrayList<MediaListParentEntity>();
			JsonRequestUtils.getInstance().getJsonData(context, path,
					new JsonRequestCallback() {

						@Override
						public void onResponse(String response) {
							parseJson(response);
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(tag, "error=" + error.toString());
						}
					});
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Parses the whole body into MediaListParentEntityResponse. errorCode 0 means success; any
	 * other code leaves the list as it was and sets no adapter. A malformed body throws inside the
	 * try and is only printed.
	 */
	public void parseJson(String json) {
		try {
			Gson gson = new Gson();
			MediaListParentEntityResponse response = gson
					.fromJson(
							json,
							MediaListParentEntityResponse.class);
			
			if (response.errorCode == 0) {
				data.addAll(response.content);
				// The adapter is built after addAll so that it wraps the filled list.
				addAdapter();	
			} else {
				Log.d(tag,"解析json出错");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any earlier adapter with one over data. A divider height of 0 and a null group
	 * indicator remove the default separators and expand arrows.
	 */
	private void addAdapter() {
		adapter = new VideoListAdapter(context, data, fromWhere);
		expandListView.setDividerHeight(0);
		expandListView.setAdapter(adapter);
		expandListView.setGroupIndicator(null);
	}

	/**
	 * Must run right after setContentView, because the view lookups need the inflated layout, and
	 * the title and path code read fromWhere, id and learn_type set here.
	 */
	private void init() {
		context = this;
		Intent intent = getIntent();
		fromWhere = intent.getStringExtra("tovideo");
		id = intent.getStringExtra("id");
		learn_type = intent.getIntExtra("mType", 0);
		iv_back = (ImageView) findViewById(R.id.videolist_iv_back);
		tv_title = (TextView) findViewById(R.id.videolist_tv_title);
		expandListView = (ExpandableListView) findViewById(R.id.videolist_expand_list);
		ll_title = (LinearLayout) findViewById(R.id.videolist_ll_title);

		// 为了达到点击的效果,手动设置观察者.
		ll_navbar1.setOnClickListener(this);
		ll_navbar2.setOnClickListener(this);
		ll_navbar3.setOnClickListener(this);

		// One shared touch listener swaps the pressed background on each of the three bars.
		myOnTouchListener onTouch = new myOnTouchListener();
		ll_navbar1.setOnTouchListener(onTouch);
		ll_navbar2.setOnTouchListener(onTouch);
		ll_navbar3.setOnTouchListener(onTouch);

		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videolist_iv_back:
			finish();
			break;
		
		case R.id.ll_bottom_nav_bar1://首页
			ToOtherView(context, MainDesktopActivity.class);
			break;
		case R.id.ll_bottom_nav_bar2://搜索
			// Forwards the current source under the same "tovideo" key this activity reads, so
			// search stays on the same media type.
			Intent intent = new Intent(this, MediaSearchActivity.class);
			intent.putExtra("tovideo", fromWhere);
			startActivity(intent);
			break;
		case R.id.ll_bottom_nav_bar3://设置
			// Calls finishAllActivity and findActivity from BaseActivity, then opens the side menu
			// on the MainDesktopActivity instance returned.
			finishAllActivity();
			MainDesktopActivity temp_activity = (MainDesktopActivity) findActivity(MainDesktopActivity.class);
			temp_activity.openSideMenu();
			break;
		

		default:
			break;
		}
	}

	/** 切换到其它界面，参入要去地方的类对象 */
	public void ToOtherView(Context context, Class<?> myclass) {
		Intent intent = new Intent(context, myclass);
		startActivity(intent);
	}
	/**
	 * Shows the pressed drawable on ACTION_DOWN and the normal one on ACTION_UP. Returning false
	 * lets the event continue, so the bar's click listener still fires.
	 */
	class myOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.navbar_selector);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.navbar_selector_normal);

			}
			return false;
		}
	}

}
