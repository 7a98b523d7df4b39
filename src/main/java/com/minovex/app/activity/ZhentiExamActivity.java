/*
 * Lists past exam papers grouped by year, loading the list from a local cache when one exists and
 * from the server otherwise. Each server row gives a year, a roll and a question count. initData
 * merges these rows into one entry per year, caches the list, and binds it to the list view.
 * Typing a nine-digit paper code in the search box opens the search detail screen for that code.
 * Picking a year and roll in the list comes back through getItem, which opens the question screen.
 */
package com.minovex.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.adapter.ZhentiExamAdapter;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.ZhentiEachYear;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.cache.CacheUtil;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhentiExamActivity extends BaseActivity implements View.OnClickListener,ZhentiExamAdapter.ExamItemCallBack{
	
	
	private AsyncHttpClient httpClient;
	private ZhentiExamAdapter adapter;
	@InjectView(id = R.id.tv_search_key)
	private EditText tv_search_key;
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.line_year)
	private ImageView iv_line_year;
	@InjectView(id = R.id.lv_zhenti_exam)
	private ListView lv_zhenti_exam;
	private List<ZhentiEachYear> list;
	private static final String TAG="ZhentiExam";
	//直接从缓存中拿
	private CacheUtil cacheUtil;
	/**
	 * Cache key under which the grouped year list is stored and read.
	 */
	private final String KEY="ZhentiMokaoList";
	
	@Override
	protected void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		// Starts the load before the search listener is set; the loading prompt stays up until
		// setAdapter dismisses it.
		getCacheOrNetWork();
		initView();
	}
	private void initView(){
		tv_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView arg0, int arg1,KeyEvent arg2) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        	imm.hideSoftInputFromWindow(tv_search_key.getWindowToken(), 0);
	        	String key=TStringUtils.delSpace(tv_search_key.getText().toString());
				// The trimmed key must be numeric and exactly nine characters long. Example:
				// "201401023" gives year "2014" and roll "01", and the full key is passed as the
				// only exam id.
				if(TStringUtils.isNumeric(key) && key.length() == 9){
					String year=key.substring(0, 4);
					String roll=key.substring(4, 6);
					ArrayList<String> examIds=new ArrayList<String>();
					examIds.add(key);
					Bundle bundle=new Bundle();
					bundle.putString("year", year);
					bundle.putString("roll", roll);
					bundle.putStringArrayList("examIds", examIds);
					startActivity(ZhentiExamActivity.this, MyZhentiSearchDetailActivity.class, bundle);
				}else{
					SimplePrompt.getIntance().showErrorMessage(ZhentiExamActivity.this,"格式错误");
				}
				// Returning false leaves the editor action unconsumed.
				return false;
			}
			
		});
	}
	@Override
	protected void onAfterSetContentView() {
		super.onAfterSetContentView();
	}
	@Override
	protected void registerListener(){
		btn_back.setOnClickListener(this);
	}
	
	/**
	 * Shows the loading prompt, then either requests the list from the server or binds the cached
	 * list straight away.
	 */
	private void getCacheOrNetWork(){
		SimplePrompt.getIntance().showLoadingMessage(this, "正在加载，请稍后", true);
		cacheUtil=CacheUtil.get(this);
		if(cacheUtil.getAsObject(KEY) == null){
			initRequest();
		}else{
			// The cached object is cast back to the list type that initData stored.
			list=(List<ZhentiEachYear>)cacheUtil.getAsObject(KEY);
			setAdapter();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		getCacheOrNetWork();
	}
	private void initRequest(){
		httpClient=getTAApplication().getHttpClient();
		RequestParams params = new RequestParams();
		// Posts a signed request with no parameters of its own.
		httpClient.post(AppConfig.ZHENTIEACHYEARURL,HttpRequestSignUtil.signRequest(params), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result=TStringUtils.byteToString(responseBody);
				try {
					initData(result);
				} catch (JSONException e) {
					TLogger.e(TAG, "解析数据出错");
					SimplePrompt.getIntance().showErrorMessage(ZhentiExamActivity.this, AppConfig.NETERRORMSG);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				TLogger.e(TAG, "请求失败，错误码："+statusCode);
				SimplePrompt.getIntance().showErrorMessage(ZhentiExamActivity.this, AppConfig.NETERROR);
			}
			
		});
	}
	private void initData(String data) throws JSONException{
		JSONObject object=new JSONObject(data);
		// errorCode is read as a string here and compared with "0".
		String code=object.getString("errorCode");
		if(code.equals("0")){
			JSONArray array=object.getJSONArray("content");
			// An empty content array shows the network error and leaves the list unbound.
			if(array.length() != 0){
				list=new ArrayList<ZhentiEachYear>();
				for(int i=0;i<array.length();i++){
					ZhentiEachYear entity=new ZhentiEachYear();
					JSONObject jObject=array.getJSONObject(i);
					String examRoll=jObject.getString("exam_roll");
					int examRollCount=jObject.getInt("roll_count");
					String examYear=jObject.getString("exam_year");
					// Rows are merged by comparing each row's year only with the last entry added,
					// so only consecutive rows with the same year share an entry. Roll "1" and
					// roll "2" set their own flag and count, and any other roll value fills the
					// third slot. Example: 2014/1, 2014/2, 2013/1 gives two entries.
					if(i == 0){
						entity.setYear(examYear);
							if(examRoll.equals("1")){
									entity.setJuan1(true);
									entity.setJuan1Count(examRollCount);
							}else if(examRoll.equals("2")){
									entity.setJuan2(true);
									entity.setJuan2Count(examRollCount);
							}else{
									entity.setJuan3(true);
									entity.setJuan3Count(examRollCount);
							}
							list.add(entity);
					}else{
						if(examYear.equals(list.get(list.size()-1).getYear())){
							if(examRoll.equals("1")){
								list.get(list.size()-1).setJuan1(true);
								list.get(list.size()-1).setJuan1Count(examRollCount);
							}else if(examRoll.equals("2")){
								list.get(list.size()-1).setJuan2(true);
								list.get(list.size()-1).setJuan2Count(examRollCount);
							}else{
								list.get(list.size()-1).setJuan3(true);
								list.get(list.size()-1).setJuan3Count(examRollCount);
							}
						}else{
							entity.setYear(examYear);
								if(examRoll.equals("1")){
										entity.setJuan1(true);
										entity.setJuan1Count(examRollCount);
								}else if(examRoll.equals("2")){
										entity.setJuan2(true);
										entity.setJuan2Count(examRollCount);
								}else{
										entity.setJuan3(true);
										entity.setJuan3Count(examRollCount);
								}
								list.add(entity);
						}
					}
				}
				if(list.size() == 0){
					SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
					return;
				}
				// The grouped list is cached before binding, so later loads under this key skip
				// the network.
				cacheUtil.put(KEY, (Serializable)list);
				setAdapter();
			}else{
				SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERROR);
			}
		}else{
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERROR);
		}
	}
	
	/**
	 * Builds a new adapter for each load, then dismisses the loading prompt shown in
	 * getCacheOrNetWork.
	 */
	private void setAdapter(){
		adapter=new ZhentiExamAdapter(this,list);
		lv_zhenti_exam.setAdapter(adapter);
		iv_line_year.setBackgroundResource(R.drawable.line_years);
		SimplePrompt.getIntance().dismiss();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				back();
				break;
			default:
				break;
		}
		
	}
	@Override
	public void getItem(int year, String roll,int examCount) {
		Bundle bundle=new Bundle();
		bundle.putInt("year", year);
		bundle.putString("roll", roll);
		bundle.putInt("count", examCount);
		startActivity(this,ZhentiExamItemActivity.class,bundle);
	}
}
