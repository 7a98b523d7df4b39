/*
 * Lists the user's past practice sessions, built by grouping stored exam records that follow each
 * other within an hour, and lets the user wipe the history. Each session collects answer entities,
 * holding exam id and result id, into a paper-exam list or a category list according to exam type;
 * tapping either list sends it to the matching detail activity. Deleting removes answers, records
 * and results for the user locally, then asks the sync manager for the user's data and posts it in
 * receiveData, reporting the server's errorCode.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.adapter.MyExamRecordAdapter;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.MyExamRecord;
import com.minovex.app.entity.db.ExamAnswerEntity;
import com.minovex.app.entity.db.ExamRecordEntity;
import com.minovex.app.model.DataSyncManager;
import com.minovex.app.model.ExamAnswerModel;
import com.minovex.app.model.ExamRecordModel;
import com.minovex.app.model.ExamResultModel;
import com.minovex.app.widget.AlertDialog;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.DateUtils;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.db.TSQLiteDatabase;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 做题记录(所有记录)
 *
 */
public class MyExamRecordActivity extends BaseActivity implements MyExamRecordAdapter.RecordClickListener ,DataSyncManager.DataSyncListener{
	
	//题目类型：真题or分类，1为真题，2为分类
	private static final int EXAM_TYPE_ZHENTI = 1;
	/**
	 * Exam type codes as stored in each record; a record of any other type still opens a new
	 * session when the gap is large but adds no entity to it.
	 */
	private static final int EXAM_TYPE_FENLEI = 2 ;
	/**
	 * Largest gap, in milliseconds (one hour), between a record and the one before it for both to
	 * share a session.
	 */
	private static final long timeInterval = 60*60*1000 ;
	
	@InjectView(id = R.id.btn_back)
	private Button btn_back ;
	@InjectView(id = R.id.btn_delete)
	private Button btn_delete ;
	@InjectView(id = R.id.lv_exam_record)
	private ListView lv_exam_record ;	
	
	private MyExamRecordAdapter adapter ;
	private ArrayList<MyExamRecord> records ;
	/**
	 * Raw records from getAllRecords; records holds the grouped sessions built from them.
	 */
	private ArrayList<ExamRecordEntity> list ;
	
	private ExamRecordModel examRecordModel ;
	private ExamAnswerModel examAnswerModel ;
	private ExamResultModel examResultModel ;
	private TSQLiteDatabase sqliteDatabase ;
	
	private AlertDialog dialog ;
	private AsyncHttpClient httpClient ;
	private DataSyncManager dataSyncManager ;
	
	/**
	 * Uuid of the current user, used for the record query, all three deletes and the upload.
	 */
	private String user_id = this.getTAApplication().getUserInfo().getUuid();
	private String androidId = "" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	/**
	 * Acquires a pooled database handle, released in onDestroy, builds the three models and the
	 * sync manager on it, and loads all records; the load must come before initData, which walks
	 * list.
	 */
	private void initViews() {
		androidId = TStringUtils.getAndroidId(this);
		sqliteDatabase = this.getTAApplication().getSQLiteDatabasePool().getSQLiteDatabase();
		dataSyncManager = new DataSyncManager(this,sqliteDatabase);
		examRecordModel = new ExamRecordModel(sqliteDatabase);
		examAnswerModel = new ExamAnswerModel(sqliteDatabase);
		examResultModel = new ExamResultModel(sqliteDatabase);
		httpClient = this.getTAApplication().getHttpClient();
		list = examRecordModel.getAllRecords(user_id);
		initData();
	}
	
