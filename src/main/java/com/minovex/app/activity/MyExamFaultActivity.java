/*
 * Shows the signed-in user's wrong-answer records in two lists, one grouped by exam year and paper
 * and one by category, each with a total count, and lets the user wipe them. onCreate sets up the
 * database handle, the error model, the HTTP client and the sync manager before either list is
 * built, since both loaders read through the model. Tapping a category or a paper looks up
 * matching exam ids and opens a detail activity with them in a Bundle. Deleting clears local rows
 * first, then asks the sync manager for the user's data, which receiveData posts to the upload
 * URL.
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
import com.minovex.app.adapter.MyExamFaultChapterAdapter;
import com.minovex.app.adapter.MyExamFaultZhentiExamAdapter;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.MyExamFaultFenlei;
import com.minovex.app.entity.MyExamFaultZhenti;
import com.minovex.app.entity.MyExamFaultZhentiDetail;
import com.minovex.app.model.DataSyncManager;
import com.minovex.app.model.ExamErrorModel;
import com.minovex.app.widget.AlertDialog;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.db.TSQLiteDatabase;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错题记录
 */
public class MyExamFaultActivity extends BaseActivity implements View.OnClickListener, 
			MyExamFaultZhentiExamAdapter.RollClickLisener ,DataSyncManager.DataSyncListener{
	
	/**
	 * Paper codes compared against each row's roll value; any other code is counted as the third
	 * paper.
	 */
	private final static String juan1 = "01";
	private final static String juan2 = "02";
	
	@InjectView(id = R.id.btn_back)
	private Button btn_back ;
	@InjectView(id = R.id.tv_zhenti_fault_count)
	private TextView tv_zhenti_fault_count ;
	@InjectView(id = R.id.tv_fenlei_fault_count)
	private TextView tv_fenlei_fault_count ;
	@InjectView(id = R.id.lv_jiangjielianxi_cuoti)
	private ListView lv_jiangjielianxi_cuoti ;
	@InjectView(id = R.id.lv_zhentimokao_cuoti)
	private ListView lv_zhentimokao_cuoti ;
	@InjectView(id = R.id.btn_fault_delete)
	private TextView btn_fault_delete ;
	
	/**
	 * One entry per run of equal years, holding counts for up to three papers; built in
	 * initZhentiFault and handed to zhentiAdapter.
	 */
	private List<MyExamFaultZhentiDetail> zhentiFaultList ;
	private List<MyExamFaultFenlei> fenleiFaultList ;
	
	private MyExamFaultZhentiExamAdapter zhentiAdapter ;
	private MyExamFaultChapterAdapter adapter ;
	
	private ExamErrorModel examErrorModel ;
	private TSQLiteDatabase sqlLiteDatabase ;
	
	private AsyncHttpClient httpClient ;
	private DataSyncManager dataSyncManager ;
	
	//真题模考错题数目
	private int faultCountZhenti = 0 ;
	/**
	 * Sum of all category counts, shown in tv_fenlei_fault_count; the paper total above works the
	 * same way for tv_zhenti_fault_count.
	 */
	private int faultCountFenlei = 0 ;
	
	private String androidId = "" ;
	/**
	 * Uuid of the current user, passed to every model query and to the upload in this activity.
	 */
	private String userId = this.getTAApplication().getUserInfo().getUuid();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first: both loaders below call examErrorModel, which it creates.
		initView() ;
		initZhentiFault();
		initFenleiFault();
	}
	
	@Override
	protected void onAfterSetContentView() {
		super.onAfterSetContentView();
	}
	
	/**
	 * Obtains a database handle from the application pool, released again in onDestroy, and builds
	 * the model on it; DataSyncManager gets this activity as its listener.
	 */
	private void initView() {
		sqlLiteDatabase = this.getTAApplication().getSQLiteDatabasePool().getSQLiteDatabase();
		examErrorModel = new ExamErrorModel(sqlLiteDatabase);
		httpClient = this.getTAApplication().getHttpClient();
		dataSyncManager = new DataSyncManager(this,sqlLiteDatabase);
		androidId = TStringUtils.getAndroidId(this);
	}
	
	/**
	 * Adds every category's count into faultCountFenlei, e.g. counts 3, 0 and 4 give 7, and hands
	 * the list to the chapter adapter as loaded.
	 */
	private void initFenleiFault() {
		fenleiFaultList = examErrorModel.getFaultCountFenlei(userId);
		for (int i = 0; i < fenleiFaultList.size(); i++) {
			faultCountFenlei += fenleiFaultList.get(i).getCount();
		}
		tv_fenlei_fault_count.setText(faultCountFenlei + "");
		adapter = new MyExamFaultChapterAdapter(this,fenleiFaultList);
		lv_jiangjielianxi_cuoti.setAdapter(adapter);
	}

	/**
	 * Folds per-year, per-paper rows into one MyExamFaultZhentiDetail per run of equal years. Only
	 * adjacent rows merge, so the query's ordering decides grouping: rows (2015,"01",3),
	 * (2015,"02",5), (2014,"01",2) give two entries, 2015 with papers 1 and 2 set to 3 and 5, and
	 * 2014 with paper 1 set to 2, for a total of 10. A year that reappears after a different one
	 * starts a second entry.
	 */
	private void initZhentiFault() {
		zhentiFaultList = new ArrayList<MyExamFaultZhentiDetail>();
		List<MyExamFaultZhenti> list = examErrorModel.getFaultCountZhenti(userId);
		for (int i = 0; i < list.size(); i++) {
			MyExamFaultZhentiDetail detail = new MyExamFaultZhentiDetail();
			int count = list.get(i).getCount() ;
			faultCountZhenti += count ;
			// The first row always opens a new entry, since there is no previous year to compare
			// with.
			if (i == 0) {
				detail.setYear(list.get(i).getYear());
				if (list.get(i).getRoll().equals(juan1)) {
					detail.setCount_roll_1(count);
				}else if (list.get(i).getRoll().equals(juan2)) {
					detail.setCount_roll_2(count);
				}else {
					detail.setCount_roll_3(count);
				}
				zhentiFaultList.add(detail);
			}else {
				// Same year as the previous row: the count goes into the last entry, and the fresh
				// detail made above is dropped.
				if (list.get(i).getYear().equals(list.get(i-1).getYear())) {
					if (list.get(i).getRoll().equals(juan1)) {
						zhentiFaultList.get(zhentiFaultList.size()-1).setCount_roll_1(count);
					}
					else if (list.get(i).getRoll().equals(juan2)){ 
						zhentiFaultList.get(zhentiFaultList.size()-1).setCount_roll_2(count);
					}
					else {
						zhentiFaultList.get(zhentiFaultList.size()-1).setCount_roll_3(count);
					}
						
				}else {
					detail.setYear(list.get(i).getYear());
					if (list.get(i).getRoll().equals(juan1)) {
						detail.setCount_roll_1(count);
					}else if (list.get(i).getRoll().equals(juan2)) {
						detail.setCount_roll_2(count);
					}else {
						detail.setCount_roll_3(count);
					}
					zhentiFaultList.add(detail);
				}
			}
		}
		tv_zhenti_fault_count.setText(faultCountZhenti + "");
		zhentiAdapter = new MyExamFaultZhentiExamAdapter(this, zhentiFaultList);
		lv_zhentimokao_cuoti.setAdapter(zhentiAdapter);
	}
	
	@Override
	protected void registerListener() {
		super.registerListener();
		btn_back.setOnClickListener(this);
		btn_fault_delete.setOnClickListener(this);
		lv_jiangjielianxi_cuoti.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped position indexes fenleiFaultList directly. The trimmed title is used
				// as the tag for the lookup.
				ArrayList<String> examIds = examErrorModel.getExamIdsByTag(fenleiFaultList.get(position).getTitle().trim(), userId);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("examIds", examIds);
				startActivity(MyExamFaultActivity.this, MyChapterFaultDetailActivity.class,bundle);
			}
		});
	}
	
	/**
	 * Shows a loading prompt and asks the sync manager to build the user's data as JSON; the
	 * posting code is in receiveData.
	 */
	private void uploadUserData() {
		SimplePrompt.getIntance().showLoadingMessage(MyExamFaultActivity.this, "正在删除，请稍后", true);
		dataSyncManager.assembleJson(userId, androidId);
	}

	@Override
	public void receiveData(String json) {
		RequestParams params = new RequestParams();
		params.put("uuid", userId);
		params.put("data", json);
		httpClient.post(AppConfig.USERDATAUPLOADURL, HttpRequestSignUtil.signRequest(params),new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response ;
				try {
					response = TStringUtils.byteToString(responseBody);
					JSONObject object = new JSONObject(response);
					int errorCode = object.getInt("errorCode");
					if (errorCode != 0) {
						String msg = object.getString("msg");
						SimplePrompt.getIntance().showErrorMessage(MyExamFaultActivity.this, msg);
					}
					else {
						SimplePrompt.getIntance().showSuccessMessage(MyExamFaultActivity.this, "删除成功");
					}
				} catch (JSONException e) {
					TLogger.e(MyExamFaultActivity.this, e.getMessage());
					SimplePrompt.getIntance().showErrorMessage(MyExamFaultActivity.this, "删除失败");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				TLogger.e(MyExamFaultActivity.this, "同步出错，网络连接失败");
				SimplePrompt.getIntance().showErrorMessage(MyExamFaultActivity.this, "本地删除成功，但同步失败");
			}
		});
	}

	@Override
	public void noticeSynchroned(boolean result) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		// Asks for confirmation; only a true return from examErrorModel.delete starts the upload
		// and the UI reset, otherwise an error prompt appears and the lists stay as they were.
		case R.id.btn_fault_delete:
			AlertDialog dialog = new AlertDialog(this).builder().setTitle("是否继续")
								.setMsg("是否确定删除所有错题记录？").setCancelable(false);
			dialog.setPositiveButton("是", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (examErrorModel.delete(userId)) {
						uploadUserData();
						// Empties both backing lists and sets both count labels to zero before
						// notifying the adapters.
						zhentiFaultList.clear();
						fenleiFaultList.clear();
						tv_zhenti_fault_count.setText("0");
						tv_fenlei_fault_count.setText("0");
						adapter.notifyDataSetChanged();
						zhentiAdapter.notifyDataSetChanged();
					}else {
						SimplePrompt.getIntance().showErrorMessage(MyExamFaultActivity.this, "删除失败");
					}
				}
			}).setNegativeButton("否", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void click(String year ,String roll) {
		ArrayList<String> allExamId = examErrorModel.getExamIdByRoll(year,roll,userId);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("examIds", allExamId);
		bundle.putString("year", year);
		bundle.putString("roll", roll);
		startActivity(this, MyZhentiFaultDetailActivity.class, bundle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returns the handle taken in initView to the pool.
		this.getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(sqlLiteDatabase);
	}
}
