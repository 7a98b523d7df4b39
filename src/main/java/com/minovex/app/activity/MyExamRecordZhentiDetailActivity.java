/*
 * Shows a read-only review of a user's answers to real-exam questions, one question per page in a
 * view flipper. The ids from the intent are first looked up in a per-paper cache on a background
 * task, and any id without a cached paper is fetched alone over HTTP. Once every fetch has been
 * parsed, the cached and fetched items are narrowed to the requested ids in intent order. Each
 * item then gets a record with the stored answer and favourite state from SQLite. The lists list
 * and recordList share the index currentPosition, which the flipper callbacks move and the
 * favourite checkbox writes through.
 */
package com.minovex.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.ExamRecord;
import com.minovex.app.entity.ZhentiExamItem;
import com.minovex.app.entity.db.ExamAnswerEntity;
import com.minovex.app.entity.db.ExamFavouriteEntity;
import com.minovex.app.model.ExamAnswerModel;
import com.minovex.app.model.ExamFavModel;
import com.minovex.app.widget.MyScrollView;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.app.widget.viewflipper.MyViewFlipper;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.cache.CacheUtil;
import com.minovex.util.config.TAIConfig;
import com.minovex.util.db.TSQLiteDatabase;
import com.minovex.util.extend.app.HttpRequestSignUtil;
import com.minovex.util.http.BaseRequest;
import com.minovex.util.http.BaseResponse;
import com.minovex.util.http.HttpClientUtil;
import com.minovex.util.http.HttpRequestDelegate;
import com.minovex.util.http.RequestType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的考试记录 (真题模考) - 答案详情页面
 * 
 *
 */