	/**
	 * Chains records into sessions by comparing each record's time with the previous record's, not
	 * with the session start: times 0, 40 and 90 minutes give gaps of 40 and 50, both within an
	 * hour, so one session spans 90 minutes. A negative gap also counts as within the interval.
	 * The date, year and time shown for a session come from its first record.
	 */
	private void initData() {
		records = new ArrayList<MyExamRecord>();
		for (int i = 0; i < list.size(); i++) {
			MyExamRecord record = new MyExamRecord() ;
			Calendar cal = DateUtils.Timestamp2Calendar(Long.valueOf(list.get(i).getTime()));
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			// Calendar months start at zero, hence the +1; single digits get a leading zero, so
			// the fourth of March at 9:05 becomes "03-04" and "09:05".
			String date = (month+1<10 ? "0"+(month+1):(month+1)) + "-" +((day<10) ? "0"+day:day);
			String time = ((hour<10) ? "0"+hour:hour) + ":" +((minute<10) ? "0"+minute:minute);
			// Each record becomes one entity carrying its exam id and result id; the MyExamRecord
			// made above is kept only when a new session starts.
			ExamAnswerEntity entity = new ExamAnswerEntity() ;
			entity.setExam_id(list.get(i).getExam_id());
			entity.setResult_id(list.get(i).getResult_id());
			if (i == 0) {
				record.setDate(date);
				record.setYear(year+"");
				record.setTime(time);
				if (list.get(i).getExam_type() == EXAM_TYPE_ZHENTI) {
					record.addZhentiExamIdList(entity);
				}else if (list.get(i).getExam_type() == EXAM_TYPE_FENLEI) {
					record.addFenleiExamIdList(entity);
				}
				records.add(record);
			}else {
				// Within the interval: append to the last session instead of starting one.
				if(Long.valueOf(list.get(i).getTime()) - Long.valueOf(list.get(i-1).getTime()) <= timeInterval){
					if (list.get(i).getExam_type() == EXAM_TYPE_ZHENTI) {
						records.get(records.size()-1).addZhentiExamIdList(entity);
					}else if (list.get(i).getExam_type() == EXAM_TYPE_FENLEI) {
						records.get(records.size()-1).addFenleiExamIdList(entity);
					}
				}else {
					record.setDate(date);
					record.setYear(year+"");
					record.setTime(time);
					if (list.get(i).getExam_type() == EXAM_TYPE_ZHENTI) {
						record.addZhentiExamIdList(entity);
					}else if (list.get(i).getExam_type() == EXAM_TYPE_FENLEI) {
						record.addFenleiExamIdList(entity);
					}
					records.add(record);
				}
			}
		}
		adapter = new MyExamRecordAdapter(this, records);
		lv_exam_record.setAdapter(adapter);
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		// Deletes answers, then records, then results for the user, starts the upload and empties
		// both lists before refreshing the adapter.
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog = new AlertDialog(MyExamRecordActivity.this).builder().setTitle("删除做题记录").setMsg("是否确认删除做题记录？")
						.setPositiveButton("是", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								examAnswerModel.delete(user_id);
								examRecordModel.delete(user_id);
								examResultModel.deleteResult(user_id);
								uploadUserData();
								list.clear();
								records.clear();
								adapter.notifyDataSetChanged();
							}
						}).setNegativeButton("否", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// dialog is assigned before show() is called, so it is set by the
								// time this button can be pressed.
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});
	}
	
	/**
	 * Shows the loading prompt and requests the user's data as JSON; the posting code is in
	 * receiveData.
	 */
	private void uploadUserData() {
		SimplePrompt.getIntance().showLoadingMessage(MyExamRecordActivity.this, "正在删除，请稍后", true);
		dataSyncManager.assembleJson(user_id, androidId);
	}
	
	@Override
	public void receiveData(String json) {
		RequestParams params = new RequestParams();
		params.put("uuid", user_id);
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
						SimplePrompt.getIntance().showErrorMessage(MyExamRecordActivity.this, msg);
					}
					else {
						SimplePrompt.getIntance().showSuccessMessage(MyExamRecordActivity.this, "删除成功");
					}
				} catch (JSONException e) {
					TLogger.e(MyExamRecordActivity.this, e.getMessage());
					SimplePrompt.getIntance().showErrorMessage(MyExamRecordActivity.this, "删除失败");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				TLogger.e(MyExamRecordActivity.this, "同步出错，网络连接失败");
				SimplePrompt.getIntance().showErrorMessage(MyExamRecordActivity.this, "本地删除成功，但同步失败");
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returns the pooled handle taken in initViews.
		this.getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(sqliteDatabase);
	}

	@Override
	public void zhentiClick(ArrayList<ExamAnswerEntity> exam_ids) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("examIds", exam_ids);
		startActivity(this, MyExamRecordZhentiDetailActivity.class, bundle);
	}

	@Override
	public void fenleiClick(ArrayList<ExamAnswerEntity> exam_ids) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("examIds", exam_ids);
		startActivity(this, MyExamRecordFenleiDetailActivity.class, bundle);
	}
	
	@Override
	public void noticeSynchroned(boolean result) {
		
	}
}
