/*
 * Runs one timed exam on a past paper. The questions come from a local cache or a signed POST
 * request. Local database rows hold the progress, so an unfinished attempt can be resumed. After
 * the paper loads, `getRecordList` builds `recordList` parallel to `list`, with one `ExamRecord`
 * per question at the same index. `checkExamResult` then resumes or creates a result row, and
 * `setView` restores marks, answers and favourites before it starts the countdown. Each answer
 * tap, mark toggle, favourite toggle, exit or submit writes through the model objects, and all of
 * these are keyed by `result_id` and `user_id`. The home key pauses the timer, and coming back
 * after a home-key press resumes it.
 */
package com.minovex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import com.minovex.app.entity.db.ExamResultEntity;
import com.minovex.app.model.ExamAnswerModel;
import com.minovex.app.model.ExamErrorModel;
import com.minovex.app.model.ExamFavModel;
import com.minovex.app.model.ExamRecordModel;
import com.minovex.app.model.ExamResultModel;
import com.minovex.app.widget.AlertDialog;
import com.minovex.app.widget.MyScrollView;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.app.widget.viewflipper.MyViewFlipper;
import com.minovex.app.widget.viewflipper.MyViewFlipper.OnViewFlipperListener;
import com.minovex.common.AdvancedCountdownTimer;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.cache.CacheUtil;
import com.minovex.util.config.TAIConfig;
import com.minovex.util.db.TSQLiteDatabase;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试内容Activity
 * 
 * @ClassName: ZhentiExamItemActivity
 * 
 */
