/*
 * Searches media by keyword, as video or audio depending on the "tovideo" extra in the launching
 * intent. onCreate binds views, then getDataFromWhere sets the title and the type query fragment,
 * then initEtSearch listens for the keyboard's search action. A search URL-encodes the typed text,
 * joins it with the type and fixed paging fragments onto AppConfig.MEIDA_SEARCH, and fetches the
 * result through JsonRequestUtils. parseSearchKey parses the response with Gson, rebuilds the list
 * adapter, and shows the empty-result text when nothing matches.
 */
package com.minovex.app.dmm.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.adapter.MediaSearchAdapter;
import com.minovex.app.dmm.in.JsonRequestCallback;
import com.minovex.app.dmm.info.MediaListChildEntity;
import com.minovex.app.dmm.info.MediaListChildEntityResponse;
import com.minovex.app.dmm.utils.JsonRequestUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频搜素界面
 */
public class MediaSearchActivity extends Activity implements View.OnClickListener{

	private TextView tv_title,tv_search_none;
	private ImageView iv_back;
	private EditText editText;
	private ListView listView;
	/**
	 * Starts empty, then getDataFromWhere overwrites it with the intent extra. Its value is also
	 * passed to each MediaSearchAdapter.
	 */
	private String fromWhere = "";
	private String type;
	private List<MediaListChildEntity> data;
	private Context context;
	private MediaSearchAdapter adapter;
	private static final String tag = "MediaSearchActivity";
	
	/**
	 * Query fragments appended after the type. The offset and length are fixed, so every request
	 * asks for the first 20 items only.
	 */
	private String search = "&search=", offset="&offset=0",length="&length=20";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_search_activity);
		init();
		// init must come first, because getDataFromWhere writes into tv_title.
		getDataFromWhere();	//区分视频搜素还是音频搜素
		initEtSearch();
	}
	/**
	 * 获取数据
	 */
	private void getData(){
		
		// Builds a path without a search term. For audio this is MEIDA_SEARCH followed by
		// "type=0&offset=0&length=20".
		String path = AppConfig.MEIDA_SEARCH+type+offset+length;
		Log.d(tag, "path="+path);
		JsonRequestUtils.getInstance().getJsonData(context, path, new JsonRequestCallback() {
			@Override
			public void onResponse(String response) {
				parseSearch(response);
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}
	/**
	 * 搜素视频，音频 
	 */
	private void initEtSearch(){
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action triggers a query; other editor actions fall
				// through untouched.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//搜索功能
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					String key = editText.getText().toString();
					String utf_key = null;
					try {
						// Encodes the text as UTF-8 URL form, so for example "a b" becomes "a+b"
						// before it is placed in the query.
						utf_key = URLEncoder.encode(key,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					searchMedia(utf_key);//搜素关键字
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});	
	}
	/**
	 * 搜素关键字
	 * @param key Edittext搜索里面的内容
	 */
	private void searchMedia(String key){
		try {
			String path = "";
			// Either branch yields MEIDA_SEARCH + type + "&search=" + key + offset + length. With
			// video and key "a+b", that is "type=1&search=a+b&offset=0&length=20" after the base.
			if (fromWhere.equals("tovideo")) {
				path = AppConfig.MEIDA_SEARCH+type+search+key+offset+length;
				Log.d(tag, "path searchMedia1="+path);
			}else{
				path = AppConfig.MEIDA_SEARCH+type+search+key+offset+length;
				Log.d(tag, "path searchMedia2="+path);
			}
			if (!TextUtils.isEmpty(path)) {
				JsonRequestUtils.getInstance().getJsonData(context, path, new JsonRequestCallback() {
					@Override
					public void onResponse(String response) {
						parseSearchKey(response);
					}
					@Override
					public void onErrorResponse(VolleyError error) {}});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 解析搜索返回的json
	 * @param json
	 */
	protected void parseSearchKey(String json) {
		try {
			Gson g = new Gson();
			MediaListChildEntityResponse response =  g.fromJson(json, MediaListChildEntityResponse.class);
			if (response.errorCode ==0) {
				// A fresh list on each search replaces the previous results. If errorCode is
				// nonzero, the old list stays on screen.
				data = new ArrayList<MediaListChildEntity>();
				data.addAll(response.content);
				Log.d(tag, "data="+data.toString()+response.toString());
				addAdapter();
				// addAdapter already hands data to the new adapter, and RefreshData passes the
				// same list to it again.
				adapter.RefreshData(data);
				
				// The empty-result text is shown only when the search returned zero items and
				// hidden otherwise.
				if (data.size()>0) {
					tv_search_none.setVisibility(View.GONE);
				}else{
					tv_search_none.setVisibility(View.VISIBLE);
				}
				
				Log.d(tag, "parseSearchJson data="+data.toString());
			}else{
				Log.d(tag, "请求json 出错");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析json
	 * @param json
	 */
	private void parseSearch(String json){
		try {
			Gson g = new Gson();
			MediaListChildEntityResponse response =  g.fromJson(json, MediaListChildEntityResponse.class);
			if (response.errorCode ==0) {
				// Unlike parseSearchKey, this appends to the existing list, so repeated calls
				// accumulate items.
				data.addAll(response.content);
				addAdapter();
				Log.d(tag, "parseSearchJson data="+data.toString());
			}else{
				Log.d(tag, "请求json 出错");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 添加adapter
	 */
	private void addAdapter(){
		// A new adapter is built on every call rather than reusing the old one.
		adapter = new MediaSearchAdapter(context, data,fromWhere);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
	}
	/**
	 * 初始化控件
	 */
	private void init() {
		context = this;
		iv_back = (ImageView) findViewById(R.id.back_top_iv_back);
		tv_title = (TextView) findViewById(R.id.back_top_tv_title);
		listView = (ListView) findViewById(R.id.search_listview);
		editText = (EditText) findViewById(R.id.videolist_et_search);
		tv_search_none = (TextView) findViewById(R.id.tv_wssnr);
		iv_back.setOnClickListener(this);
		// Created here so that parseSearch has a list to append to before any search result
		// arrives.
		data = new ArrayList<MediaListChildEntity>();
	}

	/**
	 * 获取Intent传递过来的数据
	 */
	private void getDataFromWhere(){
		// The extra is read under the key "tovideo", and only the value "tovideo" selects video
		// search.
		fromWhere = getIntent().getStringExtra("tovideo");
		if (fromWhere.equals("tovideo")) {
			type = "type=1";
			tv_title.setText("视频搜索");
		}else{
			tv_title.setText("音频搜索");
			type = "type=0";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_top_iv_back:	//返回键
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard using the window of the view that currently has focus, then
			// closes the screen.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;

		default:
			break;
		}
	}
}
