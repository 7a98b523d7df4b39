/*
 * Shows a chosen set of past-exam questions one per page in a flipper, so the user can re-answer
 * them, check the result, reveal the correct answer and mark favourites. The intent supplies year,
 * roll and examIds. initData first tries the cache under year+roll. On a miss it sends one request
 * per id, and reciveHttpRespondInfo parses each reply into list. Once list is complete, setView
 * builds the parallel tempList/records pair and the first page. Flipper callbacks move
 * currentPosition and rebuild a page through createView. Submitting writes answer and record rows
 * under a per-session result_id, then updates the error table.
 */
package com.minovex.app.activity;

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
import com.minovex.app.entity.db.ExamErrorEntity;
import com.minovex.app.entity.db.ExamFavouriteEntity;
import com.minovex.app.entity.db.ExamRecordEntity;
import com.minovex.app.model.ExamAnswerModel;
import com.minovex.app.model.ExamErrorModel;
import com.minovex.app.model.ExamFavModel;
import com.minovex.app.model.ExamRecordModel;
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
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示真题错题详细信息界面
 */
public class MyZhentiFaultDetailActivity extends BaseActivity implements
		HttpRequestDelegate, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		MyViewFlipper.OnViewFlipperListener {
	private static final String TAG = "MyZhentiFaultDetail";
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.btn_fling_to_next)
	private Button btn_fling_to_next;
	@InjectView(id = R.id.btn_fling_to_pre)
	private Button btn_fling_to_pre;
	@InjectView(id = R.id.tv_current_count)
	private TextView tv_current_count;
	@InjectView(id = R.id.tv_all_count)
	private TextView tv_all_count;
	@InjectView(id = R.id.cb_add_fav)
	private CheckBox cb_add_fav;
	
	private TextView tv_item_title;
	private Button btn_submit;
	private Button btn_check_answer;
	private TextView tv_correct_answer;

	private CheckBox cb_a;
	private CheckBox cb_b;
	private CheckBox cb_c;
	private CheckBox cb_d;

	@InjectView(id = R.id.vf_item_content)
	private MyViewFlipper vf_item_content;

	/**
	 * Taken from the pool in init and returned in onDestroy; all four models share this one
	 * handle.
	 */
	private TSQLiteDatabase sqlLiteDatabase;
	private ExamRecordModel examRecordModel;
	private ExamAnswerModel examAnswerModel;
	private ExamFavModel examFavModel;
	private ExamErrorModel examErrorModel;

	/**
	 * Questions in the order they came from the cache or from the network replies; resolveRecord
	 * filters them into tempList.
	 */
	private List<ZhentiExamItem> list;
	/**
	 * Kept index-aligned with records by resolveRecord, so currentPosition is valid for both
	 * lists.
	 */
	private List<ZhentiExamItem> tempList;

	private List<ExamRecord> records;
	/**
	 * Index of the question on the newest page, from 0 to allCount - 1 once records is built.
	 */
	private int currentPosition = 0;
	private int allCount = 0;

	private static final int EXAM_TYPE_ZHENTI = 1;// 收藏类型为真题

	private int exam_type = EXAM_TYPE_ZHENTI;

	private String user_id = getTAApplication().getUserInfo().getUuid();

	private CacheUtil cacheUtil;

	/**
	 * A new UUID for each activity instance; it groups the answer, record and error rows written
	 * while this screen is open, so reopening the screen starts a fresh group.
	 */
	private String result_id;

	/**
	 * Sets both how many requests are sent and which fetched questions resolveRecord keeps.
	 */
	private List<String> examIds;
	private AsyncHttpClient httpClient;

	private String year;
	private String roll;

	private TAIConfig config = getTAApplication().getPreferenceConfig();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first, because initData reads cacheUtil, year, roll and examIds set there.
		init();
		initData();
	}

	private void init() {
		sqlLiteDatabase = getTAApplication().getSQLiteDatabasePool()
				.getSQLiteDatabase();
		examAnswerModel = new ExamAnswerModel(sqlLiteDatabase);
		examRecordModel = new ExamRecordModel(sqlLiteDatabase);
		examFavModel = new ExamFavModel(sqlLiteDatabase);
		examErrorModel = new ExamErrorModel(sqlLiteDatabase);

		cacheUtil = CacheUtil.get(this);
		result_id = UUID.randomUUID().toString();

		httpClient = getTAApplication().getHttpClient();

		Bundle bundle = getIntent().getExtras();
		year = bundle.getString("year");
		roll = bundle.getString("roll");
		examIds = bundle.getStringArrayList("examIds");
	}

	@Override
	protected void registerListener() {
		vf_item_content.setOnViewFlipperListener(this);
		btn_back.setOnClickListener(this);

		btn_fling_to_next.setOnClickListener(this);
		btn_fling_to_pre.setOnClickListener(this);

		// The listener also fires when createView calls setChecked with a different state, so
		// records must already point at the new currentPosition when that happens.
		cb_add_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ExamFavouriteEntity examFavouriteEntity = new ExamFavouriteEntity();
					examFavouriteEntity
							.setExam_id(records.get(currentPosition).getId());
					examFavouriteEntity.setExam_type(exam_type);
					examFavouriteEntity.setUser_id(user_id);
					examFavouriteEntity.setTag_name(tempList.get(currentPosition).getTag_name());
					// The existence check keeps at most one favourite row per user and exam id,
					// even if the box is ticked repeatedly.
					if (!examFavModel.isExist(user_id,
							examFavouriteEntity.getExam_id())) {
						examFavModel.insert(examFavouriteEntity);
					}
					records.get(currentPosition).setFav(true);
				} else {
					examFavModel.delete(records.get(currentPosition).getId(),
							exam_type, user_id);
					records.get(currentPosition).setFav(false);
				}
			}
		});

	}

	private void initData() {
		// The cache key is year and roll joined with no separator.
		list = (List<ZhentiExamItem>) cacheUtil.getAsObject(year+roll);
		if (list == null) {
			list = new ArrayList<ZhentiExamItem>();
			// The requests run asynchronously and their replies may arrive in any order; each
			// reply is appended to list as it comes in.
			for (int i = 0; i < examIds.size(); i++) {
				SimplePrompt.getIntance().showLoadingMessage(this, "正在加载，请稍后",
						true);
				initRequest(examIds.get(i));
			}
		} else {
			setView();
		}
	}

	private void initRequest(String exam_id) {
		BaseRequest request = new BaseRequest();
		request.requestURL = AppConfig.ZHENTIMOKAODETAIBYONE;
		request.delegate = this;
		request.type = RequestType.REQUEST_ZHENTI_BY_ID;
		RequestParams params = new RequestParams();
		params.put("id", exam_id);
		request.params = HttpRequestSignUtil.signRequest(params);
		HttpClientUtil.getIntance().request(request, httpClient);
	}

	private void resolveRecord() {
		records = new ArrayList<ExamRecord>();
		tempList = new ArrayList<ZhentiExamItem>();
		// An item is kept once for each examIds entry equal to its exam_catalog_id. Items not
		// named in examIds are dropped, and a duplicated id gives a duplicated page. The order
		// follows list, not examIds.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < examIds.size(); j++) {
				if (examIds.get(j).equals(list.get(i).getExam_catalog_id())) {
					tempList.add(list.get(i));
					// Only the answer key, id, score and type are copied in; the user's chosen
					// letters accumulate later through onCheckedChanged.
					ExamRecord record = new ExamRecord();
					record.setCorrectAnswer(list.get(i).getExam_answer());
					record.setId(list.get(i).getExam_catalog_id());
					record.setScore(list.get(i).getType_score());
					record.setType(list.get(i).getExam_type());
					records.add(record);
				}
			}
		}
		// Marks each record whose id appears in the user's favourite list for this exam type; the
		// size check only skips the inner loop when there are none.
		List<String> favourite = examFavModel.getFavList(EXAM_TYPE_ZHENTI, user_id);
		// 设置是否为被收藏的问题
		for (int i = 0; i < records.size(); i++) {
			if (favourite.size() > 0) {
				for (String exam_id : favourite) {
					if (records.get(i).getId().equals(exam_id)) {
						records.get(i).setFav(true);
					}
				}
			}
		}
	}

	@Override
	public void reciveHttpRespondInfo(BaseResponse res) {
		// On a network failure the question for this request never reaches list.
		if (res.resultCode != AppConfig.NETSUCCESSCODE) {
			TLogger.e(TAG, "网络连接失败");
			SimplePrompt.getIntance()
					.showErrorMessage(this, AppConfig.NETERRORMSG);
		} else {
			String json = res.resultMessage;
			switch (res.type) {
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

	/**
	 * Only the first element of the content array is read; a non-zero errorCode adds nothing to
	 * list.
	 */
	private void initData(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		int errorCode = object.getInt("errorCode");
		if (errorCode != 0) {
			SimplePrompt.getIntance()
					.showErrorMessage(this, AppConfig.NETERRORMSG);
			TLogger.e(TAG, "网络请求失败，错误码不是0");
		} else {
			JSONObject jo = object.getJSONArray("content").getJSONObject(0);
			ZhentiExamItem zhenti = new ZhentiExamItem();
			zhenti.setId(jo.getString("id"));
			zhenti.setExam_catalog_id(jo.getString("exam_catalog_id"));
			zhenti.setExam_type(jo.getString("exam_type"));
			zhenti.setExam_title(jo.getString("exam_title").trim());
			zhenti.setExam_choose1(jo.getString("exam_choose1").trim());
			zhenti.setExam_choose2(jo.getString("exam_choose2").trim());
			zhenti.setExam_choose3(jo.getString("exam_choose3").trim());
			zhenti.setExam_choose4(jo.getString("exam_choose4").trim());
			zhenti.setExam_answer(TStringUtils.delSpace(jo
					.getString("exam_answer")));
			zhenti.setTag_name(jo.getString("tag_name"));
			zhenti.setExam_year(jo.getString("exam_year"));
			zhenti.setExam_roll(jo.getString("exam_roll"));

			list.add(zhenti);
			// The page is built only when the count matches, e.g. three examIds need three
			// successful parses; until then the loading prompt stays up.
			if (list.size() == examIds.size()) {
				setView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_submit:
			// The answer and record rows are persisted before submit updates the error table, and
			// both steps read the same record state.
			resaveRecord();
			submit();
			if (records.get(currentPosition).isDone()) {
				if (records.get(currentPosition).isCorrect()) {
					SimplePrompt.getIntance().showSuccessMessage(this,
							"恭喜您，答对了！");
				} else {
					SimplePrompt.getIntance().showErrorMessage(this,
							"很遗憾，您答错了！");
				}
			} else {
				SimplePrompt.getIntance().showErrorMessage(this, "请先勾选答案！");
			}
			break;
		case R.id.btn_fling_to_pre:
			// The flipper answers a fling by calling getPreviousView or getNextView on this
			// activity.
			vf_item_content.flingToPrevious();
			break;
		case R.id.btn_fling_to_next:
			vf_item_content.flingToNext();
			break;
		case R.id.btn_check_answer:
			showAnswer();
		default:
			break;
		}
	}

	private void showAnswer() {
		// The colour for a correct, finished answer differs from the one used when the answer is
		// wrong or nothing is ticked.
		tv_correct_answer.setText("正确答案是："+tempList.get(currentPosition).getExam_answer());
		if (records.get(currentPosition).isDone()) {
			if (records.get(currentPosition).isCorrect()) {
				tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_zhentimokao));
			}else{
				tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_fenleijiexi));
			}
		} else {
			tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_fenleijiexi));
		}
	}

	private void setView() {
		// resolveRecord must run before allCount is read and createView is called, since both
		// depend on records and tempList.
		SimplePrompt.getIntance().dismiss();
		resolveRecord();
		allCount = records.size();
		tv_all_count.setText("/" + allCount);
		// Only the first page is added here; every later page is created on demand by the flipper
		// callbacks.
		vf_item_content.addView(createView());
	}

	private View createView() {
		// A fresh layout is inflated every time, and the cb_* and text fields are pointed at it,
		// so uncheckOther and changeFontSize always act on the page created last.
		MyScrollView rootView = (MyScrollView) LayoutInflater.from(this)
				.inflate(R.layout.view_zhenti_related_item_content, null);

		String exam_year = tempList.get(currentPosition).getExam_year() + "年";
		String exam_roll = "•卷"
				+ TStringUtils.toInt(tempList.get(currentPosition)
						.getExam_roll()) + "•";
		// substring(7, 9) takes the characters at index 7 and 8 of the catalog id, so the id must
		// be at least 9 characters long; for "abcdefg12" the slice is "12".
		String exam_order = "第"
				+ TStringUtils.toInt(tempList.get(currentPosition)
						.getExam_catalog_id().substring(7, 9)) + "题";
		String exam_position = exam_year + exam_roll + exam_order;
		String suffix = "";
		// Type "1" is single choice and "2" is multiple choice; any other value is shown as
		// indefinite choice.
		if (tempList.get(currentPosition).getExam_type().equals("1")) {
			suffix = "<font color=\"#393cc5\">(单项选择)</font>";
		} else if (tempList.get(currentPosition).getExam_type().equals("2")) {
			suffix = "<font color=\"#393cc5\">(多项选择)</font>";
		} else {
			suffix = "<font color=\"#393cc5\">(不定项选择)</font>";
		}
		// The first two characters of the title are cut off, so a title shorter than two
		// characters throws here.
		String item_title = "(" + exam_position + ")"
				+ " "
				+ tempList.get(currentPosition).getExam_title().substring(2)
				+ suffix;

		tv_item_title = (TextView) rootView.findViewById(R.id.tv_item_title);
		tv_item_title.setText(Html.fromHtml(item_title));

		cb_a = (CheckBox) rootView.findViewById(R.id.cb_select_item_a);
		cb_b = (CheckBox) rootView.findViewById(R.id.cb_select_item_b);
		cb_c = (CheckBox) rootView.findViewById(R.id.cb_select_item_c);
		cb_d = (CheckBox) rootView.findViewById(R.id.cb_select_item_d);

		cb_add_fav.setChecked(records.get(currentPosition).isFav());
		
		btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		btn_check_answer = (Button) rootView.findViewById(R.id.btn_check_answer);
		tv_correct_answer = ((TextView) rootView.findViewById(R.id.tv_correct_answer));

		tv_current_count.setText(currentPosition + 1 + "");

		// 恢复已勾选的答案
		if (records.get(currentPosition).getMyAnswer().size() > 0) {
			List<String> answer = records.get(currentPosition).getMyAnswer();
			for (int i = 0; i < answer.size(); i++) {
				if (answer.get(i).equals("A")) {
					cb_a.setChecked(true);
				} else if (answer.get(i).equals("B")) {
					cb_b.setChecked(true);
				} else if (answer.get(i).equals("C")) {
					cb_c.setChecked(true);
				} else {
					cb_d.setChecked(true);
				}
			}

		}

		cb_a.setText(tempList.get(currentPosition).getExam_choose1());
		cb_b.setText(tempList.get(currentPosition).getExam_choose2());
		cb_c.setText(tempList.get(currentPosition).getExam_choose3());
		cb_d.setText(tempList.get(currentPosition).getExam_choose4());

		cb_a.setOnCheckedChangeListener(this);
		cb_b.setOnCheckedChangeListener(this);
		cb_c.setOnCheckedChangeListener(this);
		cb_d.setOnCheckedChangeListener(this);

		btn_submit.setOnClickListener(this);
		btn_check_answer.setOnClickListener(this);
		
		getFontSize();
		
		return rootView;
	}
	
	private void getFontSize(){
		// 获取字体大小
		int size = config.getInt(AppConfig.APP_FONT_SIZE_KEY, 2);
		switch (size) {
		case 1:
			changeFontSize(AppConfig.FONT_SIZE_SMALL);
			break;
		case 2:
			changeFontSize(AppConfig.FONT_SIZE_MIDDLE);
			break;
		case 3:
			changeFontSize(AppConfig.FONT_SIZE_BIG);
			break;
		case 4:
			changeFontSize(AppConfig.FONT_SIZE_BUGE);
		default:
			break;
		}
	}
	
	private void changeFontSize(int size){
		tv_item_title.setTextSize(size);
		cb_a.setTextSize(size);
		cb_b.setTextSize(size);
		cb_c.setTextSize(size);
		cb_d.setTextSize(size);
		tv_correct_answer.setTextSize(size);
	}

	/**
	 * A correct answer removes the question from the error list. A finished wrong answer adds it
	 * once, tagged with this session's result_id. If nothing is ticked, the error table is left
	 * alone.
	 */
	private void submit() {
		// 判断答案正确
		if (records.get(currentPosition).isCorrect()) {
			// 如果答案正确
			// 删除错题中对应的问题
			examErrorModel.delete(records.get(currentPosition).getId(),
					exam_type, user_id);
		} else if (records.get(currentPosition).isDone()
				&& !records.get(currentPosition).isCorrect()) {
			// 判断答案是否已经在错题中存在，如果不存在，插入
			if (!examErrorModel.isExist(records.get(currentPosition).getId(),
					user_id)) {
				ExamErrorEntity errorEntity = new ExamErrorEntity();
				errorEntity.setExam_id(records.get(currentPosition).getId());
				errorEntity.setExam_type(exam_type);
				errorEntity.setResult_id(result_id);
				errorEntity.setTag_name(tempList.get(currentPosition).getTag_name());
				errorEntity.setUser_id(user_id);
				examErrorModel.insertData(errorEntity);
			}
		}
	}

	/**
	 * Joins the chosen letters with ";", e.g. [A, C] becomes "A;C". If a record for this session
	 * and question already exists, the answer and whether it is right are updated. Clearing all
	 * options deletes the record.
	 */
	private void resaveRecord() {
		// 如果done为true
		if (records.get(currentPosition).isDone()) {
			// 保存答案
			ExamAnswerEntity examAnswerEntity = new ExamAnswerEntity();
			List<String> answers = records.get(currentPosition).getMyAnswer();
			StringBuilder sbAnswer = new StringBuilder();
			// Separators go between letters only, so a single choice is stored as just its letter,
			// e.g. "B".
			for (int i = 0; i < answers.size(); i++) {
				if (i != answers.size() - 1) {
					sbAnswer.append(answers.get(i) + ";");
				} else {
					sbAnswer.append(answers.get(i));
				}
			}
			try {
				examAnswerEntity.setAnswer(sbAnswer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			examAnswerEntity.setExam_id(tempList.get(currentPosition)
					.getExam_catalog_id());
			examAnswerEntity.setResult_id(result_id);
			// 记录是否存在
			if (examRecordModel.isRecordExist(user_id, result_id,
					tempList.get(currentPosition).getExam_catalog_id())) {
				// 更新答案及是否答对
				examAnswerModel.updateAnswer(examAnswerEntity);
				examRecordModel.updateIsTrue(result_id, tempList.get(currentPosition)
						.getExam_catalog_id(), records.get(currentPosition).isCorrect());
			} else {
				// 插入记录
				ExamRecordEntity examRecordEntity = new ExamRecordEntity();
				examRecordEntity.setExam_id(tempList.get(currentPosition)
						.getExam_catalog_id());
				examRecordEntity.setExam_type(exam_type);
				examRecordEntity.setResult_id(result_id);
				examRecordEntity.setUser_id(user_id);
				examRecordEntity.setTag_name(tempList.get(currentPosition)
						.getTag_name());
				// 设置是否正确
				if (records.get(currentPosition).isCorrect()) {
					examRecordEntity.setIs_true(1);
				}
				// The time is stored as epoch milliseconds in string form.
				examRecordEntity.setTime(String.valueOf(System
						.currentTimeMillis()));
				// 保存数据答案
				examAnswerModel.insertData(examAnswerEntity);
				// 插入记录数据
				examRecordModel.insertData(examRecordEntity);
			}
		} else {
			// 删除记录
			examRecordModel.deleteRecord(result_id, tempList.get(currentPosition)
					.getExam_catalog_id());
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 单项选择时取消其他选项的勾选
		if (tempList.get(currentPosition).getExam_type().equals("1")
				&& isChecked) {
			uncheckOther(buttonView.getId());
		}
		switch (buttonView.getId()) {
		case R.id.cb_select_item_a:
			if (isChecked) {
				records.get(currentPosition).apppendAnswer("A");
			} else {
				records.get(currentPosition).removeAnswer("A");
			}
			break;
		case R.id.cb_select_item_b:
			if (isChecked) {
				records.get(currentPosition).apppendAnswer("B");
			} else {
				records.get(currentPosition).removeAnswer("B");
			}
			break;

		case R.id.cb_select_item_c:
			if (isChecked) {
				records.get(currentPosition).apppendAnswer("C");
			} else {
				records.get(currentPosition).removeAnswer("C");
			}
			break;
		case R.id.cb_select_item_d:
			if (isChecked) {
				records.get(currentPosition).apppendAnswer("D");
			} else {
				records.get(currentPosition).removeAnswer("D");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View getNextView() {
		// At the last question currentPosition stays put, and the same question is rebuilt as a
		// new page.
		if (currentPosition < tempList.size() - 1) {
			currentPosition++;
		}
		return createView();
	}

	@Override
	public View getPreviousView() {
		if (currentPosition > 0) {
			currentPosition--;
		}
		return createView();
	}

	@Override
	public int[] getCurrentPostion() {
		// Tells the flipper the zero-based index and the total, e.g. {0, 5} on the first of five
		// questions.
		return new int[] { currentPosition, allCount };
	}

	private void uncheckOther(int id) {
		switch (id) {
		case R.id.cb_select_item_a:
			cb_b.setChecked(false);
			cb_c.setChecked(false);
			cb_d.setChecked(false);
			break;
		case R.id.cb_select_item_b:
			cb_a.setChecked(false);
			cb_c.setChecked(false);
			cb_d.setChecked(false);
			break;
		case R.id.cb_select_item_c:
			cb_a.setChecked(false);
			cb_b.setChecked(false);
			cb_d.setChecked(false);
			break;
		case R.id.cb_select_item_d:
			cb_a.setChecked(false);
			cb_b.setChecked(false);
			cb_c.setChecked(false);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(
				sqlLiteDatabase);
	}
}
