/*
 * Shows one category's questions fetched from the server, one page per question in a swipe
 * container, and lets the user pick options, submit them for checking, reveal the correct answer
 * and mark favourites. onCreate reads the extras and opens the database models, then posts a
 * signed request whose decrypted JSON fills two parallel lists: questions in list and per-question
 * answer state in records. setView builds the first page, and later pages are rebuilt by
 * createView whenever the flipper asks for the next or previous view. currentPosition is the
 * shared index into both lists, and every answer, record and error row written during one visit
 * carries the same result_id.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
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
import com.minovex.app.widget.ExpandCollapseAnimation;
import com.minovex.app.widget.MyScrollView;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.app.widget.viewflipper.MyViewFlipper;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.config.TAIConfig;
import com.minovex.util.db.TSQLiteDatabase;
import com.minovex.util.extend.app.DESUtils;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类解析题目详情
 * 
 */
public class FenleiResolveDetailActivity extends BaseActivity implements
		MyViewFlipper.OnViewFlipperListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Tag passed to TLogger for every error this screen logs.
	 */
	private static final String TAG = "FenleiJiexiDentail";

	/**
	 * Fields marked with InjectView hold the screen-level views that stay the same across
	 * questions, unlike the per-page views below.
	 */
	@InjectView(id = R.id.btn_back)
	private Button btn_back;// 返回
	@InjectView(id = R.id.tv_title)
	private TextView tv_title;// 分类解析各项标题
	@InjectView(id = R.id.vf_item_content)
	private MyViewFlipper vf_item_content;// 考试内容滑动容器
	@InjectView(id = R.id.btn_fling_to_pre)
	private Button btn_fling_to_pre;// 上一题
	@InjectView(id = R.id.btn_fling_to_next)
	private Button btn_fling_to_next;// 下一题
	@InjectView(id = R.id.cb_add_fav)
	private CheckBox cb_add_fav;// 加收藏
	@InjectView(id = R.id.cb_menu_open_close)
	private CheckBox cb_menu_open_close;// 底部菜单开关
	@InjectView(id = R.id.view_menu_bar)
	private ViewGroup view_menu_bar;// 底部菜单栏
	@InjectView(id = R.id.tv_current_count)
	private TextView tv_current_count;
	@InjectView(id = R.id.tv_all_count)
	private TextView tv_all_count;
	
	/**
	 * Each call to createView inflates a new page and reassigns these fields, so they always point
	 * at the views of the current question.
	 */
	private Button btn_check_answer;// 查看正确答案
	private TextView tv_correct_answer;// 正确答案
	private TextView tv_item_title;// 题目标题
	private CheckBox cb_a, cb_b, cb_c, cb_d;// 选项
	private TextView tv_point;// 知识点
	private TextView tv_analysis;// 题目解析
	private CheckBox btn_point_open, btn_analysis_open;// 开关
	private Button btn_submit;// 提交

	private String id;// 分类解析各项Id
	private String title;// 分类解析各项Title
	/**
	 * Zero-based index used for both list and records; initData fills them in the same order, so
	 * one index reaches a question and its answer state.
	 */
	private int currentPosition = 0;
	/**
	 * Number of questions returned; shown as the "/N" total and handed to the flipper through
	 * getCurrentPostion.
	 */
	private int allCount = 0;
	/**
	 * A random UUID made once per opening of this screen; the answer, record and error rows
	 * written during the visit all carry it.
	 */
	private String result_id;
	private List<ZhentiExamItem> list;
	private List<ExamRecord> records;
	private AsyncHttpClient httpClient;
	private TSQLiteDatabase sqlLiteDatabase;
	private String uuid = getTAApplication().getUserInfo().getUuid();
	private ExamAnswerModel examAnswerModel;
	private ExamRecordModel examRecordModel;
	private ExamFavModel examFavModel;
	private ExamErrorModel examErrorModel;
	private TAIConfig config = getTAApplication().getPreferenceConfig();
	/**
	 * Type 2 is stored on every favourite, error and record row written here, and setFavToRecords
	 * reads only favourites of this type.
	 */
	private static final int EXAM_TYPE_FENLEI = 2;
	private int exam_type = EXAM_TYPE_FENLEI;
	/**
	 * Duration in milliseconds for expanding or collapsing the knowledge point and analysis text.
	 */
	private int animationDuration = 400; // 动画展开速度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initRequest, because it sets the category id and httpClient
		// that the request uses.
		super.onCreate(savedInstanceState);
		initViews();
		initRequest();
		initMenu();
	}

	@Override
	public void initMenu() {
		super.initMenu();
		// Checking the toggle opens the popup below the bottom bar; the dismiss listener unchecks
		// it again so the next tap reopens the popup.
		cb_menu_open_close
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							popupWindow.showAsDropDown(view_menu_bar);
							popupWindow.update();
						}
					}
				});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				cb_menu_open_close.setChecked(false);
			}
		});
	}

	private void initViews() {
		Bundle bundle = getIntent().getExtras();
		// The caller must supply "id", the category whose questions are loaded, and "title", shown
		// in the header.
		id = bundle.getString("id");
		title = bundle.getString("title");
		result_id = UUID.randomUUID().toString();
		tv_title.setText(title);
		// 数据库链接
		httpClient = getTAApplication().getHttpClient();
		sqlLiteDatabase = getTAApplication().getSQLiteDatabasePool()
				.getSQLiteDatabase();
		examAnswerModel = new ExamAnswerModel(sqlLiteDatabase);
		examRecordModel = new ExamRecordModel(sqlLiteDatabase);
		examFavModel = new ExamFavModel(sqlLiteDatabase);
		examErrorModel = new ExamErrorModel(sqlLiteDatabase);
		// Favourite and navigation controls stay unclickable until setView runs, because their
		// handlers index into list and records, which are null until data arrives.
		cb_add_fav.setClickable(false);
		btn_fling_to_next.setClickable(false);
		btn_fling_to_pre.setClickable(false);
	}

	private void initRequest() {
		// The body carries only the category id and goes through HttpRequestSignUtil.signRequest
		// before posting.
		RequestParams params = new RequestParams();
		params.put("id", id);
		httpClient.post(AppConfig.FENLEIJIEXICONTENTURL, HttpRequestSignUtil
				.signRequest(params), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonString = TStringUtils
						.byteToString(responseBody);
				// If decryption throws, jsonString keeps the undecrypted text and is passed to
				// initData as is.
				try {
					jsonString = DESUtils.decryptDES(jsonString,
							AppConfig.DES_KEY);
				} catch (Exception e) {
					e.printStackTrace();
					TLogger.e(TAG, "解密失败");
				}
				// Only JSONException is caught here; a parse failure shows the generic network
				// error prompt and the controls stay disabled.
				try {
					initData(jsonString);
				} catch (JSONException e) {
					TLogger.e(TAG, "解析数据失败");
					SimplePrompt.getIntance().showErrorMessage(
							FenleiResolveDetailActivity.this,
							AppConfig.NETERRORMSG);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Network failures are only logged, so the screen keeps its disabled controls and
				// empty flipper.
				TLogger.e(TAG, "网络连接失败");
			}
		});
	}

	private void initData(String jsonString) throws JSONException {
		// Expects an object with errorCode and a content array; a nonzero errorCode shows the
		// error prompt, and a missing key in any element throws JSONException and aborts the whole
		// load.
		JSONObject root = new JSONObject(jsonString);
		int errorCode = root.getInt("errorCode");
		if (errorCode == 0) {
			JSONArray results = root.getJSONArray("content");
			allCount = results.length();
			records = new ArrayList<ExamRecord>();
			list = new ArrayList<ZhentiExamItem>();
			for (int index = 0; index < results.length(); index++) {
				ZhentiExamItem item = new ZhentiExamItem();
				JSONObject object = results.getJSONObject(index);
				item.setId(object.getString("id"));
				// The record's id is the question's exercise_id (its catalog id), not its "id"
				// field; favourites and error rows are keyed by this value.
				ExamRecord record = new ExamRecord();
				item.setExam_catalog_id(object.getString("exercise_id"));
				item.setExam_title(object.getString("exercise_title"));// 题目标题
				item.setExam_choose1(object.getString("exercise_choose1"));// A
				item.setExam_choose2(object.getString("exercise_choose2"));// B
				item.setExam_choose3(object.getString("exercise_choose3"));// C
				item.setExam_choose4(object.getString("exercise_choose4"));// D
				item.setExam_answer(object.getString("exercise_answer"));// 答案
				item.setExam_point(object.getString("exercise_point")); // 知识点
				item.setTag_name(object.getString("tag_name"));// 标签
				item.setExam_analysis(object.getString("exercise_anaysis"));// 解析
				item.setExam_type(object.getString("exercise_type"));// 题目类型
				list.add(item);

				record.setCorrectAnswer(item.getExam_answer());
				record.setId(item.getExam_catalog_id());
				records.add(record);
			}
			setView();
		} else {
			SimplePrompt.getIntance().showErrorMessage(
					FenleiResolveDetailActivity.this, AppConfig.NETERRORMSG);
		}
	}

	/** 设置题目是否在收藏中 */
	private void setFavToRecords() {
		// For each record, every favourite id of this type and user is compared; a match sets the
		// record's fav flag, which createView later uses to restore the checkbox.
		List<String> favList = examFavModel.getFavList(exam_type, uuid);
		for (int index = 0; index < records.size(); index++) {
			if (favList.size() > 0) {
				for (String string : favList) {
					if (records.get(index).getId().equals(string)) {
						records.get(index).setFav(true);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returns the connection to the pool and dismisses the popup so it does not outlive the
		// activity.
		getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(
				sqlLiteDatabase);
		popupWindow.dismiss();
	}

	private void setView() {
		tv_all_count.setText("/" + allCount);
		setFavToRecords();
		// Only the first page is built here; later pages come from getNextView and
		// getPreviousView.
		vf_item_content.addView(createView());
		SimplePrompt.getIntance().dismiss();
		cb_add_fav.setClickable(true);
		btn_fling_to_next.setClickable(true);
		btn_fling_to_pre.setClickable(true);
	}

	private View createView() {
		// Inflated with no parent because the flipper adds the page itself.
		MyScrollView resultView = (MyScrollView) LayoutInflater.from(this)
				.inflate(R.layout.view_fenleiresolve_detail, null);
		cb_a = (CheckBox) resultView.findViewById(R.id.cb_select_item_a);
		cb_b = (CheckBox) resultView.findViewById(R.id.cb_select_item_b);
		cb_c = (CheckBox) resultView.findViewById(R.id.cb_select_item_c);
		cb_d = (CheckBox) resultView.findViewById(R.id.cb_select_item_d);
		btn_point_open = (CheckBox) resultView
				.findViewById(R.id.cb_close_open_point);
		btn_analysis_open = (CheckBox) resultView
				.findViewById(R.id.cb_close_open_analysis);
		tv_point = (TextView) resultView.findViewById(R.id.tv_point);
		tv_analysis = (TextView) resultView.findViewById(R.id.tv_analysis);
		tv_point.setText(TStringUtils.toDBC(list.get(currentPosition).getExam_point()));
		tv_analysis.setText(TStringUtils.toDBC(list.get(currentPosition)
				.getExam_analysis()));
		//收藏记录
		cb_add_fav.setChecked(records.get(currentPosition).isFav());
		btn_submit = (Button) resultView.findViewById(R.id.btn_submit);
		// Type "1" is single choice, "2" multiple, "3" indefinite; any other value counts as a
		// short-answer question, which hides the four options and the submit button.
		String titleType = "<font color=\"#393cc5\">(简答题)</font>";
		if (list.get(currentPosition).getExam_type().equals("1")) {
			titleType = "<font color=\"#393cc5\">(单项选择)</font>";
		} else if (list.get(currentPosition).getExam_type().equals("2")) {
			titleType = "<font color=\"#393cc5\">(多项选择)</font>";
		} else if (list.get(currentPosition).getExam_type().equals("3")) {
			titleType = "<font color=\"#393cc5\">(不定项选择)</font>";
		} else {
			btn_submit.setVisibility(View.GONE);
			cb_a.setVisibility(View.GONE);
			cb_b.setVisibility(View.GONE);
			cb_c.setVisibility(View.GONE);
			cb_d.setVisibility(View.GONE);
		}
		// The type label is appended as HTML after the title text and rendered through
		// Html.fromHtml.
		String titleHtml = list.get(currentPosition).getExam_title() + titleType;
		tv_item_title = (TextView) resultView.findViewById(R.id.tv_item_title);
		tv_item_title.setText(Html.fromHtml(titleHtml));
		btn_check_answer = (Button) resultView
				.findViewById(R.id.btn_check_answer);
		tv_correct_answer = (TextView) resultView
				.findViewById(R.id.tv_correct_answer);
		// Shown one-based, e.g. index 0 displays as "1".
		tv_current_count.setText(currentPosition + 1 + "");
		// Earlier choices are restored before the option listeners are attached below, so
		// restoring them does not append the letters to the record a second time; any letter other
		// than A, B or C checks D.
		if (records.get(currentPosition).getMyAnswer().size() > 0) {
			List<String> answers = records.get(currentPosition).getMyAnswer();
			for (int innerIndex = 0; innerIndex < answers.size(); innerIndex++) {
				if (answers.get(innerIndex).equals("A")) {
					cb_a.setChecked(true);
				} else if (answers.get(innerIndex).equals("B")) {
					cb_b.setChecked(true);
				} else if (answers.get(innerIndex).equals("C")) {
					cb_c.setChecked(true);
				} else {
					cb_d.setChecked(true);
				}
			}
		}
		cb_a.setText(list.get(currentPosition).getExam_choose1());
		cb_b.setText(list.get(currentPosition).getExam_choose2());
		cb_c.setText(list.get(currentPosition).getExam_choose3());
		cb_d.setText(list.get(currentPosition).getExam_choose4());
		// Option changes and button clicks are handled by this activity's own onCheckedChanged and
		// onClick.
		cb_a.setOnCheckedChangeListener(this);
		cb_b.setOnCheckedChangeListener(this);
		cb_c.setOnCheckedChangeListener(this);
		cb_d.setOnCheckedChangeListener(this);
		btn_submit.setOnClickListener(this);
		btn_check_answer.setOnClickListener(this);
		// 展开(0)或收起(1)知识点与解析
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.cb_close_open_point:
					if (isChecked) {
						animateView(tv_point, 0);
					} else {
						animateView(tv_point, 1);
					}
					break;
				case R.id.cb_close_open_analysis:
					if (isChecked) {
						animateView(tv_analysis, 0);
					} else {
						animateView(tv_analysis, 1);
					}
					break;

				default:
					break;
				}
			}
		};
		btn_point_open.setOnCheckedChangeListener(listener);
		btn_analysis_open.setOnCheckedChangeListener(listener);
		// Runs last because changeFontSize touches every page view assigned above.
		getFontSize();
		return resultView;
	}

	private void getFontSize() {
		// Stored preference 1 to 4 maps to small, middle, big and the largest size, with 2 used
		// when nothing is stored; other values leave the layout's own sizes.
		int fontSize = config.getInt(AppConfig.APP_FONT_SIZE_KEY, 2);
		switch (fontSize) {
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

	private void changeFontSize(int size) {
		// setTextSize with a plain number uses scaled-pixel units.
		tv_item_title.setTextSize(size);
		cb_a.setTextSize(size);
		cb_b.setTextSize(size);
		cb_c.setTextSize(size);
		cb_d.setTextSize(size);
		tv_analysis.setTextSize(size);
		tv_point.setTextSize(size);
		tv_correct_answer.setTextSize(size);
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		vf_item_content.setOnViewFlipperListener(this);// 考试内容滑动容器
		btn_fling_to_next.setOnClickListener(this);
		btn_fling_to_pre.setOnClickListener(this);
		// Checking adds a favourite row for the current question unless one already exists for
		// this user and question; unchecking deletes it by question id, type and user. The
		// record's flag follows, so a rebuilt page shows the same state.
		cb_add_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 收藏操作
				if (isChecked) {
					ExamFavouriteEntity examFavouriteEntity = new ExamFavouriteEntity();
					examFavouriteEntity
							.setExam_id(records.get(currentPosition).getId());
					examFavouriteEntity.setExam_type(exam_type);
					examFavouriteEntity.setUser_id(uuid);
					examFavouriteEntity.setTag_name(list.get(currentPosition).getTag_name());
					if (!examFavModel.isExist(uuid, examFavouriteEntity
							.getExam_id())) {
						examFavModel.insert(examFavouriteEntity);
					}
					records.get(currentPosition).setFav(true);
				} else {
					examFavModel.delete(records.get(currentPosition).getId(),
							exam_type, uuid);
					records.get(currentPosition).setFav(false);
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
		case R.id.btn_submit:
			// Submitting needs at least one chosen option; the record is saved before the error
			// book is updated, and the prompt then reports whether the answer was correct.
			if (records.get(currentPosition).isDone()) {
				resaveRecord();
				submit();
				if (records.get(currentPosition).isCorrect()) {
					SimplePrompt.getIntance().showSuccessMessage(this,
							"恭喜您，答对了！");
				} else {
					SimplePrompt.getIntance().showErrorMessage(this,
							"很遗憾，您答错了！");
				}
			} else {
				SimplePrompt.getIntance().showErrorMessage(this,
						"请先勾选答案！");
			}
			break;
		case R.id.btn_fling_to_pre:
			// Both buttons delegate to the flipper, which calls back into getPreviousView or
			// getNextView for the page to show.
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

	/** 向数据库中存答案 */
	private void submit() {
		// A correct answer removes the question from the error book; a wrong one adds it once,
		// since the isExist check skips questions already stored for this user.
		if (records.get(currentPosition).isCorrect()) {
			// 把该记录从错题里面删除
			examErrorModel.delete(records.get(currentPosition).getId(),
					exam_type, uuid);
		} else if (records.get(currentPosition).isDone()
				&& !records.get(currentPosition).isCorrect()
				&& !examErrorModel.isExist(records.get(currentPosition)
						.getId(), uuid)) {
			ExamErrorEntity errorEntity = new ExamErrorEntity();
			errorEntity.setExam_id(records.get(currentPosition).getId());
			errorEntity.setExam_type(exam_type);
			errorEntity.setResult_id(result_id);
			errorEntity.setTag_name(list.get(currentPosition).getTag_name());
			errorEntity.setUser_id(uuid);
			examErrorModel.insertData(errorEntity);
		}
	}

	/** 显示正确答案 */
	private void showAnswer() {
		// Colours: an answered, correct question uses the zhentimokao colour; a wrong or
		// unanswered one uses the fenleijiexi colour.
		tv_correct_answer.setText("正确答案是："
				+ list.get(currentPosition).getExam_answer());
		if (records.get(currentPosition).isDone()) {
			if (records.get(currentPosition).isCorrect()) {
				tv_correct_answer.setTextColor(getResources().getColor(
						R.color.color_desktop_zhentimokao));
			} else {
				tv_correct_answer.setTextColor(getResources().getColor(
						R.color.color_desktop_fenleijiexi));
			}
		} else {
			tv_correct_answer.setTextColor(getResources().getColor(
					R.color.color_desktop_fenleijiexi));
		}
	}

	/** 单选状态时取消其他按钮的选择 */
	private void uncheckOther(int buttonId) {

		// Unchecking the other boxes fires onCheckedChanged for each, which removes their letters
		// from the record, so a single-choice record keeps one letter.
		switch (buttonId) {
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

	private void resaveRecord() {
		// Answer and record rows are written once per question per visit; when a row for this
		// result_id and question already exists, a later submission writes nothing, so the first
		// submitted answer is what stays stored.
		if (records.get(currentPosition).isDone()) {
			if (!examRecordModel.isRecordExist(uuid, result_id, records.get(
					currentPosition).getId())) {
				ExamAnswerEntity examAnswerEntity = new ExamAnswerEntity();
				List<String> answers = records.get(currentPosition)
						.getMyAnswer();
				// Letters are joined with ";" and no trailing separator, e.g. ["A","C"] becomes
				// "A;C".
				StringBuilder sbAnswer = new StringBuilder();
				for (int index = 0; index < answers.size(); index++) {
					if (index != answers.size() - 1) {
						sbAnswer.append(answers.get(index) + ";");
					} else {
						sbAnswer.append(answers.get(index));
					}
				}
				try {
					examAnswerEntity.setAnswer(sbAnswer.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				examAnswerEntity.setExam_id(list.get(currentPosition)
						.getExam_catalog_id());
				examAnswerEntity.setResult_id(result_id);

				ExamRecordEntity examRecordEntity = new ExamRecordEntity();
				examRecordEntity
						.setExam_id(list.get(currentPosition).getExam_catalog_id());
				examRecordEntity.setExam_type(exam_type);
				examRecordEntity.setResult_id(result_id);
				// is_true is set to 1 only for a correct answer; otherwise the entity keeps its
				// default value.
				if (records.get(currentPosition).isCorrect()) { // 如果为true,则设置为是对的
					examRecordEntity.setIs_true(1);
				}

				examRecordEntity.setUser_id(uuid);
				examRecordEntity.setTag_name(list.get(currentPosition)
						.getTag_name());
				// Stored as the current epoch time in milliseconds, converted to a string.
				examRecordEntity.setTime(System.currentTimeMillis() + "");

				examAnswerModel.insertData(examAnswerEntity);
				examRecordModel.insertData(examRecordEntity);
			}
		} else {// 防止先选中a、b中再选a、b取消选择
			// When no option is chosen, any record row for this question in this visit is removed.
			examRecordModel.deleteRecord(result_id, list.get(currentPosition)
					.getExam_catalog_id());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// For single-choice questions the other boxes are cleared first, e.g. with A checked,
		// checking B removes "A" and then appends "B", leaving ["B"].
		if (list.get(currentPosition).getExam_type().equals("1") && isChecked) {
			uncheckOther(buttonView.getId());
		}
		switch (buttonView.getId()) {
		case R.id.cb_select_item_a:// A
			if (isChecked) {
				records.get(currentPosition).apppendAnswer("A");
			} else {
				records.get(currentPosition).removeAnswer("A");
			}
			break;
		case R.id.cb_select_item_b:// B
			if (isChecked) {
				records.get(currentPosition).apppendAnswer("B");
			} else {
				records.get(currentPosition).removeAnswer("B");
			}
			break;
		case R.id.cb_select_item_c:// C
			if (isChecked) {
				records.get(currentPosition).apppendAnswer("C");
			} else {
				records.get(currentPosition).removeAnswer("C");
			}
			break;
		case R.id.cb_select_item_d:// D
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

	private void animateView(View target, int type) {
		Animation anim = new ExpandCollapseAnimation(target, type);
		anim.setDuration(animationDuration);
		target.startAnimation(anim);
	}

	@Override
	public View getNextView() {
		// At the last question the index stays put, and the same question's page is rebuilt and
		// returned.
		if (currentPosition < list.size() - 1) {
			currentPosition++;
		}
		return createView();
	}

	@Override
	public View getPreviousView() {
		// At the first question the index stays at 0 and that page is rebuilt.
		if (currentPosition > 0) {
			currentPosition--;
		}
		return createView();
	}

	@Override
	public int[] getCurrentPostion() {
		// Returns the zero-based current index and the total question count, in that order.
		return new int[] { currentPosition, allCount };
	}
}
