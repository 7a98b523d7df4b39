/*
 * Loads a set of exam questions by id and shows them one page at a time, letting the user pick
 * options, submit, reveal the correct answer and toggle each question's favourite status. On
 * creation it sends one signed HTTP request per id from the launching intent. Each parsed response
 * entry becomes a ZhentiExamItem plus a matching ExamRecord, and the first page is built once the
 * item count equals the id count. Both lists are indexed by currentPosition, which the flipper
 * callbacks move before createView rebuilds the page and rebinds the widget fields. Submitting
 * writes answer and record rows under one result_id and adds or clears an error row; the favourite
 * checkbox inserts or deletes favourite rows.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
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
import com.minovex.app.widget.ExpandCollapseAnimation;
import com.minovex.app.widget.MyScrollView;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.app.widget.viewflipper.MyViewFlipper;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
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

/**
 * Serves as the flipper's page source, the click and check listener for several widgets, and the
 * delegate that receives every question response.
 */
public class MyChapterFavDetailActivity extends BaseActivity implements
		MyViewFlipper.OnViewFlipperListener, OnClickListener,
		OnCheckedChangeListener, HttpRequestDelegate {

	private static final String TAG = "FenleiJiexiDentail";

	@InjectView(id = R.id.btn_back)
	private Button btn_back;

	@InjectView(id = R.id.tv_title)
	private TextView tv_title;

	@InjectView(id = R.id.tv_all_count)
	private TextView tv_all_count;

	@InjectView(id = R.id.tv_current_count)
	private TextView tv_current_count;

	@InjectView(id = R.id.btn_fling_to_pre)
	private Button btn_fling_to_pre;

	@InjectView(id = R.id.btn_fling_to_next)
	private Button btn_fling_to_next;

	@InjectView(id = R.id.btn_check_answer)
	private Button btn_check_answer;

	@InjectView(id = R.id.cb_add_fav)
	private CheckBox cb_add_fav;

	@InjectView(id = R.id.vf_item_content)
	private MyViewFlipper vf_item_content;

	/**
	 * These belong to the page most recently built by createView and are reassigned on every page
	 * change, so handlers always act on the visible page's widgets.
	 */
	private CheckBox cb_a, cb_b, cb_c, cb_d, btn_point_open, btn_analysis_open;

	private TextView tv_point, tv_analysis, tv_correct_answer, tv_item_title;

	/**
	 * The injected button is replaced in createView by the button inside each inflated page.
	 */
	@InjectView(id = R.id.btn_submit)
	private Button btn_submit;

	private TSQLiteDatabase sqlLiteDatabase;

	// 当前看到的第几题解析等
	private int currentPosition = 0;

	/**
	 * list and records are parallel: records at index i holds the user's state for the question at
	 * index i in list, and initData appends to both together.
	 */
	private List<ZhentiExamItem> list;

	private ArrayList<String> examIds;

	private List<ExamRecord> records;

	// 总共的题目数量
	private int allCount = 0;

	/**
	 * This value tags every favourite, error and record row written from this screen.
	 */
	private int exam_type = 2;

	/**
	 * A random UUID created once in initViews, so every answer saved during one visit to this
	 * screen shares the same result_id and a new visit starts a fresh set.
	 */
	private String result_id;

	private ExamAnswerModel examAnswerModel;

	private ExamErrorModel examErrorModel;

	private ExamRecordModel examRecordModel;

	private ExamFavModel examFavModel;

	private AsyncHttpClient httpClient;

	/**
	 * This and user_id are field initializers, so they run when the activity object is
	 * constructed, before onCreate.
	 */
	private TAIConfig config = getTAApplication().getPreferenceConfig();

	/**
	 * Milliseconds, as passed to Animation.setDuration.
	 */
	private int animationDuration = 400;

	private String user_id = getTAApplication().getUserInfo().getUuid();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first: the request loop reads examIds, and responses need list,
		// records and the models it creates.
		initViews();
		initRequest();
	}

	private void initViews() {
		// Expects the launching intent to carry a string array list under "examIds".
		examIds = getIntent().getExtras().getStringArrayList("examIds");
		result_id = UUID.randomUUID().toString();
		httpClient = getTAApplication().getHttpClient();
		// Borrowed from the pool here and handed back in onDestroy.
		sqlLiteDatabase = getTAApplication().getSQLiteDatabasePool()
				.getSQLiteDatabase();

		records = new ArrayList<ExamRecord>();
		list = new ArrayList<ZhentiExamItem>();

		examAnswerModel = new ExamAnswerModel(sqlLiteDatabase);
		examRecordModel = new ExamRecordModel(sqlLiteDatabase);
		examFavModel = new ExamFavModel(sqlLiteDatabase);
		examErrorModel = new ExamErrorModel(sqlLiteDatabase);

	}

	private void initRequest() {
		// The loading prompt stays up until setView dismisses it.
		SimplePrompt.getIntance().showLoadingMessage(this, "正在加载，请稍后",
				true);

		// Every request shares this activity as delegate and the same request type, so all replies
		// go through reciveHttpRespondInfo and list order follows the order in which replies are
		// handled.
		for (int i = 0; i < examIds.size(); i++) {
			BaseRequest request = new BaseRequest();
			request.requestURL = AppConfig.FENLEIJIEXIDETAILBYONE;
			request.delegate = this;
			request.type = RequestType.REQUEST_FENLEI_FAULT;
			RequestParams params = new RequestParams();
			params.put("id", examIds.get(i));
			request.params = HttpRequestSignUtil.signRequest(params);
			HttpClientUtil.getIntance().request(request, httpClient);
		}

	}

	/**
	 * 解析题目数据，全部题目到齐后显示
	 * 
	 * @throws JSONException
	 */
	private void initData(String json) throws JSONException {
		// getInt and getString throw JSONException on a missing key; reciveHttpRespondInfo catches
		// it and shows the network error message.
		JSONObject object = new JSONObject(json);
		int error = object.getInt("errorCode");
		if (error == 0) {
			JSONArray contentArray = object.getJSONArray("content");
			// Each content entry adds one item and one record, keeping list and records the same
			// length.
			for (int i = 0; i < contentArray.length(); i++) {
				ZhentiExamItem item = new ZhentiExamItem();

				JSONObject content = contentArray.getJSONObject(i);
				item.setId(content.getString("id"));

				ExamRecord record = new ExamRecord();

				// The exercise id, not the item id, is the key later used for record, answer,
				// favourite and error rows.
				item.setExam_catalog_id(content.getString("exercise_id"));
				item.setExam_title(content.getString("exercise_title"));
				item.setExam_choose1(content.getString("exercise_choose1"));
				item.setExam_choose2(content.getString("exercise_choose2"));
				item.setExam_choose3(content.getString("exercise_choose3"));
				item.setExam_choose4(content.getString("exercise_choose4"));
				item.setExam_answer(content.getString("exercise_answer"));
				item.setExam_point(content.getString("exercise_point"));
				item.setTag_name(content.getString("tag_name"));
				item.setExam_analysis(content.getString("exercise_anaysis"));
				item.setExam_type(content.getString("exercise_type"));
				list.add(item);

				record.setCorrectAnswer(item.getExam_answer());
				record.setId(item.getExam_catalog_id());
				// Every record starts as a favourite, so cb_add_fav opens checked for each
				// question.
				record.setFav(true);
				records.add(record);
			}
			// The page is built only when the running total equals the id count exactly; e.g.
			// three ids each answered with a one-entry response build it on the third response.
			if (list.size() == examIds.size()) {
				setView();
			}
		} else {
			SimplePrompt.getIntance().showErrorMessage(this,
					AppConfig.NETERRORMSG);
			TLogger.e(TAG, "网络请求失败，错误码不是0");
		}

	}

	private void setView() {
		// allCount is fixed here and reported through getCurrentPostion.
		allCount = list.size();
		tv_all_count.setText("/" + allCount);
		// Only the first page is added here; later pages come from getNextView and
		// getPreviousView.
		vf_item_content.addView(createView());
		SimplePrompt.getIntance().dismiss();
	}

	/**
	 * Inflates a fresh page for currentPosition and points the option, point, analysis, title and
	 * answer fields at its widgets, so later handlers work on this page.
	 */
	private View createView() {
		MyScrollView parent = (MyScrollView) LayoutInflater.from(this).inflate(
				R.layout.view_fenleiresolve_detail, null);
		cb_a = (CheckBox) parent.findViewById(R.id.cb_select_item_a);
		cb_b = (CheckBox) parent.findViewById(R.id.cb_select_item_b);
		cb_c = (CheckBox) parent.findViewById(R.id.cb_select_item_c);
		cb_d = (CheckBox) parent.findViewById(R.id.cb_select_item_d);
		btn_point_open = (CheckBox) parent
				.findViewById(R.id.cb_close_open_point);
		btn_analysis_open = (CheckBox) parent
				.findViewById(R.id.cb_close_open_analysis);

		tv_point = (TextView) parent.findViewById(R.id.tv_point);
		tv_analysis = (TextView) parent.findViewById(R.id.tv_analysis);
		// 填充具体分析和知识点
		tv_point.setText(TStringUtils.toDBC(list.get(currentPosition)
				.getExam_point()));
		// 全角转半角
		tv_analysis.setText(TStringUtils.toDBC(list.get(currentPosition)
				.getExam_analysis()));

		// setChecked notifies the favourite listener only when the state changes, so moving to a
		// question with a different favourite state inserts or deletes its row through that
		// listener.
		cb_add_fav.setChecked(records.get(currentPosition).isFav());

		// The plain default is kept only for types other than "1" to "3", whose options are hidden
		// below.
		String suffix = "单项选择";

		if (list.get(currentPosition).getExam_type().equals("1")) {
			suffix = "<font color=\"#393cc5\">(单项选择)</font>";
		} else if (list.get(currentPosition).getExam_type().equals("2")) {
			suffix = "<font color=\"#393cc5\">(多项选择)</font>";
		} else if (list.get(currentPosition).getExam_type().equals("3")) {
			suffix = "<font color=\"#393cc5\">(不定项选择)</font>";
		} else {
			cb_a.setVisibility(View.GONE);
			cb_b.setVisibility(View.GONE);
			cb_c.setVisibility(View.GONE);
			cb_d.setVisibility(View.GONE);
		}

		// Drops the first two characters of the stored title before appending the HTML suffix; a
		// title shorter than two characters throws StringIndexOutOfBoundsException.
		String title = list.get(currentPosition).getExam_title().substring(2)
				+ suffix;
		tv_item_title = (TextView) parent.findViewById(R.id.tv_item_title);
		tv_item_title.setText(Html.fromHtml(title));

		btn_submit = (Button) parent.findViewById(R.id.btn_submit);
		btn_check_answer = (Button) parent.findViewById(R.id.btn_check_answer);

		tv_correct_answer = (TextView) parent
				.findViewById(R.id.tv_correct_answer);

		// Shown 1-based, so index 0 displays "1".
		tv_current_count.setText(currentPosition + 1 + "");

		// Checks are restored before the listeners are attached, so restoring a saved answer does
		// not append its letters to the record again. Any letter other than A, B or C checks D.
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

		cb_a.setText(list.get(currentPosition).getExam_choose1());
		cb_b.setText(list.get(currentPosition).getExam_choose2());
		cb_c.setText(list.get(currentPosition).getExam_choose3());
		cb_d.setText(list.get(currentPosition).getExam_choose4());

		cb_a.setOnCheckedChangeListener(this);
		cb_b.setOnCheckedChangeListener(this);
		cb_c.setOnCheckedChangeListener(this);
		cb_d.setOnCheckedChangeListener(this);

		btn_submit.setOnClickListener(this);
		btn_check_answer.setOnClickListener(this);

		// Checked passes type 0 and unchecked type 1 to animateView, for the point and analysis
		// panels alike.
		OnCheckedChangeListener openCheckedChangeListener = new OnCheckedChangeListener() {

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
				}
			}
		};

		btn_point_open.setOnCheckedChangeListener(openCheckedChangeListener);
		btn_analysis_open.setOnCheckedChangeListener(openCheckedChangeListener);

		// Runs last because changeFontSize touches tv_item_title and tv_correct_answer, which are
		// assigned above.
		getFontSize();

		return parent;
	}

	// 获取字号
	private void getFontSize() {
		// Defaults to 2 when no size is stored; values outside 1 to 4 match no case and leave the
		// layout's own sizes.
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
		}

	}

	// 改变字号
	private void changeFontSize(int fontSize) {
		// TextView.setTextSize with one argument treats the value as scaled pixels.
		tv_item_title.setTextSize(fontSize);

		cb_a.setTextSize(fontSize);
		cb_b.setTextSize(fontSize);
		cb_c.setTextSize(fontSize);
		cb_d.setTextSize(fontSize);

		tv_analysis.setTextSize(fontSize);
		tv_point.setTextSize(fontSize);

		tv_correct_answer.setTextSize(fontSize);

	}

	private void animateView(View view, int animationType) {
		// A new animation object is made per toggle, run on the given view for animationDuration
		// milliseconds.
		Animation animation = new ExpandCollapseAnimation(view, animationType);
		animation.setDuration(animationDuration);
		view.startAnimation(animation);
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		vf_item_content.setOnViewFlipperListener(this);
		btn_fling_to_next.setOnClickListener(this);
		btn_fling_to_pre.setOnClickListener(this);

		// 收藏
		cb_add_fav.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking inserts a favourite row keyed by the record id, exam_type and user_id
				// unless one already exists; unchecking deletes that row. The record's fav flag is
				// updated either way so createView can restore it.
				if (isChecked) {
					if (!examFavModel.isExist(user_id, records
							.get(currentPosition).getId())) {
						ExamFavouriteEntity examFavouriteEntity = new ExamFavouriteEntity();
						examFavouriteEntity.setExam_id(records.get(
								currentPosition).getId());
						examFavouriteEntity.setExam_type(exam_type);
						examFavouriteEntity.setUser_id(user_id);
						examFavouriteEntity.setTag_name(list.get(currentPosition)
								.getTag_name());

						if (!examFavModel.isExist(user_id,
								examFavouriteEntity.getExam_id())) {
							examFavModel.insert(examFavouriteEntity);
						}
					}

					records.get(currentPosition).setFav(true);

				} else {
					examFavModel.delete(
							records.get(currentPosition).getId(), exam_type,
							user_id);
					records.get(currentPosition).setFav(false);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// One handler serves back, submit, check answer and the previous and next buttons.
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_submit:
			// Only a record reporting isDone is saved; resaveRecord runs before submit, and both
			// read the same record at currentPosition.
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
			// 查看答案
			showAnswer();
			break;
		}
	}

	/**
	 * 提交错误题
	 * 
	 */
	private void submit() {

		// A correct answer clears any error row for this question; a wrong one adds an error row
		// under result_id unless this question and user already have one.
		if (records.get(currentPosition).isCorrect()) {
			examErrorModel.delete(records.get(currentPosition).getId(),
					exam_type, user_id);
		} else {
			if (records.get(currentPosition).isDone()
					&& !records.get(currentPosition).isCorrect()) {
				if (!examErrorModel.isExist(records.get(currentPosition)
						.getId(), user_id)) {
					ExamErrorEntity errorEntity = new ExamErrorEntity();
					errorEntity.setExam_id(records.get(currentPosition).getId());
					errorEntity.setExam_type(exam_type);
					errorEntity.setResult_id(result_id);
					errorEntity.setTag_name(list.get(currentPosition)
							.getTag_name());
					errorEntity.setUser_id(user_id);
					examErrorModel.insertData(errorEntity);
				}
			}
		}
	}

	private void showAnswer() {
		// The correct answer is shown whether or not the user answered; one colour marks a correct
		// answered record, and the other covers a wrong answer or no answer.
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

	/**
	 * Each setChecked(false) that changes a box triggers onCheckedChanged, which removes that
	 * letter from the record, so a single-choice record ends with only the newly checked letter.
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
		}
	}

	/**
	 * 保存或删除 答案及记录
	 * 
	 */
	private void resaveRecord() {
		// Answers are joined with ";" and no trailing separator; e.g. [A, C] gives "A;C" and [B]
		// gives "B".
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
			examAnswerEntity.setExam_id(list.get(currentPosition)
					.getExam_catalog_id());
			examAnswerEntity.setResult_id(result_id);

			// When a record already exists for this user, result_id and question, the answer row
			// and is_true are updated. time stays as first written.
			if (examRecordModel.isRecordExist(user_id, result_id, list.get(
					currentPosition).getExam_catalog_id())) {
				examAnswerModel.updateAnswer(examAnswerEntity);
				examRecordModel.updateIsTrue(result_id, list.get(currentPosition)
						.getExam_catalog_id(), records.get(currentPosition).isCorrect());
			} else {
				ExamRecordEntity examRecordEntity = new ExamRecordEntity();
				examRecordEntity.setExam_id(list.get(currentPosition)
						.getExam_catalog_id());
				examRecordEntity.setExam_type(exam_type);

				examRecordEntity.setResult_id(result_id);
				examRecordEntity.setUser_id(user_id);
				examRecordEntity.setTag_name(list.get(currentPosition)
						.getTag_name());

				// is_true is set to 1 only for a correct answer; otherwise the entity keeps its
				// default value.
				if (records.get(currentPosition).isCorrect()) {
					examRecordEntity.setIs_true(1);
				}

				// Stored as a string of milliseconds since the epoch.
				examRecordEntity.setTime(System.currentTimeMillis() + "");

				examAnswerModel.insertData(examAnswerEntity);
				examRecordModel.insertData(examRecordEntity);
			}
		} else {
			// For a record not marked done, its row for this result_id and question is removed.
			examRecordModel.deleteRecord(result_id,
					list.get(currentPosition).getExam_catalog_id());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// 处理单选
		if (list.get(currentPosition).getExam_type().equals("1")) {
			if (isChecked) {
				uncheckOther(buttonView.getId());
			}
		}

		// 处理答案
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
		}
	}

	@Override
	public View getNextView() {
		// At the last question the index stays put and the same question is rebuilt.
		if (currentPosition < list.size() - 1) {
			currentPosition++;
		}
		return createView();
	}

	@Override
	public View getPreviousView() {
		// At the first question the index stays at 0 and that question is rebuilt.
		if (currentPosition > 0) {
			currentPosition--;
		}
		return createView();
	}

	@Override
	public int[] getCurrentPostion() {
		// Reports the current index and the total count.
		return new int[] { currentPosition, allCount };
	}

	@Override
	public void reciveHttpRespondInfo(BaseResponse res) {
		// Any result code other than the success code shows the generic network error and skips
		// parsing.
		if (res.resultCode != AppConfig.NETSUCCESSCODE) {
			TLogger.e(TAG, "网络连接失败");
			SimplePrompt.getIntance().showErrorMessage(this,
					AppConfig.NETERRORMSG);
		} else {
			String json = res.resultMessage;
			switch (res.type) {
			case REQUEST_FENLEI_FAULT:
				try {
					// A JSONException thrown while parsing is reported with the same generic error
					// message.
					initData(json);
				} catch (JSONException e) {
					TLogger.e(TAG, "解析数据失败");
					SimplePrompt.getIntance().showErrorMessage(this,
							AppConfig.NETERRORMSG);
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returns the database borrowed in initViews to the shared pool.
		getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(
				sqlLiteDatabase);
	}

}
