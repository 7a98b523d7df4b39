/*
 * Shows the categories for a video or audio section and links to the main desktop, search and side
 * menu. onCreate first reads the intent's learn_type and "tovideo" extras and sets the title
 * through CheckVideoType. It then registers click and touch listeners on the bottom bar, and
 * finally requests the category list. The JSON reply is parsed with Gson into MediaTypeEntity
 * items and shown through a MediaTypeAdapter, which also receives fromWhere and learn_type.
 */
package com.minovex.app.dmm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.adapter.MediaTypeAdapter;
import com.minovex.app.dmm.in.JsonRequestCallback;
import com.minovex.app.dmm.info.MediaTypeEntity;
import com.minovex.app.dmm.info.MediaTypeResponse;
import com.minovex.app.dmm.utils.CheckVideoType;
import com.minovex.app.dmm.utils.JsonRequestUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类别主页
 * 
 */
public class MediaTypeActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;

	private MediaTypeAdapter adapter;
	private List<MediaTypeEntity> data;
	@InjectView(id = com.minovex.app.R.id.ll_bottom_nav_bar1)
	private LinearLayout ll_navbar1;
	@InjectView(id = com.minovex.app.R.id.ll_bottom_nav_bar2)
	private LinearLayout ll_navbar2;
	@InjectView(id = com.minovex.app.R.id.ll_bottom_nav_bar3)
	private LinearLayout ll_navbar3;
	@InjectView(id = com.minovex.app.R.id.ll_bottom_nav_bar4)
	private LinearLayout ll_navbar4;
	@InjectView(id = com.minovex.app.R.id.videolist_iv_back)
    private ImageView iv_back;
	@InjectView(id = com.minovex.app.R.id.videolist_tv_title)
	private TextView tv_title;
	@InjectView(id = com.minovex.app.R.id.media_type_mlistview)
	private ListView listView;
	protected static final String tag = "MediaTypeActivity";
	/**
	 * Query prefix that is joined with learn_type for video requests.
	 */
	private String mType = "type=";
	/** 类型 **/
	private int learn_type;
	private String fromWhere ;	//区别是音频还是视频
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_type_activity);
		// getDataFromOther runs before initView and getData, because both of them read fromWhere.
		// initView also sets the context that getData passes to the request.
		getDataFromOther();
		initView();
		getData();
	}
	
	private void getDataFromOther(){
		try {
			Intent intent = getIntent();
			// Defaults to 0 when the intent carries no learn_type.
			learn_type = intent.getIntExtra("learn_type", 0);
			fromWhere = intent.getStringExtra("tovideo");
			Log.d(tag, "learn_type="+learn_type);
			CheckVideoType.CheckType(tv_title, learn_type, fromWhere);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 调用接口，获取数据
	 */
	private void getData(){
		String path = "";
		if (fromWhere.equals("tovideo")) {
			// Video requests add the type filter, for example learn_type 3 gives MEDIATYPE +
			// "type=3". Audio requests use the bare MEDIATYPE path.
			path = AppConfig.MEDIATYPE+mType+learn_type;
		}else{
			path = AppConfig.MEDIATYPE;
		}
		
		JsonRequestUtils.getInstance().getJsonData(context, path, new JsonRequestCallback() {
			
			@Override
			public void onResponse(String response) {
				JsonParse(response);

			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(tag, "调用接口出错");
			}
		});
	}
	
	/**
	 * 解析json
	 * @param json
	 */
	protected void JsonParse(String json) {
		// Each reply builds a new list. The adapter is created only when errorCode is 0, and a
		// parse failure is printed without touching the list view.
		data = new ArrayList<MediaTypeEntity>();
		try {
			Gson g = new Gson();
			MediaTypeResponse response =  g.fromJson(json, MediaTypeResponse.class);
			if (response.errorCode ==0) {
				data.addAll(response.content);
				addAdapter();
			}else{
				Log.d(tag, "解析json 出错");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 添加adapter
	 */
	private void addAdapter(){
		try {
			adapter = new MediaTypeAdapter(MediaTypeActivity.this, data,fromWhere,learn_type);
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		context = this;
		// Only bars 1 to 3 get click and touch listeners; ll_navbar4 is injected but given
		// neither.
		ll_navbar1.setOnClickListener(this);
		ll_navbar2.setOnClickListener(this);
		ll_navbar3.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		myOnTouchListener onTouch = new myOnTouchListener();
		ll_navbar1.setOnTouchListener(onTouch);
		ll_navbar2.setOnTouchListener(onTouch);
		ll_navbar3.setOnTouchListener(onTouch);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videolist_iv_back:
			finish();
			break;
		case R.id.ll_bottom_nav_bar1:
			ToOtherView(context, MainDesktopActivity.class);
			break;
		case R.id.ll_bottom_nav_bar2:
			Intent intent = new Intent(MediaTypeActivity.this, MediaSearchActivity.class);
            // Passes fromWhere under the same "tovideo" key that MediaSearchActivity reads to
            // choose between video and audio search.
            intent.putExtra("tovideo", fromWhere);
            startActivity(intent);
			break;
		case R.id.ll_bottom_nav_bar3:
			// Closes the activity stack first, then looks up the MainDesktopActivity instance and
			// asks it to open its side menu.
			finishAllActivity();
			MainDesktopActivity activity = (MainDesktopActivity) findActivity(MainDesktopActivity.class);
			activity.openSideMenu();
			break;

		default:
			break;
		}
		
	}
	public void ToOtherView(Context context, Class<?> classs){
		Intent intent = new Intent(context, classs);
		startActivity(intent);
	}

	/**
	 * Swaps the bar's background on press and release to show touch feedback. Returning false
	 * leaves the event unconsumed, so the click listener still fires.
	 */
	class myOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				arg0.setBackgroundResource(R.drawable.navbar_selector);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				arg0.setBackgroundResource(R.drawable.navbar_selector_normal);
			}
			return false;
		}
	}

}