public class ZhentiExamItemActivity extends BaseActivity implements
		OnViewFlipperListener, OnClickListener, OnCheckedChangeListener {

	// 返回按钮
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	// 收藏checkBox
	@InjectView(id = R.id.cb_add_fav)
	private CheckBox cb_add_fav;
	// 当前题号
	@InjectView(id = R.id.tv_current_count)
	private TextView tv_current_count;
	// 总题数
	@InjectView(id = R.id.tv_all_count)
	private TextView tv_all_count;
	// 剩余时间
	@InjectView(id = R.id.tv_last_time)
	private TextView tv_last_time;
	// 内容控件
	@InjectView(id = R.id.vf_item_content)
	private MyViewFlipper vf_item_content;
	// 上一题
	@InjectView(id = R.id.btn_fling_to_pre)
	private Button btn_fling_to_pre;
	// 下一题
	@InjectView(id = R.id.btn_fling_to_next)
	private Button btn_fling_to_next;
	// 交卷
	@InjectView(id = R.id.btn_exam_jiaojuan)
	private Button btn_exam_jiaojuan;
	// 标记
	@InjectView(id = R.id.btn_exam_biaoji)
	private Button btn_zhenti_biaoji;
	// 未做
	@InjectView(id = R.id.btn_exam_weizuo)
	private Button btn_exam_weizuo;

	// A选项
	private CheckBox cb_a;
	// B选项
	private CheckBox cb_b;
	// C选项
	private CheckBox cb_c;
	// D选项
	private CheckBox cb_d;
	// 内容，标题
	private TextView tv_item_title;
	// 总共的题个数，默认100
	private int allCount = 100;
	// 总共时长
	private int allTime = 90 * 60;
	// 当前题号
	private int currentPosition = 0;
	// 哪一年的数据
	private int year = 0;
	// 卷子名称
	private String roll = "1";
	// 描绘器对象
	private Drawable biaojiDrawable;
	// 描绘器对象
	private Drawable biaojiDrawableActive;
	// 手机缓存对象
	private CacheUtil cacheUtil;
	// TAG
	private final String TAG = "ZHENTIEXAMITEM";
	// 数据库对象
	private TSQLiteDatabase sqlLiteDatabase;
	// 配置文件对象
	private TAIConfig config;
	// 记录对象
	private ExamRecordModel examRecordModel;
	/**
	 * Models over the one pooled database handle, created in `initView`. They store answers, the
	 * per-attempt result row, the error book and favourites.
	 */
	private ExamAnswerModel examAnswerModel;
	private ExamResultModel examResultModel;
	private ExamErrorModel examErrorModel;
	private ExamFavModel examFavModel;
	// 考试类型
	private int examType = 1;
	// 考试结果id
	private String result_id = "";
	// 获取用户id
	private String user_id = getTAApplication().getUserInfo().getUuid();
	// 定时器对象
	private static final int timeInterval = 1000;
	/**
	 * Built anew in each `setView` call and started there. The home-key receiver pauses it,
	 * `onResume` resumes it only after a home-key press, and `onDestroy` pauses it and drops it.
	 */
	private AdvancedCountdownTimer countdownTimer;
	// 标记集合
	private List<String> markList;
	// 记录要显示的记录
	private List<ZhentiExamItem> list;
	// 考试记录
	private List<ExamRecord> recordList;
	// 对话框
	private AlertDialog dialog;
	// 网络请求对象
	private AsyncHttpClient httpClient;
	// 本地已有的考试结果
	private ExamResultEntity doneEntity;

	// 获取intent传值
	private void getIntentData() {
		// The extras must contain "year", "roll" and "count", because `getExtras()` is
		// dereferenced without a check.
		Bundle bundle = getIntent().getExtras();
		year = bundle.getInt("year");
		// A "0" is put before the roll, so roll "2" becomes "02". Together with the year this
		// forms the cache key and the request parameter, so year 2015 gives the cache key
		// "201502".
		roll = "0" + bundle.getString("roll");
		// Sets the question count before `initView` writes it into `tv_all_count` and before the
		// request sends it as "length".
		allCount = bundle.getInt("count");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the intent data supplies `allCount` for `initView`, and `initView`
		// creates `cacheUtil`, which `getCacheOrNetWork` reads.
		super.onCreate(savedInstanceState);
		// 获取传递过来的数据
		getIntentData();
		// 初始化View,对象等
		initView();
		// 从网络或者缓存获取数据
		getCacheOrNetWork();
	}

	/**
	 * 获取当前考试的情况
	 * 
	 * @Title: checkExamResult
	 */
	private void checkExamResult() {
		// 判断是否有本地数据
		doneEntity = examResultModel.getSingle(year, roll, user_id);
		// 没有的时候新建本地数据
		if (doneEntity == null) {
			// 数据库插入相关信息
			insertResult();
		} else {
			// A stored result for this year, roll and user means a previous attempt was not
			// finished. The user chooses whether to resume it at its last index.
			showNotSubmitDialog(doneEntity.getResult_id(),
					doneEntity.getLastIndex());
		}

	}

	/**
	 * 考试时退出,显示提示考试提示
	 * 
	 * @param position
	 * @Title: showNotSubmitDialog
	 */
	private void showNotSubmitDialog(final String id, final int position) {
		// The dialog cannot be cancelled, so one of the two buttons must run. Either button ends
		// in `setView` (for "not continue", only when `insertResult` succeeds).
		dialog = new AlertDialog(this)
				.builder()
				.setTitle("是否继续")
				.setMsg("您当前有未完成的考试，是否继续考试？")
				.setCancelable(false)
				.setPositiveButton("继续", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taking over the old id and index lets `setExamRecord` load that
						// attempt's answers and lets `createView` open the question the user left
						// on.
						result_id = id;
						currentPosition = position;
						setView();
					}
				})
				.setNegativeButton("不继续", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Discarding the old attempt clears `doneEntity` before `insertResult`.
						// That way `setExamRecord` does not restore the old marks or remaining
						// time into the fresh attempt.
						if (examResultModel.delete(id)) {
							doneEntity = null;
							insertResult();
						} else {
							// On a failed delete only a log line is written, no new result is
							// inserted and `setView` is not reached.
							TLogger.e(TAG, "不继续时删除考试记录失败，请查看");
						}

					}
				});
		dialog.show();
	}

	/**
	 * 从数据库中恢复标记、答案和收藏
	 * 
	 * @Title: setExamRecord
	 */
	private void setExamRecord() {
		// `marks` stays null for a fresh attempt, so the mark loop below is skipped.
		String[] marks = null;
		if (doneEntity != null) {
			if (doneEntity.getMarkArray() != null)
				marks = doneEntity.getMarkArray().split(";");
			// Replaces the configured duration with the seconds saved at the last exit. `setView`
			// reads `allTime` after this call, so the countdown continues from there.
			allTime = doneEntity.getLastTime();
		}
		// 根据用户做的题显示做过的和未做的
		List<ExamAnswerEntity> answers = examAnswerModel
				.getAnswersResult(result_id);
		// Favourites are per user and exam type, not per attempt, so questions favourited in
		// earlier attempts show as favourites again.
		List<String> favourite = examFavModel.getFavList(examType, user_id);
		// Matches by question id (the `exam_catalog_id`). Each record is compared against every
		// mark, answer and favourite, so the cost is records times stored items.
		for (int i = 0; i < recordList.size(); i++) {
			// 判断是否标记
			if (marks != null) {
				for (String mark : marks) {
					if (mark != null
							&& mark.equals(recordList.get(i).getId())) {
						recordList.get(i).setMark(true);
						// Rebuilds `markList` from the saved string so that later toggles in
						// `onClick` rewrite the complete list.
						markList.add(mark);
					}
				}
			}
			// 判断是否做过
			if (answers != null) {
				for (ExamAnswerEntity answer : answers) {
					if (answer != null
							&& answer.getExam_id().equals(
									recordList.get(i).getId())) {
						// Answers are stored joined with ";" by `resaveRecord`. "A;C" splits back
						// into A then C, in the order they were chosen.
						String[] anStrings = answer.getAnswer().split(";");
						for (int k = 0; k < anStrings.length; k++) {
							recordList.get(i).apppendAnswer(anStrings[k]);
						}
					}
				}
			}
			// 判断是否已收藏
			if (favourite.size() > 0) {
				for (String exam_id : favourite) {
					if (recordList.get(i).getId().equals(exam_id))
						recordList.get(i).setFav(true);
				}
			}
		}
	}

	private void insertResult() {
		// Starts a new attempt. The row records the count, the duration in seconds (5400 unless
		// the config overrides it), type, user, roll and year.
		ExamResultEntity entity = new ExamResultEntity();
		entity.setAllcount(allCount);
		entity.setAllTime(allTime);
		entity.setExam_type(examType);
		// Each new attempt gets a fresh random id, and every answer, record, mark and error row
		// written afterwards points to it.
		result_id = UUID.randomUUID().toString();
		currentPosition = 0;
		entity.setResult_id(result_id);
		entity.setUser_id(user_id);
		entity.setRoll(roll);
		entity.setYear(String.valueOf(year));
		if (examResultModel.insertData(entity))
			setView();
		else {
			// If the insert fails, `setView` is not called, so no question is shown and the timer
			// does not start.
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
			TLogger.e(TAG, "新建考试记录到数据库失败，请查看");
		}
	}

	/**
	 * 删除考试结果
	 * 
	 * @Title: deleteResult
	 * @return void
	 */
	private void deleteResult() {
		// Deletes the result row for the current attempt only.
		examResultModel.delete(result_id);
	}

	/**
	 * 更新考试记录
	 * 
	 * @Title: updateResultWhileDoing
	 * @return void
	 */
	private void updateResultWhileDoing() {
		// A partial entity that carries only the id, the current index and the remaining seconds.
		// It runs after every answer change so that a resume lands on the right question and time.
		ExamResultEntity entity = new ExamResultEntity();
		entity.setResult_id(result_id);
		entity.setLastIndex(currentPosition);
		entity.setLastTime(allTime);
		examResultModel.update(entity);

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// Created before any attempt data loads, because `setExamRecord` and the mark toggle both
		// append to it.
		markList = new ArrayList<String>();
		// A single handle borrowed from the application's pool. `onDestroy` returns it.
		sqlLiteDatabase = getTAApplication().getSQLiteDatabasePool()
				.getSQLiteDatabase();
		examRecordModel = new ExamRecordModel(sqlLiteDatabase);
		examAnswerModel = new ExamAnswerModel(sqlLiteDatabase);
		examResultModel = new ExamResultModel(sqlLiteDatabase);
		examErrorModel = new ExamErrorModel(sqlLiteDatabase);
		examFavModel = new ExamFavModel(sqlLiteDatabase);
		recordList = new ArrayList<ExamRecord>();
		cacheUtil = CacheUtil.get(this);
		config = getTAApplication().getPreferenceConfig();
		// Shows the intent's count. The server's count read in `initData` does not update this
		// label.
		tv_all_count.setText("/" + allCount);

		// `setCompoundDrawables` draws using each drawable's own bounds, so both mark icons are
		// sized once here to their minimum dimensions.
		biaojiDrawable = getResources().getDrawable(
				R.drawable.btn_mk_biaoji_normal);
		biaojiDrawable.setBounds(0, 0, biaojiDrawable.getMinimumWidth(),
				biaojiDrawable.getMinimumHeight());
		biaojiDrawableActive = getResources().getDrawable(
				R.drawable.btn_mk_biaoji_active);
		biaojiDrawableActive.setBounds(0, 0,
				biaojiDrawableActive.getMinimumWidth(),
				biaojiDrawableActive.getMinimumHeight());
		// A non-empty configured exam time replaces the 90-minute default. `setExamRecord` can
		// still override it later with the saved remaining time.
		if (!getTAApplication().getConfig().getExamTime().equals("")) {
			allTime = TStringUtils.toInt(getTAApplication().getConfig()
					.getExamTime());
		}
	}

	/**
	 * Overrides a `BaseActivity` hook. It uses the injected views, and the activity itself handles
	 * clicks and flips.
	 */
	@Override
	protected void registerListener() {
		// 注册监听手势滑动监听
		vf_item_content.setOnViewFlipperListener(this);
		// 注册返回按钮监听
		btn_back.setOnClickListener(this);
		// 注册上一题
		btn_fling_to_pre.setOnClickListener(this);
		// 注册下一题
		btn_fling_to_next.setOnClickListener(this);
		// 注册交卷
		btn_exam_jiaojuan.setOnClickListener(this);
		// 注册标记
		btn_zhenti_biaoji.setOnClickListener(this);
		// 注册未做
		btn_exam_weizuo.setOnClickListener(this);
		// This listener also fires when `createView` calls `setChecked` with a different state.
		// Because the new state then matches the stored favourite flag of the question being
		// shown, those writes repeat what is already stored.
		cb_add_fav.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

				// Uses `currentPosition`, so it acts on whichever question is shown. Both
				// `recordList` and `list` must already be filled.
				if (isChecked) {
					ExamFavouriteEntity examFavouriteEntity = new ExamFavouriteEntity();
					examFavouriteEntity.setExam_id(recordList
							.get(currentPosition).getId());
					examFavouriteEntity.setExam_type(examType);
					examFavouriteEntity.setUser_id(user_id);
					examFavouriteEntity.setTag_name(list.get(currentPosition).getTag_name());
					// Prevents a duplicate favourite row for the same user and question when the
					// box is checked again.
					if (!examFavModel.isExist(user_id,
							examFavouriteEntity.getExam_id()))
						examFavModel.insert(examFavouriteEntity);
					recordList.get(currentPosition).setFav(true);
				} else {
					// Removal is by question id, exam type and user, which matches how
					// `setExamRecord` reads favourites back.
					examFavModel.delete(recordList.get(currentPosition).getId(), examType, user_id);
					recordList.get(currentPosition).setFav(false);
				}

			}

		});
	}

	/**
	 * The loading prompt is dismissed by `setView` after a successful load. On the failure paths
	 * it is replaced by an error prompt.
	 */
	private void getCacheOrNetWork() {
		SimplePrompt.getIntance().showLoadingMessage(this, "正在加载，请稍后",true);
		// The key is year plus the padded roll, the same key `initData` writes to, so a paper is
		// downloaded only until it has been cached once.
		if (cacheUtil.getAsObject(year + roll) == null) {
			// 网络请求
			initRequest();
		} else {
			// 从缓存中获取
			list = (List<ZhentiExamItem>) cacheUtil
					.getAsObject(year + roll);
			// Cached and network data both pass through `getRecordList`, so attempt handling is
			// the same for both.
			getRecordList();
		}
	}

	/**
	 * Builds `recordList` index for index with `list`. The rest of the class relies on
	 * `list.get(i)` and `recordList.get(i)` describing the same question.
	 */
	private void getRecordList() {
		// 分离记录
		for (int i = 0; i < list.size(); i++) {
			ExamRecord record = new ExamRecord();
			// The record id is the `exam_catalog_id`, not the item's "id". Marks, answers, errors
			// and favourites all use this id.
			record.setId(list.get(i).getExam_catalog_id());
			record.setType(list.get(i).getExam_type());
			record.setCorrectAnswer(list.get(i).getExam_answer());
			record.setScore(list.get(i).getType_score());
			recordList.add(record);
		}
		// Runs only after both lists exist, because resuming immediately restores answers onto the
		// records.
		checkExamResult();
	}

	private void initRequest() {
		// "offset" is `currentPosition`, which is still 0 here, so the whole paper of `allCount`
		// items is requested in one call.
		httpClient = getTAApplication().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("year", year);
		params.put("roll", roll);
		params.put("length", allCount);
		params.put("offset", currentPosition);
		httpClient.post(AppConfig.ZHENTICONTENTITEM,
				HttpRequestSignUtil.signRequest(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] header, byte[] byteString) {
						TLogger.d(TAG, "请求网络成功");
						try {
							// Only JSON errors are caught. The body is decoded and passed to
							// `initData` on the response callback.
							initData(TStringUtils.byteToString(byteString));
						} catch (JSONException e) {
							TLogger.e(TAG, "解析数据出错");
							SimplePrompt.getIntance().showErrorMessage(ZhentiExamItemActivity.this, AppConfig.NETERRORMSG);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] header,byte[] byteString, Throwable arg3) {
						TLogger.d(TAG, "请求网络失败");
						// On transport failure the error prompt is shown and nothing else happens,
						// so no exam starts.
						SimplePrompt.getIntance().showErrorMessage(ZhentiExamItemActivity.this, AppConfig.NETERROR);
					}
				});
	}

	/**
	 * 处理json数据
	 * 
	 * @param json
	 * @throws JSONException
	 * @Title: initData
	 */
	private void initData(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		// Any non-zero `errorCode` is treated as failure and only shows the generic error message.
		int error = jsonObject.getInt("errorCode");
		// 请求网络成功状态
		if (error == 0) {
			JSONObject content = jsonObject.getJSONObject("content");
			JSONArray array = content.getJSONArray("list");
			// 如果服务器无数据返回
			if (array.length() == 0) {
				SimplePrompt.getIntance().showErrorMessage(ZhentiExamItemActivity.this,AppConfig.NETERRORMSG);
				return;
			} else {
				// The server's count replaces the intent's count. `insertResult` stores this value
				// and `getCurrentPostion` reports it.
				allCount = content.getInt("count");
				list = new ArrayList<ZhentiExamItem>();
				// 初始化数据
				for (int i = 0; i < array.length(); i++) {
					// 真题实体类对象
					ZhentiExamItem zhenti = new ZhentiExamItem();
					JSONObject itemJsonObject = array.getJSONObject(i);
					zhenti.setId(itemJsonObject.getString("id"));
					zhenti.setExam_catalog_id(itemJsonObject
							.getString("exam_catalog_id"));
					zhenti.setExam_type(itemJsonObject.getString("exam_type"));
					zhenti.setExam_title(itemJsonObject.getString("exam_title")
							.trim());
					zhenti.setExam_choose1(itemJsonObject.getString(
							"exam_choose1").trim());
					zhenti.setExam_choose2(itemJsonObject.getString(
							"exam_choose2").trim());
					zhenti.setExam_choose3(itemJsonObject.getString(
							"exam_choose3").trim());
					zhenti.setExam_choose4(itemJsonObject.getString(
							"exam_choose4").trim());
					// Spaces are stripped from the correct answer before it is copied into each
					// record's `CorrectAnswer`, which `ExamRecord` uses when it checks
					// correctness.
					zhenti.setExam_answer(TStringUtils
							.delSpace(itemJsonObject.getString("exam_answer")));
					zhenti.setExam_year(itemJsonObject.getString("exam_year"));
					zhenti.setTag_name(itemJsonObject.getString("tag_name"));
					zhenti.setExam_roll(itemJsonObject.getString("exam_roll"));
					// A score that cannot be parsed falls back to 0, so that question adds nothing
					// when `submit` sums scores.
					zhenti.setType_score(TStringUtils.toInt(
							itemJsonObject.getString("type_score"), 0));
					list.add(zhenti);
				}
				if (list.size() == 0) {
					SimplePrompt.getIntance().showErrorMessage(this,AppConfig.NETERRORMSG);
					return;
				} else {
					// Caching before `getRecordList` means the next open of the same year and roll
					// skips the network.
					cacheUtil.put(year + roll, (Serializable) list);
					getRecordList();
				}
			}
		} else {
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
		}
	}

	/**
	 * 设置View
	 * 
	 * @Title: setView
	 */
	private void setView() {
		// Must run before `createView` so the first question shows restored answers, mark and
		// favourite. It also sets `allTime`, which the timer below reads.
		setExamRecord();
		vf_item_content.addView(createView());
		// Counts down from `allTime` seconds in one-second steps. For example, 5400 means 90
		// minutes.
		countdownTimer = new AdvancedCountdownTimer(allTime, timeInterval) {

			@Override
			public void onTick(int secondsUntilFinished, int percent) {
				// Writes the remaining seconds back each tick. `updateResultWhileDoing` and
				// `sureToFinish` save this value so that a resume continues from it.
				allTime = secondsUntilFinished;
				tv_last_time
						.setText(TStringUtils.toTime(secondsUntilFinished));
			}

			@Override
			public void onFinish() {
				// 退出考试
				exitExam();

			}
		};
		countdownTimer.start();
		// Dismisses the loading prompt shown by `getCacheOrNetWork`.
		SimplePrompt.getIntance().dismiss();
	}

	/**
	 * 退出考试
	 * 
	 * @Title: exitExam
	 */
	private void exitExam() {
		// The number of answered questions decides whether time-out discards the attempt or
		// submits it.
		int count = 0;
		for (int i = 0; i < recordList.size(); i++) {
			if (recordList.get(i).isDone())
				count++;
		}
		// Not cancellable, so the user can only confirm. The exam cannot go on after time runs
		// out.
		dialog = new AlertDialog(this).builder().setTitle("考试已结束");
		dialog.setCancelable(false);
		if (count == 0) {
			dialog.setMsg("即将退出考试").setPositiveButton("确定",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// With nothing answered, the result row is deleted so no empty attempt
							// remains to be offered for resuming.
							examResultModel.delete(result_id);
							dialog.dismiss();
							back();
						}
					});
		} else {
			dialog.setMsg("即将提交考试").setPositiveButton("确定",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 查看试卷
							submit();
							Bundle bundle = new Bundle();
							bundle.putSerializable("recordList",
									(Serializable) recordList);
							startActivity(ZhentiExamItemActivity.this,
									ZhentiExamAssignActivity.class,
									bundle);
							dialog.dismiss();
							back();
						}
					});
		}
		dialog.show();
	}

	/**
	 * 获取内容View
	 * 
	 * @return
	 * @Title: createView
	 */
	private View createView() {
		// A new page is inflated for every question. The option fields are reassigned to this
		// page, so later listeners and font changes act on the newest view.
		MyScrollView resultView = (MyScrollView) LayoutInflater.from(this)
				.inflate(R.layout.view_zhenti_item_content, null);
		String title = TStringUtils.toDBC(list.get(currentPosition)
				.getExam_title());
		// Type "1" is single choice, "2" is multiple choice, and any other value gets the third
		// label. `onCheckedChanged` enforces a single selection only for type "1".
		if (list.get(currentPosition).getExam_type().equals("1")) {
			title += "<font color=\"#393cc5\">(单项选择)</font>";
		} else if (list.get(currentPosition).getExam_type().equals("2")) {
			title += "<font color=\"#393cc5\">(多项选择)</font>";
		} else {
			title += "<font color=\"#393cc5\">(不定项选择)</font>";
		}
		tv_item_title = (TextView) resultView.findViewById(R.id.tv_item_title);
		tv_item_title.setText(Html.fromHtml(title));
		cb_a = (CheckBox) resultView.findViewById(R.id.cb_select_item_a);
		cb_b = (CheckBox) resultView.findViewById(R.id.cb_select_item_b);
		cb_c = (CheckBox) resultView.findViewById(R.id.cb_select_item_c);
		cb_d = (CheckBox) resultView.findViewById(R.id.cb_select_item_d);
		cb_a.setText(list.get(currentPosition).getExam_choose1());
		cb_b.setText(list.get(currentPosition).getExam_choose2());
		cb_c.setText(list.get(currentPosition).getExam_choose3());
		cb_d.setText(list.get(currentPosition).getExam_choose4());
		
		// Reset first so the mark button never keeps the previous question's state. The branch
		// below then sets the icon and the Boolean tag that `onClick` reads.
		btn_zhenti_biaoji.setTag(false);
		btn_zhenti_biaoji.setCompoundDrawables(null, biaojiDrawable, null, null);

		tv_current_count
				.setText(String.valueOf(currentPosition + 1));
		// Fires the favourite listener when the state changes. See `registerListener`.
		cb_add_fav.setChecked(recordList.get(currentPosition).isFav());
		if (recordList.get(currentPosition).isMarked()) {
			btn_zhenti_biaoji.setCompoundDrawables(null, biaojiDrawableActive,
					null, null);
			btn_zhenti_biaoji.setTag(true);
		} else {
			btn_zhenti_biaoji.setCompoundDrawables(null, biaojiDrawable, null,
					null);
			btn_zhenti_biaoji.setTag(false);
		}

		// Answers are restored before the option listeners are attached below. Restoring therefore
		// does not append answers again or write to the database.
		if (recordList.get(currentPosition).getMyAnswer().size() > 0) {
			List<String> answer = recordList.get(currentPosition).getMyAnswer();
			for(int i=0;i<answer.size();i++)
			{
				TLogger.d(TAG, answer.get(i));
				// Any value other than A, B or C checks D.
				if(answer.get(i).equals("A"))
				{
					cb_a.setChecked(true);
				}else if(answer.get(i).equals("B"))
				{
					cb_b.setChecked(true);
				}else if(answer.get(i).equals("C"))
				{
					cb_c.setChecked(true);
				}else
					cb_d.setChecked(true);
			}
		} 
				
		// The listeners go on only after restoration. From here on every user toggle records an
		// answer and saves it.
		cb_a.setOnCheckedChangeListener(this);
		cb_b.setOnCheckedChangeListener(this);
		cb_c.setOnCheckedChangeListener(this);
		cb_d.setOnCheckedChangeListener(this);
		// Font size is applied per page because each new page starts from the layout's default
		// sizes.
		getFontSize();
		return resultView;
	}

	/**
	 * 获取字体大小
	 * 
	 * @Title: getFontSize
	 */
	private void getFontSize() {
		// Preference values 1 to 4 choose small to largest, and a missing key means 2 (middle).
		// Any other value leaves the layout's sizes unchanged.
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

	/**
	 * 改变字体大小
	 * 
	 * @param fontSize
	 * @Title: changeFontSize
	 */
	private void changeFontSize(int fontSize) {
		tv_item_title.setTextSize(fontSize);
		cb_a.setTextSize(fontSize);
		cb_b.setTextSize(fontSize);
		cb_c.setTextSize(fontSize);
		cb_d.setTextSize(fontSize);
	}

	/**
	 * Called by the flipper for the next page. On the last question the index stays, and the same
	 * question is built again.
	 */
	@Override
	public View getNextView() {
		// 下一项
		if (currentPosition < list.size() - 1)
			currentPosition++;
		tv_current_count
				.setText(String.valueOf(currentPosition + 1));
		return createView();
	}

	/**
	 * At index 0 nothing changes, and `createView` rebuilds the first question.
	 */
	@Override
	public View getPreviousView() {
		// 上一项
		if (currentPosition > 0) {
			currentPosition--;
			tv_current_count
					.setText(String.valueOf(currentPosition + 1));
		}
		return createView();
	}

	@Override
	public void onClick(View v) {
		// The buttons share this handler, distinguished by view id. The options and the favourite
		// box use their own listeners.
		switch (v.getId()) {
		// 返回按钮
		case R.id.btn_back:
			sureToFinish();
			break;
		// 上一题按钮
		case R.id.btn_fling_to_pre:
			vf_item_content.flingToPrevious();
			break;
		// 下一题按钮
		case R.id.btn_fling_to_next:
			vf_item_content.flingToNext();
			break;
		// 交卷按钮 
		case R.id.btn_exam_jiaojuan:
			// Submitting with no answered question is refused, so a result is never scored with
			// every question unanswered.
			int count = 0;
			for (int i = 0; i < recordList.size(); i++) {
				if (recordList.get(i).isDone())
					count++;
			}
			if (count == 0) {
				SimplePrompt.getIntance().showErrorMessage(this, "您未做任何题目");
				return;
			}
			// This dialog can be cancelled. "否" only closes it, and the timer keeps running.
			dialog = new AlertDialog(this).builder().setTitle("是否继续")
					.setMsg("是否确认提交？")
					.setPositiveButton("是", new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 查看试卷
							submit();
							// The same steps as a time-out submit: score and store, open the
							// review screen with the records, then leave.
							Bundle bundle = new Bundle();
							bundle.putSerializable("recordList",
									(Serializable) recordList);
							startActivity(ZhentiExamItemActivity.this,
									ZhentiExamAssignActivity.class,
									bundle);
							dialog.dismiss();
							back();
						}
					}).setNegativeButton("否", new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
			dialog.show();
			break;
		// 未做按钮
		case R.id.btn_exam_weizuo:
			// Hands over the whole record list. The chosen question comes back through
			// `onActivityResult` as "position".
			Bundle bundleWeizuo = new Bundle();
			bundleWeizuo.putSerializable("recordList",
					(Serializable) recordList);
			startActivityForResult(this, CheckNotDoneActivity.class,
					bundleWeizuo, 0);
			break;
		// 标记
		case R.id.btn_exam_biaoji:
			// The tag was set to a Boolean in `createView`. It flips here along with the icon and
			// the record's mark flag.
			if ((Boolean) btn_zhenti_biaoji.getTag()) {
				btn_zhenti_biaoji.setTag(false);
				btn_zhenti_biaoji.setCompoundDrawables(null, biaojiDrawable,
						null, null);

				// Marks are held by `exam_catalog_id`, the same value as the record id, so
				// `setExamRecord` can match them on resume.
				markList.remove(list.get(currentPosition).getExam_catalog_id());
				recordList.get(currentPosition).setMark(false);
			} else {
				btn_zhenti_biaoji.setTag(true);
				btn_zhenti_biaoji.setCompoundDrawables(null,
						biaojiDrawableActive, null, null);
				markList.add(list.get(currentPosition).getExam_catalog_id());
				recordList.get(currentPosition).setMark(true);
			}
			// 更新标记数组
			StringBuilder sbMark = new StringBuilder();
			// Joins with ";" between items. ["x", "y"] becomes "x;y", which is the format
			// `setExamRecord` splits.
			for (int i = 0; i < markList.size(); i++) {
				if (i != markList.size() - 1) {
					sbMark.append(markList.get(i) + ";");
				} else
					sbMark.append(markList.get(i));

			}
			// The whole mark string is rewritten on every toggle, so the stored string always
			// matches `markList`.
			examResultModel.updateMarkArray(result_id, sbMark.toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 交卷
	 * 
	 * @Title: submit
	 */
	private void submit() {
		// Builds ";"-joined id lists of correct and wrong answers for the result row. A separator
		// is added after an id unless it is the last question.
		StringBuilder correctArray = new StringBuilder();
		StringBuilder errorArray = new StringBuilder();
		int score = 0;

		for (int i = 0; i < recordList.size(); i++) {
			// A correct question adds its score and is removed from the user's error book.
			if (recordList.get(i).isCorrect()) {
				score += recordList.get(i).getScore();
				examErrorModel.delete(recordList.get(i).getId(), examType,
						user_id);
				if (i != recordList.size() - 1)
					correctArray.append(recordList.get(i).getId() + ";");
				else
					correctArray.append(recordList.get(i).getId());
			} else {
				// Unanswered questions are neither correct nor wrong here. They add no score and
				// get no error row.
				if (recordList.get(i).isDone()) {
					// Skips questions the user already has in the error book, so a question gets
					// at most one error row however many attempts miss it.
					if (!examErrorModel.isExist(recordList.get(i).getId(),
							user_id)) {
						ExamErrorEntity errorEntity = new ExamErrorEntity();
						errorEntity.setExam_id(recordList.get(i).getId());
						errorEntity.setExam_type(examType);
						errorEntity.setResult_id(result_id);
						errorEntity.setUser_id(user_id);
						errorEntity.setTag_name(list.get(i).getTag_name());
						examErrorModel.insertData(errorEntity);
					}
					if (i != recordList.size() - 1)
						errorArray.append(recordList.get(i).getId() + ";");
					else
						errorArray.append(recordList.get(i).getId());
				}
			}
		}
		ExamResultEntity entity = new ExamResultEntity();
		entity.setResult_id(result_id);
		entity.setErrorArray(errorArray.toString());
		entity.setTrueArray(correctArray.toString());
		// Setting the submitted flag is what marks the attempt as finished in the result row.
		entity.setIsSubmit(1);
		entity.setScore(score);
		examResultModel.updateSubmit(entity);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 当点击为单项时，checkBox只能选中一个
		if (list.get(currentPosition).getExam_type().equals("1")) {
			// Only a check triggers clearing. Unchecking the single chosen option leaves the
			// question unanswered.
			if(isChecked)
			uncheckOther(buttonView.getId());
		}
		switch (buttonView.getId()) {
		case R.id.cb_select_item_a:
			if (isChecked) {
				recordList.get(currentPosition).apppendAnswer("A");
			} else {
				recordList.get(currentPosition).removeAnswer("A");
			}
			break;
		case R.id.cb_select_item_b:
			if (isChecked) {
				recordList.get(currentPosition).apppendAnswer("B");
			} else {
				recordList.get(currentPosition).removeAnswer("B");
			}
			break;
		case R.id.cb_select_item_c:
			if (isChecked) {
				recordList.get(currentPosition).apppendAnswer("C");
			} else {
				recordList.get(currentPosition).removeAnswer("C");
			}
			break;
		case R.id.cb_select_item_d:
			if (isChecked) {
				recordList.get(currentPosition).apppendAnswer("D");
			} else {
				recordList.get(currentPosition).removeAnswer("D");
			}
			break;
		default:
			break;
		}
		// Every toggle saves the current index and remaining time and then this question's answer.
		// One tap on a single-choice question can therefore save several times.
		updateResultWhileDoing();
		resaveRecord();
	}

	/**
	 * 选择后保存到数据库
	 * 
	 * @Title: resaveRecord
	 * @return void
	 */
	private void resaveRecord() {
		// A question counts as answered while it holds at least one chosen option. Otherwise its
		// record row is deleted.
		if (recordList.get(currentPosition).isDone()) {
			ExamAnswerEntity examAnswerEntity = new ExamAnswerEntity();
			List<String> answers = recordList.get(currentPosition).getMyAnswer();
			StringBuilder sbAnswer = new StringBuilder();
			// Joins the selected letters in the order they were chosen. [A, C] becomes "A;C",
			// which `setExamRecord` splits back.
			for (int i = 0; i < answers.size(); i++) {
				if (i != answers.size() - 1)
					sbAnswer.append(answers.get(i) + ";");
				else
					sbAnswer.append(answers.get(i));
			}
			try {
				examAnswerEntity.setAnswer(sbAnswer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			examAnswerEntity.setExam_id(list.get(currentPosition)
					.getExam_catalog_id());
			examAnswerEntity.setResult_id(result_id);
			// If a record row already exists, the answer row and the record's is_true are
			// rewritten.
			if (examRecordModel.isRecordExist(user_id, result_id,
					list.get(currentPosition).getExam_catalog_id())) {
				examAnswerModel.updateAnswer(examAnswerEntity);
				examRecordModel.updateIsTrue(result_id, list.get(currentPosition)
						.getExam_catalog_id(), recordList.get(currentPosition).isCorrect());
				return;
			} else {
				// The first answer to a question in this attempt creates both an answer row and a
				// record row.
				ExamRecordEntity examRecordEntity = new ExamRecordEntity();
				examRecordEntity.setExam_id(list.get(currentPosition)
						.getExam_catalog_id());
				examRecordEntity.setExam_type(examType);
				examRecordEntity.setResult_id(result_id);
				examRecordEntity.setUser_id(user_id);
				examRecordEntity.setTag_name(list.get(currentPosition)
						.getTag_name());
				// `is_true` is set to 1 only when the answer is correct. Otherwise the entity
				// keeps its default.
				if (recordList.get(currentPosition).isCorrect())
					examRecordEntity.setIs_true(1);
				// The record's time is the wall clock in milliseconds at first answer.
				examRecordEntity
						.setTime(String.valueOf(System.currentTimeMillis()));
				examAnswerModel.insertData(examAnswerEntity);
				examRecordModel.insertData(examRecordEntity);
			}

		} else {
			examRecordModel.deleteRecord(result_id, list.get(currentPosition)
					.getExam_catalog_id());
			return;
		}
	}

	/**
	 * 对其他选项设置为取消选中
	 * 
	 * @param id
	 * @Title: uncheckOther
	 */
	private void uncheckOther(int id) {
		// Unchecks the three other options of the current page. With the listeners attached, each
		// of those changes runs `onCheckedChanged` again.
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
	public int[] getCurrentPostion() {
		// Reports the zero-based index and total for the flipper listener contract. Question 5 of
		// 100 gives {4, 100}.
		return new int[] { currentPosition, allCount };
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returns the pooled handle, pauses and drops the timer so no tick or time-out runs after
		// destruction, and closes any open dialog.
		getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(
				sqlLiteDatabase);
		if (countdownTimer != null)
			countdownTimer.pause();
		countdownTimer = null;
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed choice from the unanswered-questions list jumps there. The page is
		// replaced with the selected question, defaulting to index 0.
		if (resultCode == RESULT_OK) {
			currentPosition = data.getIntExtra("position", 0);
			vf_item_content.removeAllViews();
			vf_item_content.addView(createView());
			return;
		}

	}

	@Override
	public void onBackPressed() {
		// The back key asks for confirmation instead of closing the exam.
		sureToFinish();
	}

	/**
	 * 备注当前退出时状态标记
	 * 
	 * @Title: sureToFinish
	 */
	private void sureToFinish() {
		// The confirm dialog cannot be dismissed by tapping outside. "否" closes it without side
		// effects.
		dialog = new AlertDialog(this).builder().setTitle("是否继续")
				.setMsg("是否确认退出考试？").setCancelable(false)
				.setPositiveButton("是", new OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
						// Counts answered questions after leaving. None answered deletes the
						// attempt, and otherwise the remaining seconds are saved for resuming.
						int count = 0;
						for (int i = 0; i < recordList.size(); i++) {
							if (recordList.get(i).isDone())
								count++;
						}
						if (count == 0) {
							// 当什么都没有做时需删除该次考试资料
							examResultModel.delete(result_id);
						} else {
							// 未提交试卷退出需修改最后退出时间
							examResultModel.updateLastTime(allTime, result_id);
						}
					}
				}).setNegativeButton("否", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in `onPause`. The pairing keeps one registration at a
		// time, because unregistering a receiver that was not registered throws.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// 继续计时
		if (countdownTimer != null && isHomeClicked) {
			isHomeClicked = false;
			countdownTimer.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mHomeKeyEventReceiver);
	}

	// 监听home事件标识
	private boolean isHomeClicked = false;
	// 定义广播接收
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		// System close-dialogs broadcasts carry a "reason" extra, and the value "homekey" marks a
		// home-key press.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (SYSTEM_HOME_KEY.equals(reason)) {
					// Setting the flag lets `onResume` know this pause came from the home key and
					// should be resumed.
					isHomeClicked = true;
					// 点击完home后暂停计数
					if (countdownTimer != null)
						countdownTimer.pause();

				}
			}
		}
	};

}
