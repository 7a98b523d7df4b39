/*
 * Lists search results for a keyword as a drill-down catalog. onCreate takes "key", which is shown
 * as the title, and an optional "id", then posts a signed query; the reply's "menu" array names
 * the entries that become list rows. Tapping a row either opens this same activity again for that
 * row's id, keeping the keyword, or opens LawsDetailActivity for a leaf entry, so each catalog
 * level is a new activity instance.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.adapter.RawsMainListAdapter;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.ExamLawCatalogAll;
import com.minovex.app.widget.AlertDialog;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 法条搜索列表页面
 * @fileName  LawsSearchListActivity.java
 */
public class LawsSearchListActivity extends BaseActivity {
	private static final String TAG = "LawsSearch";
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.tv_title)
	private TextView tv_title;
	@InjectView(id = R.id.lv_raw_mainlist)
	private ListView lv_search;
	
	private String key = "";
	/**
	 * Null on the first search, when the intent has no "id"; the request then sends only the
	 * keyword.
	 */
	private String id = null;
	private RawsMainListAdapter adapter;
	/**
	 * Built only when a reply with code 0 arrives; row clicks index into it by position.
	 */
	private List<ExamLawCatalogAll> list;
	private AsyncHttpClient httpClient;
	private AlertDialog dialog;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Bundle bundle = LawsSearchListActivity.this.getIntent().getExtras();
		key = bundle.getString("key");
		tv_title.setText(key);
		id = bundle.getString("id");
		
		this.initRequest();
	}

	/**
	 * 网络请求
	 */
	private void initRequest() {
		httpClient = this.getTAApplication().getHttpClient();
		SimplePrompt.getIntance().showLoadingMessage(this, "正在请求，请稍后", true);
		RequestParams params = new RequestParams();
		params.put("q", key);
		if (id != null) {
			params.put("id", id);
		}
		httpClient.post(AppConfig.FALVFAGUISEAERCHLISTURL,HttpRequestSignUtil.signRequest(params), new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = TStringUtils.byteToString(responseBody);
				try {
					LawsSearchListActivity.this.initData(json);
				} catch (JSONException e) {
					TLogger.e(TAG , "法条搜索出现错误");
					SimplePrompt.getIntance().showErrorMessage(LawsSearchListActivity.this, AppConfig.NETERRORMSG);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				TLogger.e(TAG, "请求网络失败");
				SimplePrompt.getIntance().showErrorMessage(LawsSearchListActivity.this, AppConfig.NETERROR);
			}
		});
	}
	
	private void initData(String json) throws JSONException {
		// Unlike the detail and related pages, this reply is parsed without DES decryption and
		// checks "code" rather than "errorCode".
		JSONObject jsonObject = new JSONObject(json);
		int code = jsonObject.getInt("code");
		if (code == 0) {
		JSONArray menuArray = jsonObject.getJSONArray("menu");
		list = new ArrayList<ExamLawCatalogAll>();
		 
			for (int i = 0; i < menuArray.length(); i++) {
				ExamLawCatalogAll entity = new ExamLawCatalogAll();
				// Each menu element is an id string that is also a key of the top-level object
				// holding that entry's fields; for example, menu ["12"] reads jsonObject["12"].
				JSONObject object = jsonObject.getJSONObject(menuArray.get(i).toString());
				entity.setId(menuArray.get(i).toString());
				// The label is l_index, a space, l_name, then ccount in parentheses when present:
				// l_index "A", l_name "B", ccount 3 gives "A B(3)", and a missing or null ccount
				// gives "A B".
				entity.setLaw_catalog_name(object.getString("l_index") + " " + object.getString("l_name") + (object.isNull("ccount")?"":("("+object.getInt("ccount") + ")")));
				entity.setIs_end(object.getString("is_end"));
				list.add(entity);
			}
			adapter = new RawsMainListAdapter(this, list, false);
			lv_search.setAdapter(adapter);
			SimplePrompt.getIntance().dismiss();
			return;
		}
		// Any non-zero code shows a non-cancelable dialog whose button closes this page.
		dialog = new AlertDialog(this).builder().setTitle("暂无数据").setMsg("未搜索到相关内容")
				.setCancelable(false)
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LawsSearchListActivity.this.back();
					}
				});
		dialog.show();
	}
	
	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LawsSearchListActivity.this.back();
			}
		});
		lv_search.setOnItemClickListener(itemClickListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			Bundle bundle = new Bundle();
			// Entries whose is_end equals ISCATALOGNOTEND open a deeper search with the same
			// keyword and the entry id; any other entry opens the detail page, which reads "title"
			// and "parentId".
			if (list.get(position).getIs_end().equals(AppConfig.ISCATALOGNOTEND)) {
				bundle.putString("key", key);
				bundle.putString("id", list.get(position).getId());
				LawsSearchListActivity.this.startActivity(LawsSearchListActivity.this, LawsSearchListActivity.class, bundle);
			} else {
				bundle.putString("title", list.get(position).getLaw_catalog_name());
				bundle.putString("parentId", list.get(position).getId());
				LawsSearchListActivity.this.startActivity(LawsSearchListActivity.this, LawsDetailActivity.class, bundle);
			}
			
		}
		
	};

}
