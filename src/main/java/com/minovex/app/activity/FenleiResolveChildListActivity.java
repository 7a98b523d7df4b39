/*
 * Shows one level of a catalog tree as a paged list. The parent id and title arrive in the
 * launching intent's extras. Entries come from a cached JSON reply or from a signed POST that is
 * paged by the current list size. initData parses every reply, appends the entries to the shared
 * list and builds the adapter once. Tapping an entry opens this same activity one level deeper, or
 * a distribution screen, or a detail screen, depending on is_end, position and name.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.minovex.app.widget.LoadMoreListView;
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

public class FenleiResolveChildListActivity extends  BaseActivity implements LoadMoreListView.OnLoadListener {
	private final String TAG ="FENLEIJIEXICATALOACHILD";
	/**
	 * Cache key prefix; initView appends the catalog id, so each level caches separately.
	 */
	private String KEY = "FENLEIRESOLVECHILD";
	/**
	 * Page size, sent as the request's length.
	 */
	private final int INITSIZE = 10;
	private WSKConfig config;
	private AsyncHttpClient httpClient;
	/**
	 * How long a cached first page is kept, in the cache's time unit; it comes from config, with a
	 * default when the config value does not parse.
	 */
	private int sessionTime;
	private CacheUtil cache;
	private List<FenleiResolveCatalogAll> list;
	private FenleiResolveMainListAdapter adapter;   //数据源
	private String id,title;
	
	@InjectView(id = R.id.tv_title)
	private TextView tv_title;
	@InjectView(id = R.id.lv_fenlei_mainlist)
	private LoadMoreListView lv_fenlei_mainlist;
	@InjectView(id = R.id.view_menu_bar)
	private ViewGroup view_menu_bar;
	@InjectView(id = R.id.cb_menu_open_close)
	private CheckBox cb_menu_open_close;
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because it sets cache, list and KEY, which getCacheOrNetWork
		// reads.
		initView();
		getCacheOrNetWork();
		initMenu();
	}
	
	/**
	 * 初始化菜单
	 */
	@Override
	public void initMenu() {
		super.initMenu();
		// Only checking the box shows the popup; the dismiss listener below unchecks it, so the
		// box and the popup stay in step.
		cb_menu_open_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 显示悬浮菜单
					popupWindow.showAsDropDown(view_menu_bar);
					popupWindow.update();
				}
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				//popupWindow隐藏时UI响应事件
				cb_menu_open_close.setChecked(false);
				
			}
		});
    }
	
	private void initView() {
		config = getTAApplication().getConfig();
		sessionTime = TStringUtils.toInt(config.getAppSessionTime(),
				AppConfig.DEFAULT_SESSION_TIME);
		cache = CacheUtil.get(this);
		list = new ArrayList<>();
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		// For example, an id of "7" gives FENLEIRESOLVECHILD7; a null id gives a key ending in
		// "null".
		KEY = KEY +id;
		title = bundle.getString("title");
		tv_title.setText(title);
		lv_fenlei_mainlist.setOnloadListener(this); 
	}

	private void getCacheOrNetWork() {
		// On a cache hit no request is sent; the cached first page is parsed, and further pages
		// still load through onLoad.
		if (cache.getAsString(KEY) == null) {
			SimplePrompt.getIntance().showLoadingMessage(this, 
											  "正在加载列表，请稍后", 
											   true);
			initRequest();
		} else {
			String json =  cache.getAsString(KEY);
			try {
				initData(json);
			} catch (JSONException e) {
				// A cached body that fails to parse is only logged, so the list stays empty with
				// no prompt.
				TLogger.e(this,"解析分类解析子列表json出错,从缓存中取");
			}
		}
	}
	
	private void initRequest() {
		httpClient = getTAApplication().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("length", INITSIZE);
		// The list size is the next offset: after a first page of 10 entries the next request asks
		// for offset 10, length 10.
		params.put("offset", list.size());
		httpClient.post(AppConfig.FENLEIJIEXICATALOGCHILD,
				HttpRequestSignUtil.signRequest(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						TLogger.d(TAG,"请求网络成功");
						try {
							String json = TStringUtils.byteToString(responseBody);
							// The raw body of the first page is cached only once it has been shown
							// as the list, so an error reply is never cached.
							boolean firstPage = adapter == null;
							initData(json);
							if (firstPage && adapter != null) {
								cache.put(KEY, json, sessionTime);
							}
						} catch (JSONException e) {
							TLogger.e(TAG,"解析数据出错");
							SimplePrompt.getIntance().showErrorMessage(
									FenleiResolveChildListActivity.this, 
									AppConfig.NETERRORMSG);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Ends the list's pending load even though nothing was added.
						SimplePrompt.getIntance().showErrorMessage(
								FenleiResolveChildListActivity.this, 
								AppConfig.NETERROR);
						lv_fenlei_mainlist.setOnloadComplete();
						TLogger.e(TAG,"请求网络错误");
					}
				});
	}
	
	private void initData(String json) throws JSONException {
		JSONObject responseJSON = new JSONObject(json);
		int errorCode = responseJSON.getInt("errorCode");
		// A non-zero errorCode shows an error and appends nothing, so no adapter is created for a
		// first page.
		if(errorCode != 0){
			SimplePrompt.getIntance().showErrorMessage(  
					FenleiResolveChildListActivity.this, 
					AppConfig.NETERRORMSG);
			return;
		}
		JSONObject content = responseJSON.getJSONObject("content");
		int count = TStringUtils.toInt(content.getString("count"));
		int offset = TStringUtils.toInt(content.getString("offset"));
		int length = TStringUtils.toInt(content.getString("length"));
		// Last-page test: with count 25, offset 20 and length 10, 25 <= 30 holds and setEnable is
		// called. With offset 10 the test is 25 <= 20, which fails.
		if(count <= offset+length){
			lv_fenlei_mainlist.setEnable();
		}
		JSONArray array = content.getJSONArray("list");
		// An empty page returns before the adapter exists, which also keeps a first-page reply out
		// of the cache.
		if(array.length() == 0){
			SimplePrompt.getIntance().showErrorMessage(  
					FenleiResolveChildListActivity.this, 
					AppConfig.NETERRORMSG);
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			FenleiResolveCatalogAll entityAll = new FenleiResolveCatalogAll();
			JSONObject jsonObject = array.getJSONObject(i);
			entityAll.setId(jsonObject.getString("id"));
			entityAll.setExercise_catalog_id(jsonObject.getString("exercise_catalog_id"));
			entityAll.setExercise_catalog_pid(jsonObject.getString("exercise_catalog_pid"));
			entityAll.setExercise_catalog_titles(jsonObject.getString("exercise_catalog_title"));
			entityAll.setExercise_catalog_name(jsonObject.getString("exercise_catalog_name"));
			entityAll.setExercise_catalog_order(jsonObject.getString("exercise_catalog_order"));
			entityAll.setExercise_catalog_depth(jsonObject.getString("exercise_catalog_depth"));
			entityAll.setExercise_catalog_emphasis(jsonObject.getString("exercise_catalog_emphasis"));
			entityAll.setIs_end(jsonObject.getString("is_end"));
			entityAll.setIs_valid(jsonObject.getString("is_valid"));
			// Every field read with getString throws JSONException when missing, so one bad entry
			// stops the page partway through, after the earlier entries were added.
			list.add(entityAll);
		}
		// The first page creates the adapter over list; later pages are already appended to that
		// list, so they only need a refresh and the end of the list's load.
		if(adapter == null){
			adapter = new FenleiResolveMainListAdapter(this, list);
			lv_fenlei_mainlist.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
			lv_fenlei_mainlist.setOnloadComplete();
		}
		SimplePrompt.getIntance().dismiss();
	}
	
	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FenleiResolveChildListActivity.this.back();
			}
		});
		lv_fenlei_mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new  Bundle(); 
				bundle.putString("id", list.get(position).getExercise_catalog_id());
				// Entries that are not leaves reopen this activity, passing the catalog id and the
				// entry's name as the next title.
				if(list.get(position).getIs_end().equals(AppConfig.ISCATALOGNOTEND)){
					bundle.putString("title", list.get(position).getExercise_catalog_name());
					FenleiResolveChildListActivity.this.startActivity(
							FenleiResolveChildListActivity.this, 
							FenleiResolveChildListActivity.class,bundle);
				}else{
					// A leaf whose name matches this fixed string opens the distribution screen,
					// but only at position 0, and with the id alone.
					if(position==0&&list.get(position).getExercise_catalog_name().equals("考点分布")){
						FenleiResolveChildListActivity.this.startActivity(
								FenleiResolveChildListActivity.this, 
								ExamPointDistributionActivity.class,
								bundle);
					}else{
						// Other leaves open the detail screen, titled with the entry's title and
						// name joined by a space.
						bundle.putString("title", list.get(position).getExercise_catalog_titles() +" "+
								list.get(position).getExercise_catalog_name());
						FenleiResolveChildListActivity.this.startActivity(
								FenleiResolveChildListActivity.this, 
								FenleiResolveDetailActivity.class,
								bundle);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the menu popup so it is not left showing after the activity is gone.
		popupWindow.dismiss();
	}

	@Override
	public void onLoad() {
		// Each load-more request reuses initRequest, whose offset is the current list size.
		initRequest();
	}
}
