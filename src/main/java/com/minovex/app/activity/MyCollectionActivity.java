/*
 * Shows the user's saved favourites from the local database in two lists with totals. One list
 * holds past-exam favourites grouped by year, with a count per roll; the other holds category
 * favourites. onResume zeroes the totals and rebuilds both lists, so returning from a detail
 * screen shows current data. Tapping an entry looks up the matching exam ids and opens a detail
 * screen with them. Deleting all favourites removes the local rows and calls DataSyncManager; its
 * receiveData callback posts the given JSON to the upload URL and reports the outcome. The
 * database handle is taken from the application's pool in initView and returned in onDestroy.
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
import com.minovex.app.adapter.MyExamFaultZhentiExamAdapter;
import com.minovex.app.adapter.MyExamFavChapterAdapter;
import com.minovex.app.adapter.MyExamFavZhentiExamAdapter;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.MyExamFaultFenlei;
import com.minovex.app.entity.MyExamFaultZhenti;
import com.minovex.app.entity.MyExamFaultZhentiDetail;
import com.minovex.app.model.DataSyncManager;
import com.minovex.app.model.ExamFavModel;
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

public class MyCollectionActivity extends BaseActivity implements
		View.OnClickListener, MyExamFaultZhentiExamAdapter.RollClickLisener, DataSyncManager.DataSyncListener {

	@InjectView(id = R.id.lv_zhentimokao_fav)
	private ListView lv_zhentimokao_fav;

	@InjectView(id = R.id.lv_jiangjielianxi_fav)
	private ListView lv_jiangjielianxi_fav;

	@InjectView(id = R.id.btn_back)
	private Button btn_back;

	@InjectView(id = R.id.btn_delete_fav)
	private Button btn_delete_fav;

	@InjectView(id = R.id.tv_zhenti_fav_count)
	private TextView tv_zhenti_fav_count;

	@InjectView(id = R.id.tv_fenlei_fav_count)
	private TextView tv_fenlei_fav_count;

	/**
	 * A new list is built on every onResume; on delete the current lists are cleared in place
	 * before their adapters are notified.
	 */
	private List<MyExamFaultZhentiDetail> zhentiFavList;
	private List<MyExamFaultFenlei> fenleiFavList;

	private MyExamFavZhentiExamAdapter zhentiAdapter;
	private MyExamFavChapterAdapter chapterAdapter;

	private ExamFavModel examFavModel;

	/**
	 * Running totals: both init methods add to them with +=, so they must be zeroed before each
	 * rebuild.
	 */
	private int favCountZhenti = 0;
	private int favCountFenlei = 0;

	private String userId = getTAApplication().getUserInfo().getUuid();
	
	private DataSyncManager dataSyncManager;
	
	private TSQLiteDatabase sqliteDatabase;
	
	private AsyncHttpClient httpClient;
	
	private String uuid = getTAApplication().getUserInfo().getUuid();
	
	private String androidId="";

	/**
	 * Roll codes compared with each row's roll; any row matching neither is counted as roll 3.
	 */
	private static final String juan1 = "01";
	private static final String juan2 = "02";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onAfterSetContentView() {
		super.onAfterSetContentView();
	}

	private void initView() {
		androidId = TStringUtils.getAndroidId(this);
		sqliteDatabase = getTAApplication().getSQLiteDatabasePool().getSQLiteDatabase();
		// The sync manager and the favourites model share this one pooled handle, which onDestroy
		// releases.
		dataSyncManager = new DataSyncManager(this,sqliteDatabase);
		examFavModel = new ExamFavModel(sqliteDatabase);
		httpClient = getTAApplication().getHttpClient();
	}
	
	private void uploadUserData(){
		dataSyncManager.assembleJson(uuid, androidId);
	}

	/**
	 * Needs examFavModel from initView; onResume runs after onCreate, so it is set by then.
	 */
	private void initFenleiFav() {
		fenleiFavList = examFavModel.getFavCountFenlei(userId);
		for (int i = 0; i < fenleiFavList.size(); i++) {
			favCountFenlei += fenleiFavList.get(i).getCount();
		}
		tv_fenlei_fav_count.setText(favCountFenlei + "");

		chapterAdapter = new MyExamFavChapterAdapter(this, fenleiFavList);
		lv_jiangjielianxi_fav.setAdapter(chapterAdapter);
	}

	private void initZhentiFav() {
		zhentiFavList = new ArrayList<MyExamFaultZhentiDetail>();

		// Rows of the same year are merged into one entry, one count per roll
		List<MyExamFaultZhenti> list = examFavModel.getFavCountZhenti(userId);
		// Only adjacent rows are compared, so merging assumes getFavCountZhenti returns rows
		// grouped by year. Rows (2015,"01",3), (2015,"02",2), (2016,"01",1) become two entries:
		// 2015 with roll1=3 and roll2=2, and 2016 with roll1=1, for a total of 6.
		for (int i = 0; i < list.size(); i++) {
			// A new item is created on every pass but added only when a new year starts; same-year
			// rows update the last entry instead.
			MyExamFaultZhentiDetail item = new MyExamFaultZhentiDetail();
			int count = list.get(i).getCount();
			favCountZhenti += count;
			if (i == 0) {
				item.setYear(list.get(i).getYear());
				if (list.get(i).getRoll().equals(juan1)) {
					item.setCount_roll_1(count);
				} else if (list.get(i).getRoll().equals(juan2)) {
					item.setCount_roll_2(count);
				} else {
					item.setCount_roll_3(count);
				}
				zhentiFavList.add(item);
			} else {
				// i is at least 1 in this branch, so list.get(i - 1) is in range and zhentiFavList
				// already has a last entry.
				if (list.get(i).getYear().equals(list.get(i - 1).getYear())) {
					if (list.get(i).getRoll().equals(juan1)) {
						zhentiFavList.get(zhentiFavList.size() - 1)
								.setCount_roll_1(count);
					} else if (list.get(i).getRoll().equals(juan2)) {
						zhentiFavList.get(zhentiFavList.size() - 1)
								.setCount_roll_2(count);
					} else {
						zhentiFavList.get(zhentiFavList.size() - 1)
								.setCount_roll_3(count);
					}
				} else {
					item.setYear(list.get(i).getYear());
					if (list.get(i).getRoll().equals(juan1)) {
						item.setCount_roll_1(count);
					} else if (list.get(i).getRoll().equals(juan2)) {
						item.setCount_roll_2(count);
					} else {
						item.setCount_roll_3(count);
					}
					zhentiFavList.add(item);
				}
			}

		}

		tv_zhenti_fav_count.setText(favCountZhenti + "");

		zhentiAdapter = new MyExamFavZhentiExamAdapter(this, zhentiFavList);
		lv_zhentimokao_fav.setAdapter(zhentiAdapter);
	}

	@Override
	protected void registerListener() {
		super.registerListener();

		btn_back.setOnClickListener(this);
		btn_delete_fav.setOnClickListener(this);

		lv_jiangjielianxi_fav.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes fenleiFavList, the list given to chapterAdapter. The tag is trimmed
				// before the lookup.
				String tag = fenleiFavList.get(position).getTitle();
				ArrayList<String> examIds = examFavModel
						.getExamIdsByTag(tag.trim(), userId);
				Bundle b = new Bundle();
				b.putStringArrayList("examIds", examIds);
				startActivity(MyCollectionActivity.this,
						MyChapterFavDetailActivity.class, b);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_delete_fav:
			// Non-cancelable confirmation. Deletion runs only from the positive button, and the
			// negative button's handler is empty.
			new AlertDialog(this).builder().setTitle("是否继续").setMsg("是否确定删除所有收藏？")
					.setCancelable(false).setPositiveButton("是", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SimplePrompt.getIntance().showLoadingMessage(MyCollectionActivity.this, "正在删除，请稍后", true);
							// Lists and counts are cleared only when the local delete returns
							// true. uploadUserData then hands uuid and androidId to
							// dataSyncManager, and the server's answer is reported in receiveData.
							if(examFavModel.delete(userId)){
								uploadUserData();
								zhentiFavList.clear();
								fenleiFavList.clear();
								tv_zhenti_fav_count.setText("0");
						        tv_fenlei_fav_count.setText("0");
							    chapterAdapter.notifyDataSetChanged();
							    zhentiAdapter.notifyDataSetChanged();
							}else{
								SimplePrompt.getIntance().showErrorMessage(MyCollectionActivity.this, "删除失败");
							}
						}
					}).setNegativeButton("否", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					}).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void click(String year, String roll) {
		ArrayList<String> allExamId = examFavModel.getExamIdByRoll(year, roll, userId);
		Bundle b = new Bundle();
		b.putStringArrayList("examIds", allExamId);
		b.putString("year", year);
		b.putString("roll", roll);
		startActivity(this, MyZhentiFavDetailActivity.class, b);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(sqliteDatabase);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both init methods accumulate, so without this reset each resume would add the same
		// counts again: a total of 6 would show as 12.
		favCountZhenti = 0;
		favCountFenlei = 0;
		initZhentiFav();
		initFenleiFav();
		
	}

	@Override
	public void receiveData(String json) {
		RequestParams params=new RequestParams();
		params.put("uuid", uuid);
		params.put("data", json);
		httpClient.post(AppConfig.USERDATAUPLOADURL, HttpRequestSignUtil.signRequest(params), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj=new JSONObject(TStringUtils.byteToString(responseBody));
					int errorCode=obj.getInt("errorCode");
					// errorCode 0 shows the delete-succeeded prompt and any other value shows the
					// server's msg. A reply that cannot be parsed or lacks these keys shows the
					// delete-failed error.
					if(errorCode!=0){
						String msg=obj.getString("msg");
						SimplePrompt.getIntance().showErrorMessage(MyCollectionActivity.this, msg);
					}else{
						SimplePrompt.getIntance().showSuccessMessage(MyCollectionActivity.this, "删除成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SimplePrompt.getIntance().showErrorMessage(MyCollectionActivity.this, "删除失败");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				TLogger.e(MyCollectionActivity.this, "同步出错，网络连接失败");
				// The local rows were already removed before the upload, so only the sync is
				// reported as failed.
				SimplePrompt.getIntance().showErrorMessage(MyCollectionActivity.this, "本地删除成功，但同步失败");
			}
		});
	}

	@Override
	public void noticeSynchroned(boolean result) {
		
	}

}
