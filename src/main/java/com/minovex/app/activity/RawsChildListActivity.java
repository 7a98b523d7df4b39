/*
 * Shows one level of the law catalog under a parent entry, fetching the children from the server
 * in pages of ten. onCreate reads the parent id and title from the intent. It then either replays
 * the cached first page for that parent, or shows a loading prompt and requests that page. Every
 * response goes through initData, which appends rows to the shared laws list and then creates or
 * refreshes the adapter. When the list reaches its end it calls onLoad, which sets isLoadMore and
 * requests the next page starting at laws.size(). Tapping a row opens either another instance of
 * this screen one level deeper or the detail screen; the search box starts a search that carries
 * this parent's id.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.adapter.RawsMainListAdapter;
import com.minovex.app.config.AppConfig;
import com.minovex.app.config.WSKConfig;
import com.minovex.app.entity.ExamLawCatalogAll;
import com.minovex.app.widget.LoadMoreListView;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.cache.CacheUtil;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 法条概览
 */
public class RawsChildListActivity extends BaseActivity implements
		View.OnClickListener, LoadMoreListView.OnLoadListener {

	/**
	 * Log tag; it is also the prefix of KEY.
	 */
	private static final String TAG = "LAWSCATALOGCHILD";

	/**
	 * Parent catalog id. initView replaces it with the "parentId" extra, and it is sent as the
	 * "id" request parameter and passed to the search screen.
	 */
	private String id = "0";
	/**
	 * Fallback heading, overwritten by the "title" extra before it is shown.
	 */
	private String title = "法律法规";
	// adapter
	private RawsMainListAdapter adapter;
	/**
	 * Rows gathered from every page. initView creates the list once and initData appends to it, so
	 * its size is the offset of the next request; it is also the list handed to the adapter.
	 */
	private List<ExamLawCatalogAll> laws;
	// cache
	private CacheUtil cache;
	/**
	 * Lifetime argument for cache.put, parsed from the app config with
	 * AppConfig.DEFAULT_SESSION_TIME as the fallback argument.
	 */
	private int sessionTime;
	/**
	 * Cache key. initView appends the parent id, so each catalog level is cached under its own
	 * entry.
	 */
	private String KEY = "LAWSCATALOGCHILD";
	// config
	private WSKConfig config;
	// http client
	private AsyncHttpClient httpClient;
	// UI components
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.tv_laws_title)
	private TextView tv_laws_title;
	// 查找菜单部分
	@InjectView(id = R.id.cb_menu_open_close)
	private CheckBox cb_menu_open_close;
	@InjectView(id = R.id.tv_search_key)
	private EditText tv_search_key;
	@InjectView(id = R.id.view_menu_bar)
	private ViewGroup view_menu_bar;
	/**
	 * Reports scroll-to-end through onLoad and is told when a pending page has finished.
	 */
	@InjectView(id = R.id.lv_raw_childlist)
	private LoadMoreListView lv_raw_childlist;

	// 加载部分
	// 每次请求10条
	private int initialListSize = 10;
	/**
	 * Set only by onLoad and never reset in this class, so only responses received before the
	 * first load-more are written to the cache.
	 */
	private boolean isLoadMore = false;

	/**
	 * initView must run before getCacheOrNetWork, because the cache lookup needs KEY with the
	 * parent id and initData appends to the laws list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getCacheOrNetWork();
		// 初始化的导航菜单
		initMenu();
	}

	/**
	 * Ties the search-menu checkbox to the popup window inherited from BaseActivity; the dismiss
	 * listener unchecks the box so that checking it again reopens the popup.
	 */
	@Override
	public void initMenu() {
		super.initMenu();
		// 查找菜单部分
		cb_menu_open_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the checked transition is handled; unchecking the box does not close the
				// popup.
				if (isChecked) {
					// 显示弹出窗口
					popupWindow.showAsDropDown(view_menu_bar);
					popupWindow.update();
				}
			}
		});
		// 添加弹出窗口消失事件
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 恢复菜单按钮状态
				cb_menu_open_close.setChecked(false);
			}
		});
	}

	private void initView() {
		// init config
		config = getTAApplication().getConfig();
		// init session time
		sessionTime = TStringUtils.toInt(config.getAppSessionTime(),
				AppConfig.DEFAULT_SESSION_TIME);
		// init list data
		laws = new ArrayList<ExamLawCatalogAll>();

		// 获取传递的数据
		Bundle bundle = getIntent().getExtras();
		// init http client
		httpClient = getTAApplication().getHttpClient();

		// 获取父类id
		id = bundle.getString("parentId");
		// For a parentId of "12" the key becomes "LAWSCATALOGCHILD12".
		KEY += id;
		// 初始化标题
		title = bundle.getString("title");
		tv_laws_title.setText(title);
	}

	@Override
	protected void onAfterSetContentView() {
		super.onAfterSetContentView();
	}

	/**
	 * 获取缓存或者从网络获取
	 */
	private void getCacheOrNetWork() {
		// The cache handle is assigned before either branch, because the network response handler
		// later writes through it.
		cache = CacheUtil.get(this);
		// A hit replays the stored first page with no network call and no loading prompt. A miss
		// shows the prompt, which initData dismisses once rows are bound.
		if (cache.getAsString(KEY) != null) {
			String sExam = cache.getAsString(KEY);
			initData(sExam);
		} else {
			SimplePrompt.getIntance().showLoadingMessage(this, "正在加载列表，请稍后",
					true);
			initRequest();
		}
	}

	@Override
	protected void registerListener() {
		// BaseActivity's own registration runs first; this screen then adds back, load-more, row
		// taps and the search field.
		super.registerListener();

		btn_back.setOnClickListener(this);
		lv_raw_childlist.setOnloadListener(this);
		lv_raw_childlist.setOnItemClickListener(itemClickListener);

		// 查找按钮菜单
		// 输入框光标动作
		tv_search_key
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(tv_search_key.getWindowToken(), 0);
						String key = tv_search_key.getText().toString();
						// Search starts only when TStringUtils.isChinese accepts the raw text and
						// the text has at least two characters; the parent id travels with the key
						// as "id".
						if (TStringUtils.isChinese(key) && key.length() >= 2) {
							Bundle bundle = new Bundle();
							bundle.putString("key", key);
							bundle.putString("id", id);
							startActivity(RawsChildListActivity.this,
									LawsSearchListActivity.class, bundle);
						} else {
							SimplePrompt.getIntance().showErrorMessage(RawsChildListActivity.this,"请输入两个以上的中文字符");
						}
						// Returning false leaves the editor action unconsumed, so the default
						// action handling still runs.
						return false;
					}
				});
	}

	/**
	 * 初始请求
	 */
	private void initRequest() {
		// Requests one page. Offset is the number of rows already held, so the first call asks
		// from offset 0 and, after a full page of 10 rows, the next call asks from offset 10.
		RequestParams params = new RequestParams();
		// 添加父类id
		params.put("id", this.id);		
		params.put("offset", laws.size());		
		params.put("length", initialListSize);
		// The parameters are signed by HttpRequestSignUtil.signRequest before being posted to
		// AppConfig.EXAMLOWCHILDURL.
		httpClient.post(AppConfig.EXAMLOWCHILDURL, HttpRequestSignUtil.signRequest(params),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A status other than AppConfig.NETSUCCESSCODE is shown as a network error
						// and the body is not parsed.
						if (statusCode != AppConfig.NETSUCCESSCODE) {
							SimplePrompt.getIntance().showErrorMessage(
									RawsChildListActivity.this,
									AppConfig.NETERROR);
						} else {
							TLogger.d(TAG, "法条请求成功");
							try {
								String sRawsExam = new String(responseBody,
										"utf-8");
								// Only the first page is cached, so a cache hit restores one page
								// and later pages are fetched again on scroll.
								if(!isLoadMore){
									// sRawsExam放入cache 
									cache.put(KEY, sRawsExam, sessionTime);
								}
								initData(sRawsExam);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						TLogger.e(TAG, "请求失败：错误码：" + statusCode);
						SimplePrompt.getIntance().showErrorMessage(
								RawsChildListActivity.this, AppConfig.NETERROR);
						// Tells the list the pending load is over, even though no rows were added.
						lv_raw_childlist.setOnloadComplete();
					}
				});
	}

	/**
	 * 初始化数据
	 */
	private void initData(String sRawsExam) {
		// Parses a paged body of the form {errorCode, content:{count, offset, length, list}} and
		// appends its rows; it handles both the cached first page and every fresh page.
		try {
			JSONObject jsonObject = new JSONObject(sRawsExam);
			String errorCode = jsonObject.getString("errorCode");
			// errorCode is read as a string and must be exactly "0"; any other value shows an
			// error and returns before the rows, adapter or prompt are touched.
			if (!errorCode.equals("0")) {
				SimplePrompt.getIntance().showErrorMessage(this,AppConfig.NETERRORMSG);
				return;
			}
			JSONObject content = jsonObject.getJSONObject("content");		
			int count = TStringUtils.toInt(content.getString("count"));		//总数据
			int offset = TStringUtils.toInt(content.getString("offset"));	//偏移量
			int length = TStringUtils.toInt(content.getString("length"));	//每次请求长度
			// Example: count 25, offset 20 and length 10 give 25 <= 30, so setEnable is called.
			// With offset 0 the test is 25 <= 10, which is false, and setEnable is not called.
			if(count<=offset+length){
				//不可以继续加载
				lv_raw_childlist.setEnable();
			}
			//数组
			JSONArray lawsArray = content.getJSONArray("list");
			// Every field is read with getString, so a missing key throws JSONException and stops
			// parsing at that row; rows added before it remain in laws.
			for (int i = 0; i < lawsArray.length(); i++) {
				JSONObject lawObject = lawsArray.getJSONObject(i);
				ExamLawCatalogAll entity = new ExamLawCatalogAll();
				entity.setId(lawObject.getString("id"));
				entity.setLaw_catalog_id(lawObject.getString("law_catalog_id"));
				entity.setLaw_catalog_pid(lawObject
						.getString("law_catalog_pid"));
				entity.setLaw_catalog_title(lawObject
						.getString("law_catalog_title"));
				entity.setLaw_catalog_name(lawObject
						.getString("law_catalog_name"));
				entity.setLaw_catalog_preface(lawObject
						.getString("law_catalog_preface"));
				entity.setLaw_catalog_depth(lawObject
						.getString("law_catalog_depth"));
				entity.setLaw_catalog_order(lawObject
						.getString("law_catalog_order"));
				entity.setIs_emphasis(lawObject.getString("is_emphasis"));
				entity.setIs_valid(lawObject.getString("is_valid"));
				entity.setIs_end(lawObject.getString("is_end"));
				// 存放在集合中
				laws.add(entity);
			}

		} catch (JSONException e) {
			SimplePrompt.getIntance().showErrorMessage(this,AppConfig.NETERRORMSG);
			TLogger.e(TAG, "解析数据失败");
			return;
		}
		// The first page to get here creates the adapter over laws. Later pages only notify it,
		// because laws is the same list instance, and then close the load-more state.
		if(adapter == null){
			// 进行data与adapter的绑定
			adapter = new RawsMainListAdapter(this, laws, true);
			lv_raw_childlist.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
			//加载完毕
			lv_raw_childlist.setOnloadComplete();
		}
		
		// 消除对话框
		SimplePrompt.getIntance().dismiss();
	}

	// 对所选择的法条进行监听
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			// 实例化一个bundle对象
			Bundle bundle = new Bundle();
			// The tapped row's catalog id and name become the next screen's parentId and title.
			bundle.putString("parentId", laws.get(position).getLaw_catalog_id());
			bundle.putString("title", laws.get(position).getLaw_catalog_name());

			// Rows whose is_end equals AppConfig.ISCATALOGNOTEND open another instance of this
			// screen one level deeper; any other value opens LawsDetailActivity.
			if (laws.get(position).getIs_end().equals(AppConfig.ISCATALOGNOTEND)) {
				startActivity(RawsChildListActivity.this,
						RawsChildListActivity.class, bundle);
			} else {
				startActivity(RawsChildListActivity.this,
						LawsDetailActivity.class, bundle);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// btn_back is the only view registered with this listener.
		case R.id.btn_back:
			back();
			break;
		default:
			break;
		}
	}

	//加载更多
	@Override
	public void onLoad() {
		// The flag is set before the request, so the response skips the cache write and is
		// appended after the existing rows.
		isLoadMore = true;
		initRequest();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the inherited popup so it is not left showing for a destroyed activity.
		popupWindow.dismiss();
	}

}
