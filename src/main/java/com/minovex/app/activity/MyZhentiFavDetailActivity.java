/*
 * Shows a user's favourite past-exam questions one at a time in a flipper, lets the user pick
 * options, check the answer and submit, and writes favourite, answer, record and error rows
 * through the SQLite models. Questions are read from the cache under year plus roll; if that entry
 * is missing, one signed HTTP request is sent per exam id and parsed items are collected until the
 * list holds one per id. resolveRecord then pairs each matching question with an ExamRecord in two
 * parallel lists indexed by currentPosition. Flipping moves currentPosition and rebuilds the
 * question view, rebinding the widget fields so the handlers act on the question most recently
 * built.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.minovex.app.widget.viewflipper.MyViewFlipper.OnViewFlipperListener;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZhentiFavDetailActivity extends BaseActivity implements
		HttpRequestDelegate, OnClickListener, OnCheckedChangeListener,
		OnViewFlipperListener {

	private static final String TAG = "MyZhentiFaultDetail";

	private AsyncHttpClient httpClient;
	/**
	 * Read when the activity object is constructed, before onCreate runs; it supplies the
	 * font-size preference used by getFontSize.
	 */
	private TAIConfig config = getTAApplication().getPreferenceConfig();
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.tv_all_count)
	private TextView tv_all_count;
	@InjectView(id = R.id.tv_current_count)
	private TextView tv_current_count;
	@InjectView(id = R.id.cb_add_fav)
	private CheckBox cb_add_fav;
	@InjectView(id = R.id.btn_fling_to_next)
	private Button btn_fling_to_next;
	@InjectView(id = R.id.btn_fling_to_pre)
	private Button btn_fling_to_pre;
	@InjectView(id = R.id.vf_item_content)
	private MyViewFlipper vf_item_content;

	/**
	 * Shared index into both tempList and records; it must be moved before createView is called,
	 * because createView and every handler read it.
	 */
	private int currentPosition = 0;
	/**
	 * Set to records.size() in setView and reported with currentPosition through
	 * getCurrentPostion.
	 */
	private int allCount = 0;

	/**
	 * Every question loaded, from the cache or in the order HTTP responses were parsed, which need
	 * not be the order of examIds.
	 */
	private List<ZhentiExamItem> list;
	/**
	 * Questions from list whose exam_catalog_id appears in examIds, kept parallel to records so
	 * one index addresses both.
	 */
	private List<ZhentiExamItem> tempList;
	/**
	 * Per-question answer state (chosen letters, correct answer, favourite flag) for this visit,
	 * one entry per tempList entry.
	 */
	private List<ExamRecord> records;
	private List<String> examIds;

	private TSQLiteDatabase sqlLiteDatabase;
	private ExamAnswerModel examAnswerModel;
	private ExamRecordModel examRecordModel;
	private ExamFavModel examFavModel;
	private ExamErrorModel examErrorModel;
	/**
	 * Random per activity instance, so all answer, record and error rows written during one visit
	 * share the same result id.
	 */
	private String result_id;
	/**
	 * Every favourite, error and record row written from this screen uses type 1.
	 */
	private int exam_type = 1;

	/**
	 * These widgets belong to the view built most recently by createView and are reassigned on
	 * each flip.
	 */
	private Button btn_check_answer;
	private Button btn_submit;
	private CheckBox cb_a;
	private CheckBox cb_b;
	private CheckBox cb_c;
	private CheckBox cb_d;
	private TextView tv_correct_answer;
	private String year;
	private String roll;
	private TextView tv_item_title;
	private CacheUtil cacheUtil;

	/**
	 * Like config, read at construction; it keys every favourite, error and record query.
	 */
	private String user_id = getTAApplication().getUserInfo().getUuid();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first, because initData needs cacheUtil, examIds, year and roll that init
		// sets.
		init();
		initData();
	}

	/**
	 * Borrows a database from the pool (returned in onDestroy), builds the four models on it and
	 * reads year, roll and examIds from the intent extras.
	 */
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

	/**
	 * Wires the flipper, the navigation buttons and the favourite box; the option boxes and the
	 * submit and check buttons are wired per view in createView.
	 */
	@Override
	protected void registerListener() {
		vf_item_content.setOnViewFlipperListener(this);
		btn_back.setOnClickListener(this);
		btn_fling_to_next.setOnClickListener(this);
		btn_fling_to_pre.setOnClickListener(this);
		cb_add_fav.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ExamFavouriteEntity examFavouriteEntity = new ExamFavouriteEntity();
					// Favourite changes apply to the question at currentPosition.
					examFavouriteEntity.setExam_id(records.get(currentPosition)
							.getId());
					examFavouriteEntity.setExam_type(exam_type);
					examFavouriteEntity.setUser_id(user_id);
					examFavouriteEntity
							.setTag_name(tempList.get(currentPosition).getTag_name());
					// Insert only when no favourite row exists for this user and question, so
					// checking the box again does not duplicate it.
					if (!examFavModel.isExist(user_id,
							examFavouriteEntity.getExam_id())) {
						examFavModel.insert(examFavouriteEntity);
					}
					records.get(currentPosition).setFav(true);
				} else {
					// Unchecking removes the row and clears the flag, so createView shows the box
					// unchecked when this question is revisited.
					examFavModel.delete(records.get(currentPosition).getId(),
							exam_type, user_id);
					records.get(currentPosition).setFav(false);
				}
			}
		});
	}

	/**
	 * A cache hit builds the view at once; a miss starts an empty list that the HTTP callbacks
	 * fill.
	 */
	private void initData() {
		list = (List<ZhentiExamItem>) cacheUtil.getAsObject(year + roll);
		if (list == null) {
			list = new ArrayList<ZhentiExamItem>();
			initRequest();
		} else {
			setView();
		}
	}

	/**
	 * Shows a loading prompt and sends one request per id; setView dismisses the prompt once the
	 * list holds one item per id.
	 */
	private void initRequest() {
		SimplePrompt.getIntance()
				.showLoadingMessage(this, "正在加载，请稍后", true);
		for (int i = 0; i < examIds.size(); i++) {
			BaseRequest request = new BaseRequest();
			request.requestURL = AppConfig.ZHENTIMOKAODETAIBYONE;
			request.delegate = this;
			request.type = RequestType.REQUEST_ZHENTI_BY_ID;
			RequestParams params = new RequestParams();
			params.put("id", examIds.get(i));
			request.params = HttpRequestSignUtil.signRequest(params);
			HttpClientUtil.getIntance().request(request, httpClient);
		}
	}

	/**
	 * For each question, every examIds entry equal to its exam_catalog_id adds the question and a
	 * new record, so a repeated id gives repeated entries and an unmatched question is skipped.
	 * Records start as favourites because this screen lists favourites.
	 */
	private void resolveRecord() {
		records = new ArrayList<ExamRecord>();
		tempList = new ArrayList<ZhentiExamItem>();
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < examIds.size(); j++) {
				if (examIds.get(j).equals(list.get(i).getExam_catalog_id())) {
					tempList.add(list.get(i));
					ExamRecord record = new ExamRecord();
					// Catalog id becomes the record id, and the favourite, error and answer rows
					// are keyed by it.
					record.setCorrectAnswer(list.get(i).getExam_answer());
					record.setId(list.get(i).getExam_catalog_id());
					record.setScore(list.get(i).getType_score());
					record.setType(list.get(i).getExam_type());
					record.setFav(true);
					records.add(record);
				}
			}
		}
	}

	/**
	 * Any non-success result code only shows an error, and so does a JSON parse failure, so
	 * neither adds an item to list.
	 */
	@Override
	public void reciveHttpRespondInfo(BaseResponse res) {
		if (res.resultCode != AppConfig.NETSUCCESSCODE) {
			TLogger.e(TAG, "网络连接失败");
			SimplePrompt.getIntance().showErrorMessage(this,
					AppConfig.NETERRORMSG);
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
	 * Parses one question response: a non-zero errorCode shows an error and adds nothing,
	 * otherwise the first element of content is copied into a new item.
	 */
	private void initData(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		int errorCode = object.getInt("errorCode");
		if (errorCode != 0) {
			SimplePrompt.getIntance().showErrorMessage(this,
					AppConfig.NETERRORMSG);
			TLogger.e(TAG, "网络请求失败，错误码不是0");
		} else {
			JSONArray array = object.getJSONArray("content");
			JSONObject content = array.getJSONObject(0);
			ZhentiExamItem item = new ZhentiExamItem();
			item.setId(content.getString("id"));
			item.setExam_catalog_id(content.getString("exam_catalog_id"));
			item.setExam_type(content.getString("exam_type"));
			item.setExam_title(content.getString("exam_title").trim());
			item.setExam_choose1(content.getString("exam_choose1").trim());
			item.setExam_choose2(content.getString("exam_choose2").trim());
			item.setExam_choose3(content.getString("exam_choose3").trim());
			item.setExam_choose4(content.getString("exam_choose4").trim());
			// The answer has its spaces removed while title and choices are trimmed, so the stored
			// correct answer is compact text.
			item.setExam_answer(TStringUtils.delSpace(content.getString("exam_answer")));
			item.setTag_name(content.getString("tag_name"));
			item.setExam_year(content.getString("exam_year"));
			item.setExam_roll(content.getString("exam_roll"));
			list.add(item);
			// Every successful response adds one item, so the view is built after the last of
			// them; with three ids, the third parsed item triggers setView.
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
		// The answer is saved before submit and the prompt, and all three read the record's done
		// and correct flags.
		case R.id.btn_submit:
			resaveRecord();
			submit();
			if (records.get(currentPosition).isDone()) {
				if (records.get(currentPosition).isCorrect()) {
					SimplePrompt.getIntance().showSuccessMessage(this, "恭喜您，答对了！");
				} else {
					SimplePrompt.getIntance().showErrorMessage(this, "很遗憾，您答错了！");
				}
			} else {
				SimplePrompt.getIntance().showErrorMessage(this, "请先勾选答案！");
			}
			break;
		case R.id.btn_fling_to_pre:
			vf_item_content.flingToPrevious();
			break;
		case R.id.btn_fling_to_next:
			vf_item_content.flingToNext();
			break;
		case R.id.btn_check_answer:
			showAnswer();
			break;
		default:
			break;
		}
	}

	/**
	 * Green-or-red style: the correct-answer text uses the zhentimokao colour only when the record
	 * is done and correct, and the fenleijiexi colour otherwise, including when nothing is chosen.
	 */
	private void showAnswer() {
		tv_correct_answer.setText("正确答案是：" + tempList.get(currentPosition).getExam_answer());
		if (records.get(currentPosition).isDone()) {
			if (records.get(currentPosition).isCorrect()) {
				tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_zhentimokao));
			} else {
				tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_fenleijiexi));
			}
		} else {
			tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_fenleijiexi));
		}
	}

	/**
	 * Builds records from list before counting, so allCount is the number of matched questions,
	 * not of ids or cached items.
	 */
	private void setView() {
		resolveRecord();
		allCount = records.size();
		tv_all_count.setText("/" + (allCount));
		vf_item_content.addView(createView());
		SimplePrompt.getIntance().dismiss();
	}

	/**
	 * Inflates a fresh question view for currentPosition, restores the record's chosen options and
	 * favourite flag, then attaches listeners and applies the font size.
	 */
	private View createView() {
		MyScrollView resultView = (MyScrollView) LayoutInflater.from(this)
				.inflate(R.layout.view_zhenti_related_item_content, null);
		// The question number is the two characters at index 7 and 8 of exam_catalog_id passed to
		// TStringUtils.toInt, so that id must be at least nine characters long.
		String title = "("
				+ tempList.get(currentPosition).getExam_year()
				+ "年•卷"
				+ TStringUtils.toInt(tempList.get(currentPosition)
						.getExam_roll())
				+ "•第"
				+ TStringUtils.toInt(tempList.get(currentPosition)
						.getExam_catalog_id().substring(7, 9)) + "题" + ") ";
		String type;
		// Type "1" is single choice and "2" multiple choice; any other value is shown as
		// indefinite choice, and the HTML font tag colours the label once Html.fromHtml renders
		// it.
		if (tempList.get(currentPosition).getExam_type().equals("1")) {
			type = "<font color=\"#393cc5\">(单项选择)</font>";
		} else if (tempList.get(currentPosition).getExam_type().equals("2")) {
			type = "<font color=\"#393cc5\">(多项选择)</font>";
		} else {
			type = "<font color=\"#393cc5\">(不定项选择)</font>";
		}
		// substring(2) drops the first two characters of the stored title, so titles shorter than
		// two characters would throw.
		String source_title = (title
				+ tempList.get(currentPosition).getExam_title().substring(2) + type);
		// setChecked fires the favourite listener when the state changes, so it writes the
		// matching row for the new currentPosition.
		cb_add_fav.setChecked(records.get(currentPosition).isFav());
		tv_item_title = (TextView) resultView.findViewById(R.id.tv_item_title);
		tv_item_title.setText(Html.fromHtml(source_title));
		cb_a = (CheckBox) resultView.findViewById(R.id.cb_select_item_a);
		cb_b = (CheckBox) resultView.findViewById(R.id.cb_select_item_b);
		cb_c = (CheckBox) resultView.findViewById(R.id.cb_select_item_c);
		cb_d = (CheckBox) resultView.findViewById(R.id.cb_select_item_d);
		btn_submit = (Button) resultView.findViewById(R.id.btn_submit);
		btn_check_answer = (Button) resultView.findViewById(R.id.btn_check_answer);
		tv_correct_answer = (TextView) resultView.findViewById(R.id.tv_correct_answer);
		tv_current_count.setText(currentPosition + 1 + "");
		// Restoring happens before the option listeners are attached, so re-checking the saved
		// letters does not append them to the answer again.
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
					// Any saved letter other than A, B or C checks option D.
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
		// Must follow the findViewById calls, because changeFontSize sizes the widgets of this new
		// view.
		getFontSize();
		return resultView;
	}

	/**
	 * Preference values 1 to 4 map to small, middle, big and the largest size, defaulting to 2;
	 * any other value leaves the layout's sizes unchanged.
	 */
	private void getFontSize() {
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

	/**
	 * A correct answer removes any error row; a done but wrong answer adds one unless it already
	 * exists; with nothing chosen nothing is written.
	 */
	private void submit() {
		if (records.get(currentPosition).isCorrect()) {
			examErrorModel.delete(records.get(currentPosition).getId(),
					exam_type, user_id);
		} else {
			if (records.get(currentPosition).isDone()) {
				if (!records.get(currentPosition).isCorrect()) {
					if (!examErrorModel
							.isExist(records.get(currentPosition).getId(),
									user_id)) {
						ExamErrorEntity errorEntity = new ExamErrorEntity();
						errorEntity.setExam_id(records.get(currentPosition)
								.getId());
						errorEntity.setExam_type(exam_type);
						errorEntity.setResult_id(result_id);
						errorEntity.setTag_name(tempList.get(currentPosition)
								.getTag_name());
						errorEntity.setUser_id(user_id);
						examErrorModel.insertData(errorEntity);
					}
				}
			}
		}
	}

	/**
	 * With options chosen, the letters are joined with semicolons, so [A, C] becomes "A;C". With
	 * none chosen, only this visit's record row for the question is deleted.
	 */
	private void resaveRecord() {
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
			examAnswerEntity.setExam_id(tempList.get(currentPosition)
					.getExam_catalog_id());
			examAnswerEntity.setResult_id(result_id);
			// A record existing for this user, visit and question means the answer row and
			// is_true are updated; otherwise both answer and record rows are inserted.
			if (examRecordModel.isRecordExist(user_id, result_id,
					tempList.get(currentPosition).getExam_catalog_id())) {
				examAnswerModel.updateAnswer(examAnswerEntity);
				examRecordModel.updateIsTrue(result_id, tempList.get(currentPosition)
						.getExam_catalog_id(), records.get(currentPosition).isCorrect());
			} else {
				ExamRecordEntity examRecordEntity = new ExamRecordEntity();
				examRecordEntity.setExam_id(tempList.get(currentPosition)
						.getExam_catalog_id());
				examRecordEntity.setExam_type(exam_type);
				examRecordEntity.setResult_id(result_id);
				examRecordEntity.setUser_id(user_id);
				examRecordEntity.setTag_name(tempList.get(currentPosition)
						.getTag_name());
				// is_true is set only for a correct answer; otherwise the entity's default is
				// kept.
				if (records.get(currentPosition).isCorrect()) {
					examRecordEntity.setIs_true(1);
				}
				examRecordEntity.setTime(String.valueOf(System
						.currentTimeMillis()));
				examAnswerModel.insertData(examAnswerEntity);
				examRecordModel.insertData(examRecordEntity);
			}
		} else {
			examRecordModel.deleteRecord(result_id,
					tempList.get(currentPosition).getExam_catalog_id());
		}
	}

	/**
	 * For single-choice questions, checking one option first unchecks the others, and each of
	 * those setChecked(false) calls re-enters here and removes that letter. With A chosen,
	 * checking C removes "A" and then appends "C", leaving [C].
	 */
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
	 * At the last question currentPosition stays put and the same question is rebuilt rather than
	 * wrapping around.
	 */
	@Override
	public View getNextView() {
		if (currentPosition < (tempList.size() - 1)) {
			currentPosition++;
		}
		return createView();
	}

	/**
	 * At the first question currentPosition stays at 0 and that question is rebuilt.
	 */
	@Override
	public View getPreviousView() {
		if (currentPosition > 0) {
			currentPosition--;
		}
		return createView();
	}

	/**
	 * Gives the flipper a zero-based position and the total count.
	 */
	@Override
	public int[] getCurrentPostion() {
		return new int[] { currentPosition, allCount };
	}

	/**
	 * Clears the three boxes other than the one with this id; the cleared boxes' listeners then
	 * drop their letters from the current record.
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
		// 释放数据库资源
		getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(
				sqlLiteDatabase);
	}
	
}
