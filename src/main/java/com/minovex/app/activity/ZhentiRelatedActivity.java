/*
 * Fetches questions related to an id and type with a signed POST, DES-decrypts and parses the
 * reply into two index-aligned lists, and shows one question at a time in a MyViewFlipper. The
 * flipper's getNextView and getPreviousView move currentPosition and call createView. createView
 * inflates a fresh page and rebinds the checkbox, button and text fields to it. Checkbox changes
 * add or remove letters in records at currentPosition, and the submit and check-answer buttons
 * read that record's isDone and isCorrect. list and records must stay the same length with
 * matching indices.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.minovex.app.widget.MyScrollView;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.app.widget.viewflipper.MyViewFlipper;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.config.TAIConfig;
import com.minovex.util.extend.app.DESUtils;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相关法条界面
 */
public class ZhentiRelatedActivity extends BaseActivity implements
		MyViewFlipper.OnViewFlipperListener,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * 返回按钮
	 */
	@InjectView(id = R.id.btn_back)
	private Button btn_back;

	/**
	 * 上一题
	 */
	@InjectView(id = R.id.btn_fling_to_pre)
	private Button btn_fling_to_pre;

	/**
	 * 下一题
	 */
	@InjectView(id = R.id.btn_fling_to_next)
	private Button btn_fling_to_next;

	/**
	 * 上方按钮条
	 */
	@InjectView(id = R.id.view_menu_bar)
	private ViewGroup view_menu_bar;

	/**
	 * 实现题目左右滑动的类
	 */
	@InjectView(id = R.id.vf_item_content)
	private MyViewFlipper vf_item_content;

	/**
	 * 菜单开关按钮
	 */
	@InjectView(id = R.id.cb_menu_open_close)
	private CheckBox cb_menu_open_close;

	/**
	 * 题的选项
	 */
	private CheckBox cb_a;
	private CheckBox cb_b;
	private CheckBox cb_c;
	private CheckBox cb_d;

	/**
	 * 提交按钮
	 */
	private Button btn_submit;

	/**
	 * 查看正确答案的按钮
	 */
	private Button btn_check_answer;

	/**
	 * 正确答案展示
	 */
	private TextView tv_correct_answer;

	/**
	 * 总题数
	 */
	@InjectView(id = R.id.tv_all_count)
	private TextView tv_all_count;

	/**
	 * 当前题号
	 */
	@InjectView(id = R.id.tv_current_count)
	private TextView tv_current_count;

	/**
	 * 题题干
	 */
	private TextView tv_item_title;

	/**
	 * 配置
	 */
	private TAIConfig config;

	/**
	 * 异步Http请求
	 */
	private AsyncHttpClient httpClient;

	/**
	 * Both come from the intent extras and are sent as the POST parameters.
	 */
	private String id;

	private String type;

	/**
	 * 考试列表
	 */
	private List<ZhentiExamItem> list;

	/**
	 * 做题记录
	 */
	private List<ExamRecord> records;

	/**
	 * 当前题的位置
	 */
	private int currentPosition = 0;

	/**
	 * 总题数
	 */
	private int allCount = 0;

	private static final String TAG = "ZhentiRelated";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Read before any view is built, because getFontSize needs it in every createView call.
		config = getTAApplication().getPreferenceConfig();
		id = bundle.getString("id");
		type = bundle.getString("type");
		initRequest();
		initMenu();
	}

	@Override
	public void initMenu() {
		super.initMenu();
		cb_menu_open_close
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							popupWindow.showAsDropDown(view_menu_bar);
							// 更新视图
							popupWindow.update();
						}
					}
				});
		// Unchecking the toggle when the popup closes lets the next check show it again; without
		// this the next tap would only uncheck.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				cb_menu_open_close.setChecked(false);
			}
		});
	}

	private void initRequest() {
		httpClient = getTAApplication().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("type", type);
		// A parse failure in onSuccess shows NETERRORMSG, while a transport failure shows
		// NETERROR.
		httpClient.post(AppConfig.XIANGGUANFATIAOURL,
				HttpRequestSignUtil.signRequest(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = TStringUtils.byteToString(responseBody);
						try {
							initData(json);
						} catch (JSONException e) {
							TLogger.e(TAG, "解析json数据失败");
							SimplePrompt.getIntance().showErrorMessage(
									ZhentiRelatedActivity.this,
									AppConfig.NETERRORMSG);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						TLogger.e(TAG, "网络连接失败");
						SimplePrompt.getIntance().showErrorMessage(
								ZhentiRelatedActivity.this, AppConfig.NETERROR);
					}
				});
	}

	private void initData(String json) throws JSONException {
		// If decryption throws, the raw text is kept and parsed as JSON; any parse error then
		// reaches the JSONException handler in onSuccess.
		try {
			json = DESUtils.decryptDES(json, AppConfig.DES_KEY);
		} catch (Exception e) {
			TLogger.e(TAG, "解密数据失败");
		}
		list = new ArrayList<ZhentiExamItem>();
		records = new ArrayList<ExamRecord>();
		JSONObject object = new JSONObject(json);
		// Only errorCode 0 builds the screen; any other code shows an error.
		int error = object.getInt("errorCode");
		if (error == 0) {
			JSONObject content = object.getJSONObject("content");
			// The displayed total comes from the server's count, not from list.size(), so the two
			// can differ.
			allCount = content.getInt("count");
			JSONObject examList = content.getJSONObject("examList");
			// Each key of examList maps to an array whose first element becomes one question, so
			// pages follow the key order of the JSONObject.
			Iterator<?> it = examList.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				JSONArray examArray = examList.getJSONArray(key);
				JSONObject examObject = examArray.getJSONObject(0); // 只取第一个试题
				ZhentiExamItem item = new ZhentiExamItem();
				ExamRecord record = new ExamRecord();
				item.setId(examObject.getString("id"));
				item.setExam_catalog_id(examObject.getString("exam_catalog_id"));
				item.setExam_type(examObject.getString("exam_type"));
				item.setExam_title(examObject.getString("exam_title").trim());
				item.setExam_choose1(examObject.getString("exam_choose1").trim());
				item.setExam_choose2(examObject.getString("exam_choose2").trim());
				item.setExam_choose3(examObject.getString("exam_choose3").trim());
				item.setExam_choose4(examObject.getString("exam_choose4").trim());
				// Spaces are stripped from the answer before it is copied into the record as its
				// correct answer.
				item.setExam_answer(TStringUtils.delSpace(examObject
						.getString("exam_answer")));
				item.setExam_year(examObject.getString("exam_year"));
				item.setExam_roll(examObject.getString("exam_roll"));
				record.setCorrectAnswer(item.getExam_answer());
				// The record takes the catalog id, and records[i] always pairs with list[i]
				// because both are added in the same pass.
				record.setId(item.getExam_catalog_id());
				records.add(record);
				list.add(item);
			}
			// With no questions, setView is skipped and the flipper stays empty.
			if (list.isEmpty()) {// 没有相关真题时不建界面
				SimplePrompt.getIntance().showErrorMessage(this,
						AppConfig.NETERRORMSG);
				return;
			}
			setView();
		} else {
			SimplePrompt.getIntance().showErrorMessage(this,
					AppConfig.NETERRORMSG);
		}
	}

	@Override
	protected void registerListener() {
		vf_item_content.setOnViewFlipperListener(this);
		btn_back.setOnClickListener(this);
		btn_fling_to_next.setOnClickListener(this);
		btn_fling_to_pre.setOnClickListener(this);
		// This is the same show-popup listener as in initMenu; setOnCheckedChangeListener keeps
		// only the last one set.
		cb_menu_open_close
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							popupWindow.showAsDropDown(view_menu_bar);
							// 更新视图
							popupWindow.update();
						}
					}
				});
	}

	/**
	 * 下一题
	 */
	@Override
	public View getNextView() {
		// Clamped at the last index, so flipping past the end rebuilds the same question.
		if (currentPosition < list.size() - 1) {
			currentPosition++;
		}
		return createView();
	}

	/**
	 * 上一题
	 */
	@Override
	public View getPreviousView() {
		// Clamped at 0, so flipping back from the first question rebuilds it.
		if (currentPosition > 0) {
			currentPosition--;
		}
		return createView();
	}

	@Override
	public int[] getCurrentPostion() {
		// Pairs the zero-based position with the server's count.
		return new int[] { currentPosition, allCount };
	}

	/**
	 * 设置界面
	 */
	private void setView() {
		tv_all_count.setText("/" + allCount);
		vf_item_content.addView(createView());
		// Closes the prompt once the first page is in the flipper.
		SimplePrompt.getIntance().dismiss();
	}

	/**
	 * 实现动态更新内容
	 */
	private View createView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		MyScrollView resultView = (MyScrollView) inflater.inflate(
				R.layout.view_zhenti_related_item_content, null);
		// Label parts are the year, the roll as an int (for example "02" becomes 2) and characters
		// 7 to 8 of the catalog id as an int question number, so the catalog id needs at least
		// nine characters.
		String examSource = list.get(currentPosition).getExam_year() + "年•卷"
				+ TStringUtils.toInt(list.get(currentPosition).getExam_roll())
				+ "•第"
				+ TStringUtils.toInt(list.get(currentPosition)
						.getExam_catalog_id().substring(7, 9)) + "题";
		String tail = "";
		// Type "1" is single choice, "2" is multiple choice and any other value is indefinite
		// choice; the coloured tail is HTML rendered by Html.fromHtml.
		if (list.get(currentPosition).getExam_type().equals("1")) {
			tail = "<font color=\"#393cc5\">(单项选择)</font>";
		} else if (list.get(currentPosition).getExam_type().equals("2")) {
			tail = "<font color=\"#393cc5\">(多项选择)</font>";
		} else {
			tail = "<font color=\"#393cc5\">(不定项选择)</font>";
		}
		// The first two characters of the title are dropped, so a shorter title throws.
		String title = "(" + examSource + ") "
				+ list.get(currentPosition).getExam_title().substring(2) + tail;
		tv_item_title = (TextView) resultView.findViewById(R.id.tv_item_title);
		tv_item_title.setText(Html.fromHtml(title));
		// These fields are reassigned on every call, so onCheckedChanged, showAnswer and
		// changeFontSize always act on the most recently created page.
		cb_a = (CheckBox) resultView.findViewById(R.id.cb_select_item_a);
		cb_b = (CheckBox) resultView.findViewById(R.id.cb_select_item_b);
		cb_c = (CheckBox) resultView.findViewById(R.id.cb_select_item_c);
		cb_d = (CheckBox) resultView.findViewById(R.id.cb_select_item_d);
		btn_submit = (Button) resultView.findViewById(R.id.btn_submit);
		btn_check_answer = (Button) resultView
				.findViewById(R.id.btn_check_answer);
		tv_correct_answer = (TextView) resultView
				.findViewById(R.id.tv_correct_answer);

		tv_current_count.setText((currentPosition + 1) + "");
		// Saved answers are re-checked before the listeners are attached below, so restoring them
		// does not append the letters again; any letter other than A, B or C checks D.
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

		// 获取字体设置
		getFontSize();

		return resultView;
	}

	/**
	 * 获取字体大小
	 */
	private void getFontSize() {
		// Defaults to 2 (middle); values outside 1 to 4 leave the layout's text size unchanged.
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
	 */
	private void changeFontSize(int fontSize) {
		tv_item_title.setTextSize(fontSize);
		cb_a.setTextSize(fontSize);
		cb_b.setTextSize(fontSize);
		cb_c.setTextSize(fontSize);
		cb_d.setTextSize(fontSize);
	}

	/**
	 * 解决单选时，要取消其它项的选中
	 * 
	 * @param id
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

	/**
	 * 接口实现：实现多选框的点击选中
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// For single choice, unchecking the other boxes fires this method again with isChecked
		// false, which removes their letters, so the record ends up with only the new letter.
		if (list.get(currentPosition).getExam_type().equals("1") && isChecked) { // 单选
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

	/**
	 * 显示正确答案
	 */
	private void showAnswer() {
		tv_correct_answer.setText("正确答案是："
				+ list.get(currentPosition).getExam_answer());
		// Green-coded colour only for a done and correct record; wrong or unanswered records both
		// use the other colour.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_submit:
			// Submit only reports the result; the verdict comes from the letters already collected
			// in the record, and a record that is not done asks for an answer first.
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
			// The buttons move the flipper the same way a swipe does.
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
}
