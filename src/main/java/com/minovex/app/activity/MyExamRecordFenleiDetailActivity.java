/*
 * Shows a read-only review of classified exam questions the user answered before, with stored
 * answers, correct answers, test points, analyses and favourites. On create it sends one signed
 * request per entry in examIds. Each reply is DES-decrypted and parsed into ZhentiExamItem and
 * ExamRecord pairs, appended in arrival order. When the last reply arrives and at least one
 * question was parsed, setView reorders the questions by examIds and attaches each result_id.
 * setExamRecord then merges stored answers and favourites from SQLite and builds the first page;
 * flipper callbacks rebuild a page for each new currentPosition.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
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
import com.minovex.util.http.BaseRequest;
import com.minovex.util.http.BaseResponse;
import com.minovex.util.http.HttpClientUtil;
import com.minovex.util.http.HttpRequestDelegate;
import com.minovex.util.http.RequestType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own flipper source, click handler and HTTP delegate, so page building, navigation
 * and reply handling all share the fields below.
 */
public class MyExamRecordFenleiDetailActivity extends BaseActivity implements MyViewFlipper.OnViewFlipperListener, View.OnClickListener, HttpRequestDelegate {
	private static final String TAG = "FenleiJiexiDentail";
	/**
	 * Used both to query favourites and as the exam_type stored on new favourites, so reads and
	 * writes stay on the same type.
	 */
	private static final int EXAM_TYPE_FENLEI = 2;
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	// 标题
	@InjectView(id = R.id.tv_title)
	private TextView tv_title;
	@InjectView(id = R.id.vf_item_content)
	private MyViewFlipper vf_item_content;
	@InjectView(id = R.id.tv_current_count)
	private TextView tv_current_count;
	@InjectView(id = R.id.tv_all_count)
	private TextView tv_all_count;
	@InjectView(id = R.id.btn_fling_to_pre)
	private Button btn_fling_to_pre;
	@InjectView(id = R.id.btn_fling_to_next)
	private Button btn_fling_to_next;
	@InjectView(id = R.id.cb_add_fav)
	private CheckBox cb_add_fav;

	/**
	 * These widget fields are reassigned on every createView call, so they always point at the
	 * most recently built page; changeFontSize and the expand listener act on that page only.
	 */
	private CheckBox cb_a, cb_b, cb_c, cb_d;//选择框
	private TextView tv_correct_answer;//正确答案
	private TextView tv_analysis;//解析内容
	private CheckBox btn_point_open;//考点按钮
	private CheckBox btn_analysis_open;//解析按钮
	private TextView tv_point;//考点内容
	private TextView tv_item_title;//题干

	/**
	 * Read from the intent extras; its order sets the question order, and its size sets both the
	 * number of requests and the number of replies awaited.
	 */
	private ArrayList<ExamAnswerEntity> examIds;//分类的id号,需要向服务器进行请求
	private List<ZhentiExamItem> list;

