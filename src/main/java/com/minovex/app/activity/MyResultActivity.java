/*
 * Shows the user's exam results under two tabs, each shown by a fragment placed in R.id.content.
 * On creation the activity posts a signed request for category review suggestions. Once they are
 * parsed, and if the category tab is still checked, it commits a category fragment whose onCreate
 * calls back into getData. getData merges the suggestions with per-tag counts from the local
 * record database. Selecting the other tab requests per-year suggestions and commits the second
 * fragment only after parsing; that fragment pulls getZhentiResultData. Both data methods read the
 * lists the network callbacks fill, so a fragment built before a response arrives has counts but
 * no suggestions.
 */
package com.minovex.app.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.FenleiReview;
import com.minovex.app.entity.MyResultChapterDetail;
import com.minovex.app.entity.MyResultZhentiDetail;
import com.minovex.app.entity.ZhentiReview;
import com.minovex.app.model.ExamRecordModel;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.db.TSQLiteDatabase;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both fragments' data interfaces, so each fragment gets its rows by casting this
 * activity in onAttach.
 */
public class MyResultActivity extends BaseActivity implements View.OnClickListener,
		MyResultFenleiFragment.DataLisener,
		MyResultZhenitFragment.ZhentiDataListener {
	
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id=R.id.tab_myresult)
	private RadioGroup tab_myresult;
	
	/**
	 * Replaced by a new instance on each successful category response; the tab listener reuses
	 * whichever instance is stored, or creates one if none is.
	 */
	private MyResultFenleiFragment fenleiFragment;
	private MyResultZhenitFragment zhentiFragment;
	private FragmentManager fragmentManager;
	/**
	 * The last transaction begun; each one is begun where it is committed.
	 */
	private FragmentTransaction transaction;
	
	private ExamRecordModel examRecordModel;
	/**
	 * Filled by the callback in initFenleiReview and read by getData; it starts empty, so rows
	 * built before the response carry no max count or suggestion.
	 */
	private ArrayList<FenleiReview> fenleiReviewList;
	/**
	 * Appended to on every successful per-year response and never cleared; getZhentiResultData
	 * takes the first matching entry.
	 */
	private ArrayList<ZhentiReview> zhentiReviewList;
	private TSQLiteDatabase sqlLiteDatabase;
	/**
	 * Read once when the activity object is constructed, before onCreate runs, and passed to every
	 * record query.
	 */
	private String user_id = getTAApplication().getUserInfo().getUuid();
	private AsyncHttpClient httpClient;

	/**
	 * Exam type passed to the record queries for the category results only.
	 */
	private static final int EXAMTYPE_FENLEI = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		httpClient = getTAApplication().getHttpClient();
		fenleiReviewList = new ArrayList<FenleiReview>();
		zhentiReviewList = new ArrayList<ZhentiReview>();
		// Borrowed from the pool here and returned in onDestroy; examRecordModel reads records
		// through it.
		sqlLiteDatabase = getTAApplication().getSQLiteDatabasePool().getSQLiteDatabase();
		examRecordModel = new ExamRecordModel(sqlLiteDatabase);
		fragmentManager = getFragmentManager();
		
		// Runs last, so the lists, the model and fragmentManager exist before any response handler
		// uses them.
		initFenleiReview();
		
	}

	private void initFenleiReview(){
		RequestParams params = new RequestParams();
		// Only the signing is added to otherwise empty parameters; the handler runs later, so
		// fenleiReviewList stays empty until it does.
		httpClient.post(AppConfig.FENLEI_REVIEW_SUGGEST, HttpRequestSignUtil.signRequest(params), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = TStringUtils.byteToString(responseBody);
				try {
					JSONObject object = new JSONObject(json);
					// A missing errorCode or content key throws JSONException, which is caught
					// below, and no fragment is committed.
					int errorCode = object.getInt("errorCode");
					if(errorCode==0){
						JSONArray content = object.getJSONArray("content");
						for(int i=0;i<content.length();i++){
							JSONObject entityObject = content.getJSONObject(i);
							FenleiReview entity = new FenleiReview();
							// The server field sum becomes the max count that getData copies into
							// matching rows.
							entity.setCount(entityObject.getInt("sum"));
							entity.setId(entityObject.getString("id"));
							entity.setReview_sug(entityObject.getString("review_sug"));
							entity.setTag_name(entityObject.getString("tag_name"));
							fenleiReviewList.add(entity);
						}
						// A new fragment is built even when it is not committed; the tab listener
						// commits that stored instance when the category tab is chosen later.
						transaction = fragmentManager.beginTransaction();
						fenleiFragment = new MyResultFenleiFragment();
						// 已离开或已切到真题页时不显示，切回分类页时再显示
						if (!isFinishing() && tab_myresult.getCheckedRadioButtonId() == R.id.tab_myresult_fenlei) {
							transaction.replace(R.id.content, fenleiFragment);
							transaction.commit();
						}
					}else{
						TLogger.e(MyResultActivity.this, "获取分类解析复习建议失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				TLogger.e(MyResultActivity.this, "请求网络失败");
			}
		});
	}
	
	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		tab_myresult.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_myresult_fenlei:
					// 复习建议未到或请求失败时也显示分类成绩
					if(fenleiFragment==null){
						fenleiFragment = new MyResultFenleiFragment();
					}
					// Every selection of this tab commits right away, without waiting for any
					// request.
					transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.content, fenleiFragment);
					transaction.commit();
					break;

				case R.id.tab_myresult_zhenti:
					// the fragment is committed once the review suggestions have loaded
					// The fragment is built once and reused on later selections.
					if(zhentiFragment==null){
						zhentiFragment = new MyResultZhenitFragment();
					}
					// A request is sent again on every selection; the fragment reaches the screen
					// only through initZhentiReviewSuggestData.
					getZhentiReviewSuggest();
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		}
	}

	@Override
	public List<MyResultChapterDetail> getData() {
		List<String> tagList = examRecordModel.getAllTag(user_id,EXAMTYPE_FENLEI);
		List<MyResultChapterDetail> list = new ArrayList<MyResultChapterDetail>();
		for (int i = 0; i < tagList.size(); i++) {
			MyResultChapterDetail entity = new MyResultChapterDetail();
			if(fenleiReviewList!=null&&fenleiReviewList.size()>0){
				for(int j=0;j<fenleiReviewList.size();j++){
					if(tagList.get(i).equals(fenleiReviewList.get(j).getTag_name())){
						entity.setMaxCount(fenleiReviewList.get(j).getCount());
						entity.setReviewSuggest(fenleiReviewList.get(j).getReview_sug());
						break;
					}
				}
			}
			// The same query is made with false and with true, and the two results fill the two
			// record counts of the row.
			entity.setRecordCount(examRecordModel.getAllRecordCountByTag(user_id,tagList.get(i), false,EXAMTYPE_FENLEI));
			entity.setRecordCountAll(examRecordModel.getAllRecordCountByTag(user_id,tagList.get(i), true,EXAMTYPE_FENLEI));
			entity.setTitle(tagList.get(i));
			entity.setTrueCount(examRecordModel.getAllCorrectCountByTag(user_id,tagList.get(i),EXAMTYPE_FENLEI));
			list.add(entity);
		}
		return list;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returns the borrowed database to the pool after the base teardown.
		getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(sqlLiteDatabase);
	}

	/**
	 * Posts the signed per-year suggestion request; a failed request is only logged, so the
	 * content area keeps what it already shows.
	 */
	private void getZhentiReviewSuggest(){
		RequestParams params = new RequestParams();
		httpClient.post(AppConfig.ZHENTIEACHYEARURL, HttpRequestSignUtil.signRequest(params), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = TStringUtils.byteToString(responseBody);
				initZhentiReviewSuggestData(json);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				TLogger.e(MyResultActivity.this, "请求失败，错误码："+statusCode);
			}
		});
	}
	
	private void initZhentiReviewSuggestData(String json){
		try {
			JSONObject object = new JSONObject(json);
			int errorCode = object.getInt("errorCode");
			// A non-zero errorCode is only logged; parsing goes on, and if content is missing the
			// JSONException below ends it.
			if(errorCode!=0){
				TLogger.e(MyResultActivity.this, "获取真题复习建议错误");
			}
			JSONArray content = object.getJSONArray("content");
			// Each content element carries one year and roll plus a sum array of per-tag entries,
			// and every entry becomes one review. Example: one element with a two-entry sum array
			// adds two reviews sharing that year and roll.
			for(int i=0;i<content.length();i++){
				String roll = content.getJSONObject(i).getString("exam_roll");
				String year = content.getJSONObject(i).getString("exam_year");
				JSONArray sumArray = content.getJSONObject(i).getJSONArray("sum");
				for(int j=0;j<sumArray.length();j++){
					ZhentiReview entity = new ZhentiReview();
					entity.setYear(year);
					entity.setRoll(roll);
					entity.setCount(sumArray.getJSONObject(j).getInt("sum"));
					entity.setReview_sug(sumArray.getJSONObject(j).getString("review_sug"));
					entity.setTag_name(sumArray.getJSONObject(j).getString("tag_name"));
					zhentiReviewList.add(entity);
				}
			}
			// Committing only after the list is filled lets the fragment's onCreate see the parsed
			// reviews through getZhentiResultData.
			// 已离开或已切回分类页时不显示，再选真题页时重新请求
			if (isFinishing() || tab_myresult.getCheckedRadioButtonId() != R.id.tab_myresult_zhenti) {
				return;
			}
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content, zhentiFragment);
			transaction.commit();
		} catch (JSONException e) {
			// On a parse error nothing is committed, so the content area keeps what it showed
			// before.
			TLogger.e(MyResultActivity.this, "解析真题模考数据失败");
		}
		
	}
	
	@Override
	public List<MyResultZhentiDetail> getZhentiResultData() {
		List<MyResultZhentiDetail> list = new ArrayList<MyResultZhentiDetail>();
		List<String> years = examRecordModel.getAllYear(user_id);
		List<MyResultChapterDetail> rollList1 ;
		List<MyResultChapterDetail> rollList2 ;
		List<MyResultChapterDetail> rollList3 ;
		List<String> tagListRoll1;
		List<String> tagListRoll2;
		List<String> tagListRoll3;
		for(int i=0;i<years.size();i++){
			MyResultZhentiDetail entity = new MyResultZhentiDetail();
			entity.setYear(years.get(i));
			
			 rollList1 = new ArrayList<MyResultChapterDetail>();
			 rollList2 = new ArrayList<MyResultChapterDetail>();
			 rollList3 = new ArrayList<MyResultChapterDetail>();
			 // The record queries use the roll codes "01", "02" and "03", while the loops below
			 // match review entries on the roll strings "1", "2" and "3".
			 tagListRoll1 = examRecordModel.getAllTagByYearRoll(years.get(i), "01", user_id);
			 tagListRoll2 = examRecordModel.getAllTagByYearRoll(years.get(i), "02", user_id);
			 tagListRoll3 = examRecordModel.getAllTagByYearRoll(years.get(i), "03", user_id);
			for(int j=0;j<tagListRoll1.size();j++){
				MyResultChapterDetail innerEntity = new MyResultChapterDetail();
				// A review counts only if year, roll and tag name all match; without a match the
				// row keeps no max count or suggestion.
				for(int m=0;m<zhentiReviewList.size();m++){
					if(years.get(i).equals(zhentiReviewList.get(m).getYear())){
						if(zhentiReviewList.get(m).getRoll().equals("1")){
							if(zhentiReviewList.get(m).getTag_name().equals(tagListRoll1.get(j))){
								innerEntity.setMaxCount(zhentiReviewList.get(m).getCount());
								innerEntity.setReviewSuggest(zhentiReviewList.get(m).getReview_sug());
								break;
							}
						}
					}
				}
				innerEntity.setRecordCount(examRecordModel.getRecordCountYearRollTag(years.get(i), "01", tagListRoll1.get(j), false, user_id));
				innerEntity.setRecordCountAll(examRecordModel.getRecordCountYearRollTag(years.get(i), "01", tagListRoll1.get(j), true, user_id));
				innerEntity.setTitle(tagListRoll1.get(j));
				innerEntity.setTrueCount(examRecordModel.getCorrectRecordYearRollTag(years.get(i), "01", tagListRoll1.get(j),user_id));
				rollList1.add(innerEntity);
			}
			// Same steps as the first roll, using "02" for the queries and "2" for the match.
			for(int j=0;j<tagListRoll2.size();j++){
				MyResultChapterDetail innerEntity = new MyResultChapterDetail();
				for(int m=0;m<zhentiReviewList.size();m++){
					if(years.get(i).equals(zhentiReviewList.get(m).getYear())){
						if(zhentiReviewList.get(m).getRoll().equals("2")){
							if(zhentiReviewList.get(m).getTag_name().equals(tagListRoll2.get(j))){
								innerEntity.setMaxCount(zhentiReviewList.get(m).getCount());
								innerEntity.setReviewSuggest(zhentiReviewList.get(m).getReview_sug());
								break;
							}
						}
					}
				}
				innerEntity.setRecordCount(examRecordModel.getRecordCountYearRollTag(years.get(i), "02", tagListRoll2.get(j), false, user_id));
				innerEntity.setRecordCountAll(examRecordModel.getRecordCountYearRollTag(years.get(i), "02", tagListRoll2.get(j), true, user_id));
				innerEntity.setTitle(tagListRoll2.get(j));
				innerEntity.setTrueCount(examRecordModel.getCorrectRecordYearRollTag(years.get(i), "02", tagListRoll2.get(j), user_id));
				rollList2.add(innerEntity);
			}
			// Same steps again, using "03" for the queries and "3" for the match.
			for(int j=0;j<tagListRoll3.size();j++){
				MyResultChapterDetail innerEntity = new MyResultChapterDetail();
				for(int m=0;m<zhentiReviewList.size();m++){
					if(years.get(i).equals(zhentiReviewList.get(m).getYear())){
						if(zhentiReviewList.get(m).getRoll().equals("3")){
							if(zhentiReviewList.get(m).getTag_name().equals(tagListRoll3.get(j))){
								innerEntity.setMaxCount(zhentiReviewList.get(m).getCount());
								innerEntity.setReviewSuggest(zhentiReviewList.get(m).getReview_sug());
								break;
							}
						}
					}
				}
				innerEntity.setRecordCount(examRecordModel.getRecordCountYearRollTag(years.get(i), "03", tagListRoll3.get(j), false, user_id));
				innerEntity.setRecordCountAll(examRecordModel.getRecordCountYearRollTag(years.get(i), "03", tagListRoll3.get(j), true, user_id));
				innerEntity.setTitle(tagListRoll3.get(j));
				innerEntity.setTrueCount(examRecordModel.getCorrectRecordYearRollTag(years.get(i), "03", tagListRoll3.get(j), user_id));
				rollList3.add(innerEntity);
			}
			entity.setListRoll1(rollList1);
			entity.setListRoll2(rollList2);
			entity.setListRoll3(rollList3);
			list.add(entity);
		}
		return list;
	}
}
