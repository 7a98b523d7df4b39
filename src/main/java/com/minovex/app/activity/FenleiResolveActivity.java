/*
 * Shows the top level of a catalog list, taken from a local cache when an entry exists and
 * otherwise from the network. onCreate opens the CacheUtil store, reads the cache lifetime from
 * the app config and calls getCacheOrNetWork, which either parses the cached text or posts a
 * signed request. Both routes end in initData, which builds the list adapter only for errorCode 0
 * with a non-empty content array, and a fresh response is cached only when that adapter exists.
 * Tapping a row whose is_end matches AppConfig.ISCATALOGNOTEND opens
 * FenleiResolveChildListActivity. The menu checkbox drives the inherited popupWindow as on the
 * other menu screens.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.adapter.FenleiResolveMainListAdapter;
import com.minovex.app.config.AppConfig;
import com.minovex.app.config.WSKConfig;
import com.minovex.app.entity.FenleiResolveCatalogAll;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.cache.CacheUtil;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenleiResolveActivity extends BaseActivity {

	@InjectView(id = R.id.lv_fenlei_mainlist)
	private ListView lv_fenlei_mainlist;
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.cb_menu_open_close)
	private CheckBox cb_menu_open_close;// 全盘考点菜单按钮折叠开关
	@InjectView(id = R.id.view_menu_bar)
	private ViewGroup view_menu_bar;

	/**
	 * Serves as both the log tag and the cache key, so changing it leaves earlier cached lists
	 * unread.
	 */
	private final String TAG = "FENLEIJIEXICATALOA";// 分类解析缓存的key
	private AsyncHttpClient httpClient;
	private List<FenleiResolveCatalogAll> list;
	private FenleiResolveMainListAdapter adapter;
	private WSKConfig config;// 拿缓存时间
	/**
	 * Lifetime handed to cache.put. It is parsed from the config's app session time, with
	 * AppConfig.DEFAULT_SESSION_TIME passed to TStringUtils.toInt as the default.
	 */
	private int sessionTime;// 缓存时间
	private CacheUtil cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = CacheUtil.get(this);
		config = getTAApplication().getConfig();
		sessionTime = TStringUtils.toInt(config.getAppSessionTime(),
				AppConfig.DEFAULT_SESSION_TIME);
		getCacheOrNetWork();
		initMenu();
	}

	@Override
	public void initMenu() {
		super.initMenu();
		btn_menu_bar_fenlei.setEnabled(false);

		cb_menu_open_close
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only a check opens the popup. The dismiss listener below resets the box,
						// and that false callback does nothing.
						if (isChecked) {
							popupWindow.showAsDropDown(view_menu_bar);
							popupWindow.update();
						}
					}
				});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				cb_menu_open_close.setChecked(false);
			}
		});// 设置消失事件
	}

	private void getCacheOrNetWork() {
		// With no cached text, the loading prompt is shown and the list is fetched. Cached text is
		// parsed without a prompt, and a parse failure there is only logged, which leaves the list
		// empty.
		if (cache.getAsString(TAG) == null) {
			SimplePrompt.getIntance().showLoadingMessage(this, "正在加载列表，请稍后",
					true);
			initRequest();
		} else {
			String slaws = cache.getAsString(TAG);
			try {
				initData(slaws);
			} catch (JSONException e) {

				TLogger.e(this, "解析分类解析一级目录json出错");
			}
		}
	}

	private void initRequest() {
		httpClient = getTAApplication().getHttpClient();
		RequestParams params = new RequestParams();
		// The request carries no fields of its own; the signed parameters are the whole payload.
		params = HttpRequestSignUtil.signRequest(params);
		httpClient.post(AppConfig.FENLEIJIEXICATALOGALL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						TLogger.d(TAG, "请求网络成功");
						try {
							String sRawsExam = TStringUtils.byteToString(responseBody);
							initData(sRawsExam);
							// 列表已显示（数据有效）时才放入缓存
							if (adapter != null) {
								cache.put(TAG, sRawsExam, sessionTime);
							}
							Log.d("devlog", "sRawsExam---json=" + sRawsExam);
						} catch (JSONException e) {
							TLogger.e(
									TAG,
									"解析数据出错  json="
											+ TStringUtils.byteToString(responseBody));
							SimplePrompt.getIntance().showErrorMessage(
									FenleiResolveActivity.this,
									AppConfig.NETERRORMSG);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						SimplePrompt.getIntance().showErrorMessage(
								FenleiResolveActivity.this, AppConfig.NETERROR);
						TLogger.e(TAG, "请求网络错误");

					}

				});
	}

	private void initData(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		// The same parser serves cached and network text, so cached data must pass the same
		// errorCode and content checks.
		int error = object.getInt("errorCode");
		if (error != 0) {
			SimplePrompt.getIntance().showErrorMessage(
					FenleiResolveActivity.this, AppConfig.NETERRORMSG);
		} else {
			JSONArray array = object.getJSONArray("content");
			// An empty array is treated as a failure and shows the same NETERRORMSG text as a
			// non-zero code.
			if (array.length() != 0) {
				list = new ArrayList<FenleiResolveCatalogAll>();
				for (int i = 0; i < array.length(); i++) {
					FenleiResolveCatalogAll entityAll = new FenleiResolveCatalogAll();
					JSONObject jsonObject = array.getJSONObject(i);
					// Every key is read with getString, so one missing key throws JSONException
					// and aborts the whole list.
					entityAll.setId(jsonObject.getString("id"));
					entityAll.setExercise_catalog_id(jsonObject
							.getString("exercise_catalog_id"));
					entityAll.setExercise_catalog_pid(jsonObject
							.getString("exercise_catalog_pid"));
					entityAll.setExercise_catalog_name(jsonObject
							.getString("exercise_catalog_name"));
					entityAll.setExercise_catalog_order(jsonObject
							.getString("exercise_catalog_order"));
					entityAll.setExercise_catalog_depth(jsonObject
							.getString("exercise_catalog_depth"));
					entityAll.setExercise_catalog_emphasis(jsonObject
							.getString("exercise_catalog_emphasis"));
					entityAll.setIs_end(jsonObject.getString("is_end"));
					entityAll.setIs_valid(jsonObject.getString("is_valid"));
					list.add(entityAll);

				}
				adapter = new FenleiResolveMainListAdapter(
						FenleiResolveActivity.this, list);
				lv_fenlei_mainlist.setAdapter(adapter);
				// Dismisses the loading prompt shown on the network path; on the cache path this
				// class showed none.
				SimplePrompt.getIntance().dismiss();
			} else {
				SimplePrompt.getIntance().showErrorMessage(
						FenleiResolveActivity.this, AppConfig.NETERRORMSG);
			}
		}

	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();

			}
		});

		lv_fenlei_mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Bundle bundle = new Bundle();
				// Under the key "id" the child screen receives exercise_catalog_id, not the row's
				// own id field; the catalog name goes under "title".
				bundle.putString("id",
						list.get(position).getExercise_catalog_id());
				bundle.putString("title", list.get(position)
						.getExercise_catalog_name());
				// Rows whose is_end differs from ISCATALOGNOTEND build the bundle but open
				// nothing.
				if (list.get(position).getIs_end().equals(AppConfig.ISCATALOGNOTEND)) {// 继续

					FenleiResolveActivity.this
							.startActivity(FenleiResolveActivity.this,
									FenleiResolveChildListActivity.class,
									bundle);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		popupWindow.dismiss(); // 当活动销毁后，要隐藏掉这个window，否则要报异常的
	}
}