	private int currentPosition = 0;
	private int allCount = 0;//表示总的数量
	/**
	 * Counts successful and failed replies alike; setView waits until it equals examIds.size().
	 */
	private int replyCount = 0;//已收到的回复数，含失败的
	//记录本单元分类模考试卷的答题情况的list
	private List<ExamRecord> records;
	private AsyncHttpClient httpClient;
	private TAIConfig config;
	private ExamAnswerModel examAnswerModel;
	private ExamFavModel examFavModel;
	private TSQLiteDatabase sqlLiteDatabase;
	//负责数据存取的type值
	private int exam_type = EXAM_TYPE_FENLEI;
	private String user_id = getTAApplication().getUserInfo().getUuid();
	private int animationDuration = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first because initRequest iterates over the examIds it loads.
		initViews();
		initRequest();
	}

	private void initViews() {
		Bundle bundle = getIntent().getExtras();
		examIds = (ArrayList<ExamAnswerEntity>) bundle.getSerializable("examIds");
		httpClient = getTAApplication().getHttpClient();
		config = getTAApplication().getPreferenceConfig();
		// Taken from the pool here and handed back in onDestroy.
		sqlLiteDatabase = getTAApplication().getSQLiteDatabasePool().getSQLiteDatabase();
		records = new ArrayList<ExamRecord>();
		list = new ArrayList<ZhentiExamItem>();
		examAnswerModel = new ExamAnswerModel(sqlLiteDatabase);
		examFavModel = new ExamFavModel(sqlLiteDatabase);
	}

	private void initRequest() {
		// The loading prompt stays up until setExamRecord dismisses it after the first page is
		// built.
		SimplePrompt.getIntance().showLoadingMessage(this, "正在加载，请稍后", true);
		// Every request carries the same type, so replies cannot be told apart by type; setView
		// matches them to examIds by exercise_id instead.
		for (int i = 0; i < examIds.size(); i++) {
			BaseRequest req = new BaseRequest();
			req.requestURL = AppConfig.FENLEIJIEXIDETAILBYONE;
			req.delegate = this;
			req.type = RequestType.REQUEST_FENLEI_FAULT;
			RequestParams params = new RequestParams();
			params.put("id", examIds.get(i).getExam_id());
			req.params = HttpRequestSignUtil.signRequest(params);
			HttpClientUtil.getIntance().request(req, httpClient);
		}
	}

	/**
	 * 功能:解析试卷详情数据;
	 */
	private void initData(String res) throws JSONException {
		// If decryption throws, res keeps the raw reply text and is parsed as is.
		try {
			res = DESUtils.decryptDES(res, AppConfig.DES_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing key throws JSONException to reciveHttpRespondInfo; items parsed before the
		// failing one stay in list with their records.
		JSONObject result = new JSONObject(res);
		int error_id = result.getInt("errorCode");
		if (error_id == 0) {
			JSONArray array = result.getJSONArray("content");
			for (int i = 0; i < array.length(); i++) {
				ZhentiExamItem zti = new ZhentiExamItem();
				JSONObject contentJson = array.getJSONObject(i);
				zti.setId(contentJson.getString("id"));//ID号
				ExamRecord record = new ExamRecord();
				zti.setExam_catalog_id(contentJson.getString("exercise_id"));//试题的ID号
				zti.setExam_title(contentJson.getString("exercise_title"));//显示标题
				zti.setExam_choose1(contentJson.getString("exercise_choose1"));//选项1
				zti.setExam_choose2(contentJson.getString("exercise_choose2"));//选项2
				zti.setExam_choose3(contentJson.getString("exercise_choose3"));//选项3
				zti.setExam_choose4(contentJson.getString("exercise_choose4"));//选项4
				zti.setExam_answer(contentJson.getString("exercise_answer"));//答案
				zti.setExam_point(contentJson.getString("exercise_point"));//考点
				zti.setTag_name(contentJson.getString("tag_name"));//标签名称
				zti.setExam_analysis(contentJson.getString("exercise_anaysis"));//解析
				zti.setExam_type(contentJson.getString("exercise_type"));//问题的类型
				// list and records grow in step, one item and one record per iteration, so index j
				// in one matches index j in the other; setView relies on this pairing.
				list.add(zti);
				//填充行为类记录集合
				record.setCorrectAnswer(zti.getExam_answer());
				//此时record赋值的是exercise的ID号，规定在id中传入的是exercise的ID号
				record.setId(zti.getExam_catalog_id());
				// The record id is the exercise_id, which setView matches against examIds and
				// setExamRecord matches against answer entities and favourite ids.
				records.add(record);
			}
		} else {
			//显示服务器出现错误
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
			// The reply still counts toward replyCount, so the remaining questions can still be
			// shown.
			TLogger.e(TAG, "网络请求失败，错误码不是0");
		}
	}

	/**
	 * 功能:设置初始界面
	 */
	private void setView() {
		// 回复顺序不定：按examIds的顺序排列题目和记录，并配上各自的result_id；没取到的题略过
		ArrayList<ZhentiExamItem> replies = new ArrayList<ZhentiExamItem>(list);
		// Removing index j from both copies keeps them aligned. Example: examIds [e2, e1] and
		// replies [e1, e2] give a match for e2 at j=1, leaving [e1], then e1 at j=0, so list ends
		// as [e2, e1]. An id with no reply is skipped, and an id listed twice takes a second
		// matching reply only if one exists.
		ArrayList<ExamRecord> replyRecords = new ArrayList<ExamRecord>(records);
		list.clear();
		records.clear();
		for (ExamAnswerEntity examId : examIds) {
			for (int j = 0; j < replies.size(); j++) {
				if (replies.get(j).getExam_catalog_id().equals(examId.getExam_id())) {
					list.add(replies.remove(j));
					records.add(replyRecords.remove(j));
					records.get(records.size() - 1).setResult_id(examId.getResult_id());
					break;
				}
			}
		}
		// allCount is the number of matched questions, which can be smaller than examIds.size().
		allCount = list.size();
		tv_all_count.setText("/" + allCount);
		setExamRecord();
	}

	/**
	 * 功能:准备行为数据(即用户的答题历史)
	 */
	private void setExamRecord() {
		//根据result_id从数据库查询所有相关的答过的题
		StringBuilder sbResultIds = new StringBuilder();
		// Joins every result_id from examIds, including ids whose question did not arrive, as
		// quoted literals. Example: 7 and 8 give '7','8'.
		for (int i = 0; i < examIds.size(); i++) {
			//完成分类的result_id的拼接
			if(i != examIds.size() - 1){
				sbResultIds.append(toSqlLiteral(examIds.get(i).getResult_id()) + ",");	
			}else{
				sbResultIds.append(toSqlLiteral(examIds.get(i).getResult_id()));					
			}
		}
		List<ExamAnswerEntity> entities = examAnswerModel.getAnswersResults(sbResultIds.toString());
		// Fetches the favourite ids stored for this user under this activity's type.
		List<String> favIds = examFavModel.getFavList(EXAM_TYPE_FENLEI, user_id);
		//从数据库获取答题数据
		for (int i = 0; i < records.size(); i++) {
			if (entities != null) {
				//只取第一条匹配的答题记录
				for (ExamAnswerEntity entity : entities) {
					if (entity != null && entity.getExam_id().equals(records.get(i).getId())
							&& records.get(i).getResult_id().equals(entity.getResult_id())) {
						// A stored answer such as "A;C" is split and appended as A and then C.
						String[] answers_str = entity.getAnswer().split(";");
						for (int s = 0; s < answers_str.length; s++) {
							records.get(i).apppendAnswer(answers_str[s]);
						}
						break;
					}
				}
			}
			// The record is marked as a favourite when any stored favourite id equals its exercise
			// id.
			if (favIds.size() > 0) {
				for (String favId : favIds) {
					if (records.get(i).getId().equals(favId)) {
						records.get(i).setFav(true);
					}
				}
			}
		}

		// Only the page for currentPosition, which is still 0, is added here; later pages come
		// from getNextView and getPreviousView.
		vf_item_content.addView(createView());
		SimplePrompt.getIntance().dismiss();
	}

	/**
	 * 功能:将值转为带引号的SQL字符串字面量
	 */
	private static String toSqlLiteral(Object value) {
		// Doubles each single quote, so O'B becomes 'O''B'; a null value becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * 功能:创建view;
	 */
	private View createView() {
		// Inflates a fresh page on every call instead of reusing views.
		MyScrollView view = (MyScrollView) LayoutInflater.from(this).inflate(R.layout.view_myrecord_fenlei_detail, null);

		cb_a = (CheckBox) view.findViewById(R.id.cb_select_item_a);
		cb_b = (CheckBox) view.findViewById(R.id.cb_select_item_b);
		cb_c = (CheckBox) view.findViewById(R.id.cb_select_item_c);
		cb_d = (CheckBox) view.findViewById(R.id.cb_select_item_d);
		tv_point = (TextView) view.findViewById(R.id.tv_point);
		tv_analysis = (TextView) view.findViewById(R.id.tv_analysis);

		btn_point_open = (CheckBox) view.findViewById(R.id.cb_close_open_point);
		btn_analysis_open = (CheckBox) view.findViewById(R.id.cb_close_open_analysis);

		tv_point.setText(TStringUtils.toDBC(list.get(currentPosition).getExam_point()));
		tv_analysis.setText(TStringUtils.toDBC(list.get(currentPosition).getExam_analysis()));
		// cb_add_fav is shared by all pages. When this changes its state, its registered listener
		// fires for currentPosition: checking takes the guarded insert path, and unchecking
		// deletes the favourite.
		cb_add_fav.setChecked(records.get(currentPosition).isFav());
		
		tv_correct_answer = (TextView) view.findViewById(R.id.tv_correct_answer);
		
		//此处开始要设置的是题目的类型
		String suffix = "单项选择";
		// Codes "1", "2" and "3" get a coloured suffix. Any other code keeps the plain suffix and
		// hides all four option boxes.
		if(list.get(currentPosition).getExam_type().equals("1")){
			suffix = "<font color=\"#393cc5\">(单项选择)</font>";				
		}else if(list.get(currentPosition).getExam_type().equals("2")){
			suffix = "<font color=\"#393cc5\">(多项选择)</font>";	
		}else if(list.get(currentPosition).getExam_type().equals("3")){
			suffix = "<font color=\"#393cc5\">(不定项选择)</font>";				
		}else{
			cb_a.setVisibility(View.GONE);
			cb_b.setVisibility(View.GONE);
			cb_c.setVisibility(View.GONE);
			cb_d.setVisibility(View.GONE);
		}
		//此处结束要设置的是题目的类型
		String stem = list.get(currentPosition).getExam_title().substring(2)+suffix;
		tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
		tv_item_title.setText(Html.fromHtml(stem));

		tv_correct_answer = (TextView) view.findViewById(R.id.tv_correct_answer);

		tv_current_count.setText((currentPosition + 1) + "");

		// Stored answers "A", "B" and "C" check their own box, and any other value checks D. When
		// the record is not correct, the chosen boxes get the red icon.
		if (records.get(currentPosition).getMyAnswer().size() > 0) {
			List<String> answer = records.get(currentPosition).getMyAnswer();
			for (int i = 0; i < answer.size(); i++) {
				if (answer.get(i).equals("A")) {
					cb_a.setChecked(true);
					//注意:本人实际做错的题目显示红色
					if (records.get(currentPosition).isCorrect() == false) {
						cb_a.setButtonDrawable(R.drawable.icon_checked_red);
					}
				} else if (answer.get(i).equals("B")) {
					cb_b.setChecked(true);
					//注意:本人实际做错的题目显示红色
					if (records.get(currentPosition).isCorrect() == false) {
						cb_b.setButtonDrawable(R.drawable.icon_checked_red);
					}
				} else if (answer.get(i).equals("C")) {
					cb_c.setChecked(true);
					//注意:本人实际做错的题目显示红色
					if (records.get(currentPosition).isCorrect() == false) {
						cb_c.setButtonDrawable(R.drawable.icon_checked_red);
					}
				} else {
					cb_d.setChecked(true);
					//注意:本人实际做错的题目显示红色
					if (records.get(currentPosition).isCorrect() == false) {
						cb_d.setButtonDrawable(R.drawable.icon_checked_red);
					}
				}
			}
		}
		cb_a.setText(list.get(currentPosition).getExam_choose1());
		cb_b.setText(list.get(currentPosition).getExam_choose2());
		cb_c.setText(list.get(currentPosition).getExam_choose3());
		cb_d.setText(list.get(currentPosition).getExam_choose4());

		//禁用多选框的功能
		cb_a.setClickable(false);
		cb_b.setClickable(false);
		cb_c.setClickable(false);
		cb_d.setClickable(false);

		//答对时给正确答案字体设置颜色
		if (records.get(currentPosition).isCorrect()) {
			tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_zhentimokao));
		}
		tv_correct_answer.setText("正确答案：" + list.get(currentPosition).getExam_answer());
		
		// One listener serves both toggles and dispatches on view id: checking expands the text
		// with type 0, and unchecking collapses it with type 1.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
		//设置字体大小
		getFontSize();
		return view;
	}

	/**
	 * 功能:获取字体大小配置
	 */
	private void getFontSize() {
		// Defaults to 2 (middle) when nothing is stored; values outside 1 to 4 leave the layout's
		// sizes unchanged.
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
	 * 功能:更改字体大小
	 */
	private void changeFontSize(int size) {
		tv_item_title.setTextSize(size);
		cb_a.setTextSize(size);
		cb_b.setTextSize(size);
		cb_c.setTextSize(size);
		cb_d.setTextSize(size);
		tv_analysis.setTextSize(size);
		tv_point.setTextSize(size);
		tv_correct_answer.setTextSize(size);
	}

	/**
	 * 功能:设置动画
	 */
	private void animateView(View v, int type) {
		Animation anim = new ExpandCollapseAnimation(v, type);
		// Every expand or collapse lasts animationDuration, which is 400 ms.
		anim.setDuration(animationDuration);
		v.startAnimation(anim);
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		vf_item_content.setOnViewFlipperListener(this);
		btn_fling_to_next.setOnClickListener(this);
		btn_fling_to_pre.setOnClickListener(this);

		// Always acts on the record at currentPosition, that is, the page built last.
		cb_add_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ExamFavouriteEntity favEntity = new ExamFavouriteEntity();
					favEntity.setExam_id(records.get(currentPosition).getId());
					favEntity.setExam_type(exam_type);
					favEntity.setUser_id(user_id);
					favEntity.setTag_name(list.get(currentPosition).getTag_name());
					//先判断是否已经收藏过了
					if (examFavModel.isExist(user_id, favEntity.getExam_id()) == false) {
						examFavModel.insert(favEntity);
					}
					records.get(currentPosition).setFav(true);
				} else {
					// Deletion is narrowed by exam id, type and user.
					examFavModel.delete(records.get(currentPosition).getId(), exam_type, user_id);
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
	public View getNextView() {
		// Clamps at the last question, where the returned page shows the same question again. The
		// index must change before createView because createView reads it.
		if (currentPosition < list.size() - 1) {
			currentPosition++;
		}
		return createView();
	}

	@Override
	public View getPreviousView() {
		// Clamps at 0, so moving back from the first question rebuilds the first page.
		if (currentPosition > 0) {
			currentPosition--;
		}
		return createView();
	}

	@Override
	public int[] getCurrentPostion() {
		// Example: on the third of five matched questions this returns [2, 5].
		int[] poisiton = new int[2];
		poisiton[0] = currentPosition;
		poisiton[1] = allCount;
		return poisiton;
	}

	@Override
	public void reciveHttpRespondInfo(BaseResponse res) {
		// A non-success code is logged and shown, but it still counts toward replyCount below.
		if (res.resultCode == AppConfig.NETSUCCESSCODE) {
			String result = res.resultMessage;
			switch (res.type) {
			case REQUEST_FENLEI_FAULT:
				try {
					initData(result);
				} catch (JSONException e) {
					TLogger.e(TAG, "解析数据失败");
					SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
				}
				break;
			default:
				break;
			}
		} else {
			TLogger.e(TAG, "网络连接失败");
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
		}
		//每题的回复都到了再显示取到的题
		if (++replyCount == examIds.size() && list.size() > 0) {
			setView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returns the database taken in initViews to the pool.
		getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(sqlLiteDatabase);
	}
}
