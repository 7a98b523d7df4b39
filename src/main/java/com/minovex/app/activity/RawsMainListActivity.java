/*
 * Shows the top level of the law catalog as one unpaged list. onCreate prepares the cache and the
 * session lifetime. It then either parses the response cached under the fixed key, or shows a
 * loading prompt and posts a signed request with no parameters of its own. Both paths end in
 * initData, which rebuilds the laws list and creates a new adapter. The response is cached only
 * after initData has produced an adapter. Tapping an entry opens the child list or the detail
 * screen depending on its is_end flag, and the search box starts a search with only the typed key.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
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
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.cache.CacheUtil;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 法条首页
 */
public class RawsMainListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Log tag, also used as the single cache key, since this screen has no parent id.
	 */
	private static final String TAG = "LAWSCATALOG";
	private static final String KEY = TAG;

	// adapter
	private RawsMainListAdapter adapter;
	/**
	 * Rows of the latest parsed body. initData replaces the list on every call, and the click
	 * listener indexes into it.
	 */
	private List<ExamLawCatalogAll> laws;
	// cache
	private CacheUtil cache;
	/**
	 * Lifetime argument for cache.put, parsed from config with AppConfig.DEFAULT_SESSION_TIME as
	 * the fallback argument.
	 */
	private int sessionTime;
	// config
	private WSKConfig config;
	// http client
	private AsyncHttpClient httpClient;
	// UI components
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.lv_raw_mainlist)
	private ListView lv_raw_mainlist;

	@InjectView(id = R.id.et_search)
	private EditText et_search;

	// 查找菜单部分
	@InjectView(id = R.id.cb_menu_open_close)
	private CheckBox cb_menu_open_close;
	@InjectView(id = R.id.view_menu_bar)
	private ViewGroup view_menu_bar;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The cache, config and sessionTime are set before getCacheOrNetWork, because a cache hit
		// parses at once and a network response writes back using sessionTime.
		super.onCreate(savedInstanceState);
		// init cache
		cache = CacheUtil.get(this);
		// init config
		config = getTAApplication().getConfig();
		// init session time
		sessionTime = TStringUtils.toInt(config.getAppSessionTime(),
				AppConfig.DEFAULT_SESSION_TIME);
		getCacheOrNetWork();
		// 初始化的导航菜单
		initMenu();
	}
	
	@Override
	public void initMenu() {
		// Disables the inherited btn_menu_bar_laws while this screen is shown. The checkbox and
		// the popup are then wired so that dismissing the popup unchecks the box.
		super.initMenu();
		// 禁用 法律法规的功能
		btn_menu_bar_laws.setEnabled(false);

		// 查找菜单部分
		cb_menu_open_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

	/**
	 * 获取缓存或者从网络获取
	 */
	private void getCacheOrNetWork() {
		// A miss shows the loading prompt and requests the list; a hit parses the stored body
		// without a network call.
		if (cache.getAsString(KEY) == null) {
			SimplePrompt.getIntance().showLoadingMessage(this, "正在加载列表，请稍后",
					true);
			initRequest();
		} else {
			String sExam = cache.getAsString(KEY);
			initData(sExam);
		}
	}

	/**
	 * Expects {errorCode, content:[...]}, where content is a plain array rather than the paged
	 * object used by the child screen; errorCode is read as an int.
	 */
	private void initData(String sRawsExam) {
		Log.d("mj", "sRawsExam="+sRawsExam);
		// A fresh list on every call, so parsing again replaces the rows rather than appending to
		// them.
		laws = new ArrayList<ExamLawCatalogAll>();
		try {
			JSONObject object = new JSONObject(sRawsExam);
			int errorCode = object.getInt("errorCode");
			// A non-zero errorCode and an empty array both show the error and return. On a first
			// load this leaves adapter unassigned, so initRequest does not cache that body.
			if (errorCode != 0) {
				SimplePrompt.getIntance().showErrorMessage(this,
						AppConfig.NETERRORMSG);
				return;
			}
			JSONArray lawsArray = object.getJSONArray("content");
			if (lawsArray.length() == 0) {
				SimplePrompt.getIntance().showErrorMessage(this,
						AppConfig.NETERRORMSG);
				return;
			}
			// A missing field makes getString throw JSONException, which shows the error prompt
			// and returns before any adapter is set.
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
			SimplePrompt.getIntance().showErrorMessage(this,
					AppConfig.NETERRORMSG);
			TLogger.e(TAG, "解析数据出错");
			return;
		}
		// 进行data与adapter的绑定
		adapter = new RawsMainListAdapter(this, laws, true);
		lv_raw_mainlist.setAdapter(adapter);
		// 消除对话框
		SimplePrompt.getIntance().dismiss();
	}
	
    /** 
     *  生成当前UNIX时间戳，单位秒
     */  
    public String getTs() {    
        // Integer division drops the milliseconds, so 12,345 ms gives "12".
        Long tsLong = System.currentTimeMillis()/1000;    
        return tsLong.toString();    
    }  
   //md5摘要
    public String md5(String string) {    
        // Returns the MD5 digest of the string's UTF-8 bytes as 32 lowercase hex characters.
        byte[] hash;    
        try {    
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));    
        } catch (NoSuchAlgorithmException e) {    
            // MD5 and UTF-8 are required on the Java platform, so these checked exceptions are
            // rethrown as unchecked ones instead of being declared.
            throw new RuntimeException("Huh, MD5 should be supported?", e);    
        } catch (UnsupportedEncodingException e) {    
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);    
        }    
  
        StringBuilder hex = new StringBuilder(hash.length * 2);    
        for (byte b : hash) {    
            // b & 0xFF turns the signed byte into 0..255, so -1 becomes 255 and prints "ff".
            // Values below 16 get a leading zero, so 0x0a prints "0a" and every byte takes exactly
            // two characters.
            if ((b & 0xFF) < 0x10) hex.append("0");    
            hex.append(Integer.toHexString(b & 0xFF));    
        }    
        
        return hex.toString();    
    } 
	
	/**
	 * 初始请求数据
	 */
	private void initRequest(){
		// init http client
		httpClient = getTAApplication().getHttpClient();
		// The client is fetched from the application on each call. The request carries no
		// parameters of its own and is passed through HttpRequestSignUtil.signRequest before
		// posting to AppConfig.EXAMLOWALLURL.
		RequestParams params = new RequestParams();
		Log.d("HttpRequestSignUtil", AppConfig.EXAMLOWALLURL);
		httpClient.post(AppConfig.EXAMLOWALLURL,HttpRequestSignUtil.signRequest(params),new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode != AppConfig.NETSUCCESSCODE) {
					SimplePrompt.getIntance().showErrorMessage(
							RawsMainListActivity.this, AppConfig.NETERROR);
				} else {
					TLogger.d(TAG, "法条请求成功");
					try {
						String sRawsExam = new String(responseBody, "utf-8");
						// Parsing comes before the cache write, because the adapter check below
						// depends on whether initData accepted the body.
						initData(sRawsExam);
						// 列表已显示（数据有效）时才把sRawsExam放入cache
						if (adapter != null) {
							cache.put(KEY, sRawsExam, sessionTime);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failure only logs the status and shows AppConfig.NETERROR; nothing is cached
				// and no adapter is set.
				TLogger.e(TAG, "请求失败：错误码：" + statusCode);
				SimplePrompt.getIntance().showErrorMessage(
						RawsMainListActivity.this, AppConfig.NETERROR);
			}
		});
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		lv_raw_mainlist.setOnItemClickListener(itemClickListener);
		
		//输入框光标动作
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				
				String key = et_search.getText().toString();				
				// The space-stripped text must pass TStringUtils.isChinese and have at least two
				// characters, yet the bundle carries the key as typed, spaces included. Unlike the
				// child list's search, no parent id is passed.
				if (TStringUtils.isChinese(TStringUtils.delSpace(key)) && TStringUtils.delSpace(key).length() >= 2) {
					Bundle bundle = new Bundle();
					bundle.putString("key", key);					
					startActivity(RawsMainListActivity.this, LawsSearchListActivity.class, bundle);
				} else {
					//请输入两个以上的中文字符
					SimplePrompt.getIntance().showErrorMessage(RawsMainListActivity.this,"请输入两个以上的中文字符");
				}				
				// Returning false leaves the editor action unconsumed, so the default action
				// handling still runs.
				return false;
			}
		});
	}

	// 对所选择的法条进行监听
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			// 实例化一个bundle对象
			Bundle bundle = new Bundle();
			// The tapped row's catalog id and name become the "parentId" and "title" extras, which
			// RawsChildListActivity reads in initView.
			bundle.putString("parentId", laws.get(position).getLaw_catalog_id());
			bundle.putString("title", laws.get(position).getLaw_catalog_name());

			// Rows whose is_end equals AppConfig.ISCATALOGNOTEND open the paged child list; any
			// other value goes straight to LawsDetailActivity.
			if (laws.get(position).getIs_end().equals(AppConfig.ISCATALOGNOTEND)) {
				startActivity(RawsMainListActivity.this,
						RawsChildListActivity.class, bundle);
			} else {
				startActivity(RawsMainListActivity.this,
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the inherited popup so it is not left showing for a destroyed activity.
		popupWindow.dismiss();
	}

}
