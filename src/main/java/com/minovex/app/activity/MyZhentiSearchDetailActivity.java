/*
 * Shows one past-exam question from the exam ids passed in the intent, grades the user's checkbox
 * picks and stores the outcome in local SQLite tables. Items come from the cache under year plus
 * roll or, if that is empty, from one signed HTTP request per id; each parsed response is appended
 * to list. Once list holds as many items as examIds, setView builds tempList and records in
 * matching order and inflates the question view into the flipper. Checkbox changes edit the
 * ExamRecord at currentPosition, and submitting writes answer and record rows, then adds or
 * removes an error-book row, all tagged with result_id.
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
import com.minovex.app.entity.db.ExamRecordEntity;
import com.minovex.app.model.ExamAnswerModel;
import com.minovex.app.model.ExamErrorModel;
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
 * 历年真题查询详情界面
 */
public class MyZhentiSearchDetailActivity extends BaseActivity implements HttpRequestDelegate,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "MyZhentiFaultDetail";

	@InjectView(id = R.id.btn_back)
	private Button btn_back;

	@InjectView(id = R.id.vf_item_content)
	private MyViewFlipper vf_item_content;

	private AsyncHttpClient httpClient;

	/**
	 * Items in cache or response-arrival order; its size is compared with examIds to decide when
	 * every requested item has arrived.
	 */
	private List<ZhentiExamItem> list;

	private CacheUtil cacheUtil;

	/**
	 * One entry per matched item, index-aligned with tempList; holds the correct answer, score,
	 * type and the letters the user has checked.
	 */
	private List<ExamRecord> records;

	private List<String> examIds;

	/**
	 * Items from list whose catalog id appears in examIds, kept in list order; read at
	 * currentPosition together with records.
	 */
	private List<ZhentiExamItem> tempList;

	private TSQLiteDatabase sqlLiteDatabase;

	private ExamErrorModel examErrorModel;

	private ExamAnswerModel examAnswerModel;

	private ExamRecordModel examRecordModel;

	/**
	 * Random per activity instance and shared by every answer, record and error row written here,
	 * so a second submit of the same question finds its earlier row and updates it.
	 */
	private String result_id;

	/**
	 * Index of the displayed question into tempList and records.
	 */
	private int currentPosition = 0;

	private TAIConfig config = getTAApplication().getPreferenceConfig();

	/**
	 * Read from the intent; concatenated they form the cache key.
	 */
	private String year, roll;

	private CheckBox cb_a, cb_b, cb_c, cb_d;

	private Button btn_submit, btn_check_answer;

	private TextView tv_item_title, tv_correct_answer;

	/**
	 * Written into error and record rows as the exam category; fixed at 1 in this screen.
	 */
	private int exam_type = 1;

	/**
	 * Scopes every error-book and record query to the logged-in user.
	 */
	private String user_id = getTAApplication().getUserInfo().getUuid();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first because initData reads cacheUtil, year, roll and examIds that init
		// sets.
		init();
		initData();
	}

	private void init() {
		// Borrowed from the pool and handed back in onDestroy.
		sqlLiteDatabase = getTAApplication().getSQLiteDatabasePool().getSQLiteDatabase();
		examAnswerModel = new ExamAnswerModel(sqlLiteDatabase);
		examRecordModel = new ExamRecordModel(sqlLiteDatabase);
		examErrorModel = new ExamErrorModel(sqlLiteDatabase);
		cacheUtil = CacheUtil.get(this);  
		result_id = UUID.randomUUID().toString();
		httpClient = getTAApplication().getHttpClient();
		// The intent must carry extras with "year", "roll" and the string list "examIds".
		Bundle bundle = getIntent().getExtras();
		year = bundle.getString("year");
		roll = bundle.getString("roll");
		examIds = bundle.getStringArrayList("examIds");
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
	}

	private void initData() {
		// Cache key is year followed by roll, e.g. "2015" and "1" give "20151".
		list = (List<ZhentiExamItem>) cacheUtil.getAsObject(year + roll);
		if (list == null) {
			list = new ArrayList<ZhentiExamItem>();
			// All requests go out at once; responses return through reciveHttpRespondInfo in
			// whatever order they finish.
			for (int i = 0; i < examIds.size(); i++) {
				SimplePrompt.getIntance().showLoadingMessage(this, "正在加载，请稍后", true);
				initRequest(examIds.get(i));
			}
		} else {
			setView();
		}
	}

	private void initRequest(String exam_id) {
		// Builds a signed request for one id; delegate and type route the reply back to the
		// REQUEST_ZHENTI_BY_ID case.
		BaseRequest request = new BaseRequest();
		request.requestURL = AppConfig.ZHENTIMOKAODETAIBYONE;
		request.delegate = this;
		request.type = RequestType.REQUEST_ZHENTI_BY_ID;
		RequestParams params = new RequestParams();
		params.put("id", exam_id);
		request.params = HttpRequestSignUtil.signRequest(params);
		HttpClientUtil.getIntance().request(request, httpClient);
	}

	/**
	 * Outer loop over list keeps list order, inner loop tests membership in examIds. Example: list
	 * [X id "a", Y id "b"] with examIds ["b","a"] gives tempList [X, Y]. A duplicated id in
	 * examIds adds the matching item and record twice.
	 */
	private void resolveRecord() {
		records = new ArrayList<ExamRecord>();
		tempList = new ArrayList<ZhentiExamItem>();
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < examIds.size(); j++) {
				if (examIds.get(j).equals(list.get(i).getExam_catalog_id())) {
					tempList.add(list.get(i));
					ExamRecord record = new ExamRecord();
					record.setCorrectAnswer(list.get(i).getExam_answer());
					record.setId(list.get(i).getExam_catalog_id());
					record.setScore(list.get(i).getType_score());
					record.setType(list.get(i).getExam_type());
					records.add(record);
				}
			}
		}
	}

	@Override
	public void reciveHttpRespondInfo(BaseResponse res) {
		// A failed request shows an error and appends nothing, so list cannot reach examIds size
		// and no question view is built.
		if (res.resultCode != AppConfig.NETSUCCESSCODE) {
			TLogger.e(TAG, "网络连接失败");
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
		} else {
			String json = res.resultMessage;
			switch (res.type) {
			case REQUEST_ZHENTI_BY_ID:
				try {
					initData(json);
				} catch (JSONException e) {
					TLogger.e(TAG, "解析数据失败");
					SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Parses only the first element of "content" into an item; any missing key makes getString
	 * throw JSONException, which the caller reports as a network error.
	 */
	private void initData(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		int errorCode = object.getInt("errorCode");
		// A nonzero errorCode also leaves list unchanged.
		if (errorCode != 0) {
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
			TLogger.e(TAG, "网络请求失败，错误码不是0");
		} else {
			JSONObject content = object.getJSONArray("content").getJSONObject(0);
			ZhentiExamItem zhenti = new ZhentiExamItem();
			zhenti.setId(content.getString("id"));
			zhenti.setExam_catalog_id(content.getString("exam_catalog_id"));
			zhenti.setExam_type(content.getString("exam_type"));
			zhenti.setExam_title(content.getString("exam_title").trim());
			zhenti.setExam_choose1(content.getString("exam_choose1").trim());
			zhenti.setExam_choose2(content.getString("exam_choose2").trim());
			zhenti.setExam_choose3(content.getString("exam_choose3").trim());
			zhenti.setExam_choose4(content.getString("exam_choose4").trim());
			zhenti.setExam_answer(TStringUtils.delSpace(content.getString("exam_answer")));
			zhenti.setTag_name(content.getString("tag_name"));
			zhenti.setExam_year(content.getString("exam_year"));
			zhenti.setExam_roll(content.getString("exam_roll"));
			list.add(zhenti);
			// The view is built exactly when the last expected item arrives; equality rather than
			// greater-than means later extra responses do not rebuild it.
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
			// The answer and record rows are saved before the error book is updated, and the
			// message reads the record state afterwards.
			resaveRecord();
			submit();
			if (records.get(currentPosition).isDone()) {
				if (records.get(currentPosition).isCorrect()) {
					SimplePrompt.getIntance().showSuccessMessage(this, "恭喜您，答对了！");
				} else {
					SimplePrompt.getIntance().showErrorMessage(this, "很遗憾，您答错了！");
				}
			} else {
				// No letter checked: the record row was deleted by resaveRecord and nothing was
				// added to the error book.
				SimplePrompt.getIntance().showErrorMessage(this, "请先勾选答案！");
			}
			break;
		case R.id.btn_check_answer:
			showAnswer();
			break;

		default:
			break;
		}
	}

	private void showAnswer() {
		// The colour is the zhentimokao colour only when the question is answered and correct;
		// unanswered or wrong both use the fenleijiexi colour.
		tv_correct_answer.setText("正确答案是：" + tempList.get(currentPosition).getExam_answer());
		if (records.get(currentPosition).isDone()) {
			if (records.get(currentPosition).isCorrect()) {
				tv_correct_answer.setTextColor(getResources()
						.getColor(R.color.color_desktop_zhentimokao));
			} else {
				tv_correct_answer.setTextColor(getResources().getColor(
						R.color.color_desktop_fenleijiexi));
			}
		} else {
			tv_correct_answer.setTextColor(getResources().getColor(
					R.color.color_desktop_fenleijiexi));
		}
	}

	private void setView() {
		// resolveRecord must run before createView, since createView reads tempList and records at
		// currentPosition.
		SimplePrompt.getIntance().dismiss();
		resolveRecord();
		vf_item_content.addView(createView());
	}

	private View createView() {
		MyScrollView resultView = (MyScrollView) LayoutInflater.from(this).inflate(
				R.layout.view_zhenti_related_item_content, null);
		// Label is year, "年•卷", roll as an int, "•第", the int of characters 7–8 of the catalog id,
		// then "题"; the catalog id needs at least nine characters.
		String position = tempList.get(currentPosition).getExam_year() + "年•卷"
				+ TStringUtils.toInt(tempList.get(currentPosition).getExam_roll()) + "•第"
				+ TStringUtils.toInt(tempList.get(currentPosition).getExam_catalog_id().substring(7, 9)) + "题";
		String suffix = "";
		// Type "1" is single choice, "2" multiple choice, any other value indeterminate choice.
		if (tempList.get(currentPosition).getExam_type().equals("1")) {
			suffix = "<font color=\"#393cc5\">(单项选择)</font>";
		} else if (tempList.get(currentPosition).getExam_type().equals("2")) {
			suffix = "<font color=\"#393cc5\">(多项选择)</font>";
		} else {
			suffix = "<font color=\"#393cc5\">(不定项选择)</font>";
		}
		// substring(2) drops the first two characters of the stored title before the position
		// label is prefixed.
		String title = "(" + position + ") " + tempList.get(currentPosition).getExam_title().substring(2) + suffix;
		tv_item_title = (TextView) resultView.findViewById(R.id.tv_item_title);
		tv_item_title.setText(Html.fromHtml(title));

		cb_a = (CheckBox) resultView.findViewById(R.id.cb_select_item_a);
		cb_b = (CheckBox) resultView.findViewById(R.id.cb_select_item_b);
		cb_c = (CheckBox) resultView.findViewById(R.id.cb_select_item_c);
		cb_d = (CheckBox) resultView.findViewById(R.id.cb_select_item_d);

		btn_submit = (Button) resultView.findViewById(R.id.btn_submit);
		btn_check_answer = (Button) resultView.findViewById(R.id.btn_check_answer);
		tv_correct_answer = (TextView) resultView.findViewById(R.id.tv_correct_answer);

		// Earlier picks are restored before listeners are attached, so these setChecked calls do
		// not reach onCheckedChanged and append the letters a second time. Any letter other than
		// A, B or C checks D.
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

		// Runs after the views are bound because changeFontSize sets sizes on these fields.
		getFontSize();

		return resultView;
	}

	private void getFontSize() {
		// Missing setting defaults to 2 (middle size); a stored value outside 1–4 leaves the
		// layout's sizes unchanged.
		int fontType = config.getInt(AppConfig.APP_FONT_SIZE_KEY, 2);
		switch (fontType) {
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
			break;
		default:
			break;
		}
	}

	private void changeFontSize(int fontSize) {
		tv_item_title.setTextSize(fontSize);
		cb_a.setTextSize(fontSize);
		cb_b.setTextSize(fontSize);
		cb_c.setTextSize(fontSize);
		cb_d.setTextSize(fontSize);
		tv_correct_answer.setTextSize(fontSize);
	}

	private void submit() {
		// 答题记录计入错题库或者从错题库删除
		if (records.get(currentPosition).isCorrect()) {
			examErrorModel.delete(records.get(currentPosition).getId(), exam_type, user_id);
		} else {
			if (records.get(currentPosition).isDone() && !records.get(currentPosition).isCorrect()) {
				if (!examErrorModel.isExist(records.get(currentPosition).getId(), user_id)) {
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
	}

	private void resaveRecord() {
		// 保存答题记录
		if (records.get(currentPosition).isDone()) {
			ExamAnswerEntity examAnswerEntity = new ExamAnswerEntity();
			List<String> answers = records.get(currentPosition).getMyAnswer();
			StringBuilder sbAnswer = new StringBuilder();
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
			examAnswerEntity.setExam_id(tempList.get(currentPosition).getExam_catalog_id());
			examAnswerEntity.setResult_id(result_id);
			// For an existing record the answer row and is_true are updated; time keeps its first
			// value.
			if (examRecordModel.isRecordExist(user_id, result_id,
					tempList.get(currentPosition).getExam_catalog_id())) {
				examAnswerModel.updateAnswer(examAnswerEntity);
				examRecordModel.updateIsTrue(result_id, tempList.get(currentPosition).getExam_catalog_id(),
						records.get(currentPosition).isCorrect());
			} else {
				ExamRecordEntity examRecordEntity = new ExamRecordEntity();
				examRecordEntity.setExam_id(tempList.get(currentPosition).getExam_catalog_id());
				examRecordEntity.setExam_type(exam_type);
				examRecordEntity.setResult_id(result_id);
				examRecordEntity.setUser_id(user_id);
				examRecordEntity.setTag_name(tempList.get(currentPosition).getTag_name());
				// is_true is set to 1 only for a correct answer; otherwise the entity keeps its
				// default.
				if (records.get(currentPosition).isCorrect()) {
					examRecordEntity.setIs_true(1);
				}
				examRecordEntity.setTime(String.valueOf(System.currentTimeMillis()));
				examAnswerModel.insertData(examAnswerEntity);
				examRecordModel.insertData(examRecordEntity);
			}
		} else {
			// Unchecking everything and submitting deletes the record row for this question in
			// this session.
			examRecordModel.deleteRecord(result_id, tempList.get(currentPosition).getExam_catalog_id());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (tempList.get(currentPosition).getExam_type().equals("1")) {
			if (isChecked) {
				uncheckOther(buttonView.getId());
			}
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

	/**
	 * Clears the three boxes other than id; each clear re-enters onCheckedChanged with isChecked
	 * false.
	 */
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
		// Returns the database handle borrowed in init to the application pool.
		getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(sqlLiteDatabase);
	}

}