public class MyExamRecordZhentiDetailActivity extends BaseActivity implements View.OnClickListener,HttpRequestDelegate,MyViewFlipper.OnViewFlipperListener{
	private static String TAG = MyExamRecordZhentiDetailActivity.class.getSimpleName();
	/**
	 * Stored as the exam type of favourites added here, and used to filter and delete favourites,
	 * so they stay apart from other exam types.
	 */
	private static final int EXAM_TYPE_ZHENTI = 1;
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.vf_item_content)
	private MyViewFlipper vf_item_content;
	
	@InjectView(id = R.id.btn_fling_to_pre)
	private Button btn_fling_to_pre;
	@InjectView(id = R.id.btn_fling_to_next)
	private Button btn_fling_to_next;
	@InjectView(id = R.id.tv_current_count)
	private TextView tv_current_count;
	@InjectView(id = R.id.tv_all_count)
	private TextView tv_all_count;
	/**
	 * Index into both list and recordList; it stays within 0..list.size()-1 once the first page is
	 * shown.
	 */
	private int currentPosition = 0;
	/**
	 * Total shown after the slash, taken from the number of ids passed in rather than from the
	 * number of items found.
	 */
	private int allCount = 0;
	
	@InjectView(id = R.id.cb_add_fav)
	private CheckBox cb_add_fav;
	
	private TextView tv_correct_answer;
	//选项内容
	private TextView tv_item_title;
	//选项
	private CheckBox cb_a;
	private CheckBox cb_b;
	private CheckBox cb_c;
	private CheckBox cb_d;
	
	private ExamAnswerModel examAnswerModel;
	private ExamFavModel examFavModel;
	
	private String user_id = getTAApplication().getUserInfo().getUuid();
	private CacheUtil cacheUtil;
	private TSQLiteDatabase sqlLiteDatabase;
	//HTTP客户端
	private AsyncHttpClient httpClient;
	//暂存缓存列表 里面包含所有卷所有题目
	private ArrayList<ZhentiExamItem> tempList;
	//从网络请求得到的题目列表
	private ArrayList<ZhentiExamItem> requestList;
	//存放最终需要的试题 和result
	private ArrayList<ZhentiExamItem> list;
	//最终得到的完整的题目和结果集合
	private ArrayList<ExamRecord> recordList;
	/**
	 * Number of ids that had no cached paper; initData builds the view only when this many items
	 * have been parsed.
	 */
	private int requestTimes = 0;
	
	private TAIConfig config = getTAApplication().getPreferenceConfig();
	private ArrayList<ExamAnswerEntity> examIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		httpClient = getTAApplication().getHttpClient();
		sqlLiteDatabase = getTAApplication().getSQLiteDatabasePool().getSQLiteDatabase();
		examFavModel = new ExamFavModel(sqlLiteDatabase);
		examAnswerModel = new ExamAnswerModel(sqlLiteDatabase);
		// Each entry carries an exam id, which is matched to cached or fetched items, and a result
		// id, which selects the saved answer.
		examIds = (ArrayList<ExamAnswerEntity>) getIntent().getExtras().getSerializable("examIds");
		allCount = examIds.size();
		tempList = new ArrayList<ZhentiExamItem>();
		requestList = new ArrayList<ZhentiExamItem>();
		list = new ArrayList<ZhentiExamItem>();
		recordList = new ArrayList<ExamRecord>();
		cacheUtil = CacheUtil.get(this);
		initCache();
	}

	/**
	 * 缓存
	 */
	private void initCache() {
		SimplePrompt.getIntance().showLoadingMessage(this, "正在加载，请稍后", true);
		MyExamRecordZhentiDetailActivity.CacheTask cacheTask = new CacheTask();
		cacheTask.execute(examIds);
	}
	
	/**
	 * 缓存任务
	 *
	 */
	class CacheTask extends AsyncTask<ArrayList<ExamAnswerEntity>,Integer,ArrayList<String>>{

		@Override
		protected ArrayList<String> doInBackground(ArrayList<ExamAnswerEntity>... params) {
			// The cache key is the first six characters of an exam id, e.g. id "2013010005" gives
			// key "201301"; an id shorter than six characters would throw here.
			ArrayList<ExamAnswerEntity> ids = params[0];
			ArrayList<String> idsToRequest = new ArrayList<String>();
			for (int i = 0; i < ids.size(); i++) {
				String year_roll = ids.get(i).getExam_id().substring(0, 6);
				List<ZhentiExamItem> cacheList = (List<ZhentiExamItem>) cacheUtil.getAsObject(year_roll);
				if ( cacheList!= null) {
					// A cached paper is added only when its key differs from the previous id's
					// key, so runs of ids from one paper add it once; a paper whose ids are not
					// adjacent is added again, which filteExcess tolerates by taking the first
					// match.
					if (i==0     || !year_roll.equals(ids.get(i-1).getExam_id().substring(0, 6))) {
						//如果和上一个不相等，则取缓存。大大减少缓存量
						tempList.addAll(cacheList);
					}
				} else {
					
					//没有缓存的题目ids
					idsToRequest.add(ids.get(i).getExam_id());
					//记录要从网络获取的条数
					requestTimes ++;
					//缓存不存在
				}
			}
			return idsToRequest;
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			if(result.size() == 0) {
				//缓存存在
				setView();
			}else {
				//缓存不存在
				initRequest(result);
			}
		}

	}
	
	/**
	 * 初始化请求
	 * 
	 */
	private void initRequest(ArrayList<String> ids) {
		// One signed request per uncached id, all sent together; replies come back through
		// reciveHttpRespondInfo in any order, so requestList is in arrival order until filteExcess
		// reorders it.
		for (String id : ids) {
			BaseRequest baseRequest = new BaseRequest();
			baseRequest.requestURL = AppConfig.ZHENTIMOKAODETAIBYONE;
			baseRequest.delegate = this;
			baseRequest.type = RequestType.REQUEST_ZHENTI_BY_ID;
			RequestParams requestParams = new RequestParams();
			requestParams.put("id", id);
			baseRequest.params = HttpRequestSignUtil.signRequest(requestParams);
			HttpClientUtil.getIntance().request(baseRequest, httpClient);
		}
	}

	
	

	@Override
	protected void registerListener() {
		vf_item_content.setOnViewFlipperListener(this);
		btn_back.setOnClickListener(this);
		btn_fling_to_pre.setOnClickListener(this);
		btn_fling_to_next.setOnClickListener(this);
		cb_add_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Favourite rows are keyed by the record id, which is the item's exam_catalog_id;
				// the insert is skipped when a row already exists, so rechecking never duplicates.
				if(isChecked) {
					ExamFavouriteEntity examFavouriteEntity = new ExamFavouriteEntity();
					examFavouriteEntity.setExam_id(recordList.get(currentPosition).getId());
					examFavouriteEntity.setExam_type(EXAM_TYPE_ZHENTI);
					examFavouriteEntity.setUser_id(user_id);
					examFavouriteEntity.setTag_name(list.get(currentPosition).getTag_name());
					if(!examFavModel.isExist(user_id, examFavouriteEntity.getExam_id())) {
						examFavModel.insert(examFavouriteEntity);
					}
					recordList.get(currentPosition).setFav(true);
				} else {
					// Unchecking removes the row and clears the flag on the record, so returning
					// to this page shows it unchecked.
					examFavModel.delete(recordList.get(currentPosition).getId(), EXAM_TYPE_ZHENTI, user_id);
					recordList.get(currentPosition).setFav(false);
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
		case R.id.btn_fling_to_pre:
			vf_item_content.flingToPrevious();
			break;
		case R.id.btn_fling_to_next:
			vf_item_content.flingToNext();
			break;
		default:
			break;
		}
	}

	@Override
	public void reciveHttpRespondInfo(BaseResponse res) {
		// Any result code other than the success code only shows an error; the parsed item count
		// then never reaches requestTimes, so no page is built.
		if (res.resultCode != AppConfig.NETSUCCESSCODE) {
			TLogger.e(TAG, "网络连接失败");
			// 在网络错误 未连接到网络的情况下
			SimplePrompt.getIntance().showErrorMessage(this,
					AppConfig.NETERRORMSG);
		} else {
			String json = res.resultMessage;
			switch (res.type) {
			// Only the by-id question request is handled; parse failures show the same network
			// error message.
			case REQUEST_ZHENTI_BY_ID:
				try {
					initData(json);
				} catch (JSONException e) {
					TLogger.e(TAG, "解析数据失败");
					SimplePrompt.getIntance().showErrorMessage(this,
							AppConfig.NETERRORMSG);
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	private void initData(String json) throws JSONException {
		JSONObject resultObject = new JSONObject(json);
		int errorCode = resultObject.getInt("errorCode");
		if (errorCode != 0) {
			SimplePrompt.getIntance().showErrorMessage(this,
					AppConfig.NETERRORMSG);
			TLogger.e(TAG, "网络请求失败，错误码不是0");
		} else {
			JSONArray contentArray = resultObject
					.getJSONArray("content");
			// Only the first element of content is read, since each request asks for a single id.
			JSONObject content = contentArray.getJSONObject(0);
			ZhentiExamItem examItem = new ZhentiExamItem();
			examItem.setId(content.getString("id"));
			examItem.setExam_catalog_id(content
					.getString("exam_catalog_id"));
			examItem.setExam_type(content.getString("exam_type"));
			examItem.setExam_title(content.getString("exam_title")
					.trim());
			examItem.setExam_choose1(content
					.getString("exam_choose1").trim());
			examItem.setExam_choose2(content
					.getString("exam_choose2").trim());
			examItem.setExam_choose3(content
					.getString("exam_choose3").trim());
			examItem.setExam_choose4(content
					.getString("exam_choose4").trim());
			// Spaces are removed from the answer string, while titles and choices are only trimmed
			// at both ends.
			examItem.setExam_answer(TStringUtils.delSpace(content.getString("exam_answer")));
			examItem.setTag_name(content.getString("tag_name"));
			examItem.setExam_year(content.getString("exam_year"));
			examItem.setExam_roll(content.getString("exam_roll"));
			requestList.add(examItem);
			
			// The view is built once, when the last expected item arrives; items parsed earlier
			// wait in requestList, and then go through filteExcess with the cached ones.
			if(requestList.size()==requestTimes) {
				tempList.addAll(requestList);
				setView();
			}
			
		}
	}

	@Override
	public View getNextView() {
		// At the last item the position stays put, but a new page for the same item is still
		// returned.
		if (currentPosition < list.size() - 1) {
			currentPosition++;
		}
		tv_current_count.setText((currentPosition + 1) + "");
		return createView();
	}

	@Override
	public View getPreviousView() {
		// At the first item the position stays at 0 and the same item is rebuilt.
		if (currentPosition > 0) {
			currentPosition--;
			tv_current_count.setText((currentPosition + 1) + "");
		}
		return createView();
	}

	@Override
	public int[] getCurrentPostion() {
		// Returned as {index, total} for the flipper.
		return new int[] { currentPosition, allCount };
	}

	/**
	 * 设置视图
	 *
	 */
	private void setView()
	{
		//如果缓存有记录在执行
		if(tempList.size()!=0) {
			// Cached entries hold whole papers, so they are narrowed to the requested ids, and put
			// in examIds order with the fetched ones, before display.
			filteExcess();
		}
		tv_all_count.setText("/" + allCount);
		//设置记录
		setExamRecord();
	}
	
	
	
	/**
	 * 从缓存中得到的数据是整卷数据。 根据需要返回的收藏内容过滤数据
	 * 过来多余的数据
	 *
	 */
	private void filteExcess() {
		// Outer loop over examIds keeps the display order of the ids passed in; the inner break
		// takes the first item whose exam_catalog_id matches, so a paper added twice gives no
		// duplicates, and an id with no match adds nothing.
		for(int i=0;i<examIds.size();i++) {
			for (int j = 0; j < tempList.size(); j++) {
				if(tempList.get(j).getExam_catalog_id().equals(examIds.get(i).getExam_id())) {
					list.add(tempList.get(j));
					break;
				}
			}
		}
	}
	
	
	
	
	/**
	 * 
	 * 设置答案
	 *
	 */
	private void setExamRecord() {
		// Builds a quoted, comma-separated list, e.g. result ids r1 and r2 give "'r1','r2'",
		// passed in one call to load all saved answers.
		StringBuilder sbResultIds = new StringBuilder(); 
		for (int i = 0; i < examIds.size(); i++) {
			if(i !=examIds.size()-1 ) {
				sbResultIds.append("'"+examIds.get(i).getResult_id()+"',");
			} else {
				sbResultIds.append("'"+examIds.get(i).getResult_id()+"'");
			}
		}
		// One record per displayed item, in the same order, so list and recordList share indexes.
		for (int i = 0; i < list.size(); i++) {
			ExamRecord record = new ExamRecord();
			record.setId(list.get(i).getExam_catalog_id());
			record.setType(list.get(i).getExam_type());
			record.setCorrectAnswer(list.get(i).getExam_answer());
			record.setScore(list.get(i).getType_score());
			recordList.add(record);
		}
		//获取所有答案
		List<ExamAnswerEntity> answers = examAnswerModel.getAnswersResults(sbResultIds.toString());
		//获取所有收藏
		List<String> favourite = examFavModel.getFavList(EXAM_TYPE_ZHENTI, user_id);
		for (int i = 0; i < recordList.size(); i++) {
			// Pairs record i with examIds entry i, which holds only because filteExcess kept
			// examIds order.
			recordList.get(i).setResult_id(examIds.get(i).getResult_id());
			if (answers != null ) {
				for (ExamAnswerEntity anser : answers) {
					// An answer counts only when both the exam id and the result id match, so
					// answers to the same question from other attempts are ignored.
					if (anser!= null&&(anser.getExam_id().equals(recordList.get(i).getId()))) {
						if(recordList.get(i).getResult_id().equals(anser.getResult_id())) {
							// Saved answers are semicolon-separated letters, e.g. "A;C" appends A
							// and then C.
							String anStrings[] = anser.getAnswer().split(";");
							for (int m=0;m<anStrings.length;m++) {
								recordList.get(i).apppendAnswer(anStrings[m]);
							}
							break;
						}
					}
				}
			}
			if (favourite.size() > 0) {
				for (String exam_id : favourite) {
					// Every favourite id equal to this record's id sets the flag; there is no
					// early exit, which is harmless since the flag is only set to true.
					if (recordList.get(i).getId().equals(exam_id)) {
						recordList.get(i).setFav(true);
					}
				}
			}
		}
		// Only the first page is added here; later pages come from getNextView and
		// getPreviousView.
		vf_item_content.addView(createView());
		SimplePrompt.getIntance().dismiss();
	}

	
	/**
	 * 创建视图
	 * 
	 * @return
	 */
	private View createView() {
		// A new page is inflated on every call, and the checkbox and text fields are reassigned to
		// it, so changeFontSize always acts on the latest page.
		MyScrollView resultView = (MyScrollView) LayoutInflater.from(this).inflate(
				R.layout.view_zhenti_item_content, null);
		String title = TStringUtils.toDBC(list
				.get(currentPosition).getExam_title());// 題目
		// Type "1" is tagged single choice, "2" multiple choice, and any other value indefinite
		// choice.
		if (list.get(currentPosition).getExam_type().equals("1")) {
			title += "<font color=\"#393cc5\">(单项选择)</font>";
		} else if (list.get(currentPosition).getExam_type().equals("2")) {
			title += "<font color=\"#393cc5\">(多项选择)</font>";
		} else {
			title += "<font color=\"#393cc5\">(不定项选择)</font>";
		}
		tv_item_title = (TextView) resultView.findViewById(R.id.tv_item_title);
		tv_item_title.setText(Html.fromHtml(title));
		
		// setChecked fires the favourite listener when the state changes, which writes the
		// record's own state back; the existence check there keeps this from adding a second row.
		cb_add_fav.setChecked(recordList.get(currentPosition).isFav());
		
		cb_a = (CheckBox) resultView.findViewById(R.id.cb_select_item_a);
		cb_b = (CheckBox) resultView.findViewById(R.id.cb_select_item_b);
		cb_c = (CheckBox) resultView.findViewById(R.id.cb_select_item_c);
		cb_d = (CheckBox) resultView.findViewById(R.id.cb_select_item_d);
		tv_correct_answer = (TextView) resultView
				.findViewById(R.id.tv_correct_answer);

		cb_a.setText(list.get(currentPosition).getExam_choose1());
		cb_b.setText(list.get(currentPosition).getExam_choose2());
		cb_c.setText(list.get(currentPosition).getExam_choose3());
		cb_d.setText(list.get(currentPosition).getExam_choose4());
		if (recordList.get(currentPosition).getMyAnswer()
				.size() > 0) {
			List<String> answer = recordList.get(
					currentPosition).getMyAnswer();
			
			for (int i = 0; i < answer.size(); i++) {
				
				// Any letter other than A, B or C checks option D.
				if (answer.get(i).equals("A")) {
					cb_a.setChecked(true);
					// When the record is not correct, every chosen option gets the red icon,
					// including chosen options that are right.
					if (!recordList.get(currentPosition).isCorrect()) {
						cb_a.setButtonDrawable(R.drawable.icon_checked_red);
					}
				} else if (answer.get(i).equals("B")) {
					cb_b.setChecked(true);
					if (!recordList.get(currentPosition).isCorrect()) {
						cb_b.setButtonDrawable(R.drawable.icon_checked_red);
					}
				} else if (answer.get(i).equals("C")) {
					cb_c.setChecked(true);
					if (!recordList.get(currentPosition).isCorrect()) {
						cb_c.setButtonDrawable(R.drawable.icon_checked_red);
					}
				} else {
					cb_d.setChecked(true);
					if (!recordList.get(currentPosition).isCorrect()) {
						cb_d.setButtonDrawable(R.drawable.icon_checked_red);
					}
				}
			}
		}
		
		// The options are display-only; disabling clicks keeps the stored answer from being
		// changed on screen.
		cb_a.setClickable(false);
		cb_b.setClickable(false);
		cb_c.setClickable(false);
		cb_d.setClickable(false);

		tv_current_count.setText((currentPosition + 1) + "");
		tv_correct_answer.setVisibility(View.VISIBLE);
		//初始化的是错误的答案
		if(recordList.get(currentPosition).isCorrect()) {
			tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_zhentimokao));
		}
		tv_correct_answer.setText("正确答案："
				+ list.get(currentPosition).getExam_answer());

		// Must run after the fields above are assigned, since changeFontSize reads them.
		getFontSize();

		return resultView;
	}
	

	/**
	 * 实时获取字体大小
	 * 
	 */
	private void getFontSize() {
		// Falls back to 2, the middle size, when no size has been saved; an unknown value keeps
		// the layout's own sizes.
		int fontType = config.getInt(AppConfig.APP_FONT_SIZE_KEY, 2);
		switch (fontType) {
		case 1:// 小号字体
			changeFontSize(AppConfig.FONT_SIZE_SMALL);
			break;
		case 2:// 中号字体
			changeFontSize(AppConfig.FONT_SIZE_MIDDLE);
			break;
		case 3:// 大号字体
			changeFontSize(AppConfig.FONT_SIZE_BIG);
			break;
		case 4:// 特大号字体
			changeFontSize(AppConfig.FONT_SIZE_BUGE);
			break;
		default:
			break;
		}
	}

	
	/**
	 * 改变字体大小
	 * 
	 * @param fontSize
	 */
	private void changeFontSize(int fontSize) {
		tv_item_title.setTextSize(fontSize);
		cb_a.setTextSize(fontSize);
		cb_b.setTextSize(fontSize);
		cb_c.setTextSize(fontSize);
		cb_d.setTextSize(fontSize);
		tv_correct_answer.setTextSize(fontSize);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returns the database taken in initView to the pool.
		getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(sqlLiteDatabase);
	}
}
