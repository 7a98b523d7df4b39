/*
 * Shows a flippable set of exam questions for the given id and type, one page per question, and
 * lets the user pick options, submit them, and reveal the correct answer. onCreate reads the id
 * and type from the intent and posts them to the server. The reply is decrypted and parsed into
 * two lists built in step, one of questions and one of answer records. setView then puts the first
 * page into the flipper. The flipper asks for further pages through getNextView and
 * getPreviousView, and both build each page from the item at currentPosition. Checkbox changes
 * write the picked letters into that item's record, which submit and check-answer then read.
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaoshiNiudaoRelatedActivity extends BaseActivity implements MyViewFlipper.OnViewFlipperListener,CompoundButton.OnCheckedChangeListener,View.OnClickListener{

	/**
	 * Preference store that getFontSize reads the chosen text size from.
	 */
	private TAIConfig config;
	private AsyncHttpClient httpClient;
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.btn_fling_to_next)
	private Button btn_fling_to_next;
	@InjectView(id = R.id.btn_fling_to_pre)
	private Button btn_fling_to_pre;
	@InjectView(id = R.id.vf_item_content)
	private MyViewFlipper vf_item_content;
	private CheckBox cb_a,cb_b,cb_c,cb_d;
	private Button btn_submit;	
	@InjectView(id = R.id.tv_current_count)
	private TextView tv_current_count;
	@InjectView(id = R.id.tv_all_count)
	private TextView tv_all_count;
	private TextView tv_item_title;
	private TextView tv_correct_answer;
	private Button btn_check_answer;
	/**
	 * Question id and type taken from the intent extras and sent unchanged as the request
	 * parameters.
	 */
	private String id;
	private String type;
	/**
	 * list and records are filled together in initData, so index i in one always matches index i
	 * in the other.
	 */
	private List<ZhentiExamItem> list;
	private List<ExamRecord> records;
	/**
	 * Index of the question on screen, kept within 0..list.size()-1 by the flipper callbacks and
	 * used to index both lists.
	 */
	private int currentPosition=0;
	private static final String TAG="ZhentiRelated";
	/**
	 * Number of items in the server's content array; it is shown as the "/total" label and
	 * returned by getCurrentPostion.
	 */
	private int allCount=0;
	
	@Override
	protected void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		Bundle bundle=getIntent().getExtras();
		config=getTAApplication().getPreferenceConfig();
		id=bundle.getString("id");
		type=bundle.getString("type");
		// Nothing is drawn until the request succeeds, because setView runs only from initData.
		initRequest();
	}
	
	private void initRequest(){
		httpClient=getTAApplication().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("type", type);
		// The parameters are signed before posting; the reply arrives on the handler's callbacks.
		httpClient.post(AppConfig.XIANGGUANFATIAOURL, HttpRequestSignUtil.signRequest(params),new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The raw bytes become the string that initData decrypts and parses; a
				// JSONException here ends in an error prompt instead of a page.
				String result=TStringUtils.byteToString(responseBody);
				try {
					initData(result);
				} catch (JSONException e) {
					TLogger.e(TAG, "解析json数据失败");
					SimplePrompt.getIntance().showErrorMessage(XiaoshiNiudaoRelatedActivity.this, AppConfig.NETERRORMSG);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				TLogger.e(TAG, "网络连接失败");
				SimplePrompt.getIntance().showErrorMessage(XiaoshiNiudaoRelatedActivity.this, AppConfig.NETERROR);
			}
			
		});
	}
	private void initData(String data) throws JSONException{
		// If decryption throws, data keeps its undecrypted value and the JSON parse below still
		// runs on it.
		try {
			data=DESUtils.decryptDES(data, AppConfig.DES_KEY);
		} catch (Exception e) {
			TLogger.e(TAG, "解密数据失败");
		}
		list=new ArrayList<ZhentiExamItem>();
		records = new ArrayList<ExamRecord>();
		JSONObject object=new JSONObject(data);
		// Only errorCode 0 builds pages; any other code shows the network error message and leaves
		// the flipper empty.
		int code=object.getInt("errorCode");
		if(code==0){
			JSONArray array=object.getJSONArray("content");
			allCount=array.length();
			for(int i=0;i<array.length();i++){
				JSONObject jObject=array.getJSONObject(i);
				ZhentiExamItem item=new ZhentiExamItem();
				ExamRecord record = new ExamRecord();
				item.setId(jObject.getString("id"));
				item.setExam_catalog_id(jObject.getString("law_content_id"));
				item.setExam_type(jObject.getString("law_exercise_exam_type"));
				item.setExam_title(jObject.getString("law_exercise_exam_title").trim());
				item.setExam_choose1(jObject.getString("law_exercise_exam_choose1").trim());
				item.setExam_choose2(jObject.getString("law_exercise_exam_choose2").trim());
				item.setExam_choose3(jObject.getString("law_exercise_exam_choose3").trim());
				item.setExam_choose4(jObject.getString("law_exercise_exam_choose4").trim());
				// Spaces are stripped from the answer, and the same string is copied into the
				// record as its correct answer.
				item.setExam_answer(TStringUtils.delSpace(jObject.getString("law_exercise_exam_answer")));
				record.setCorrectAnswer(item.getExam_answer());
				// The record takes the item's law_content_id, not its own id.
				record.setId(item.getExam_catalog_id());
				records.add(record);
				list.add(item);
			}
			// setView runs only after the whole array is parsed, so both lists are complete before
			// the first page is built.
			setView();
		}else{
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
		}
	}
	
	
	@Override
	protected void registerListener(){
		vf_item_content.setOnViewFlipperListener(this);
		btn_back.setOnClickListener(this);
		btn_fling_to_next.setOnClickListener(this);
		btn_fling_to_pre.setOnClickListener(this);
	}
	@Override
	public View getNextView() {
		// On the last question the position does not move, so a fresh page for the same question
		// is returned.
		if(currentPosition < list.size()-1){
			currentPosition=currentPosition+1;
		}
		return createView();
	}
	@Override
	public View getPreviousView() {
		if(currentPosition > 0){
			currentPosition=currentPosition-1;
		}
		return createView();
	}
	@Override
	public int[] getCurrentPostion() {
		// The flipper gets the index and the total, for example {0, 12} on the first of 12
		// questions.
		return new int[]{currentPosition,allCount};
	}
	private void setView(){
		tv_all_count.setText("/"+allCount);
		// Only the first page is added here; later pages come from the flipper through getNextView
		// and getPreviousView.
		vf_item_content.addView(createView());
		SimplePrompt.getIntance().dismiss();
	}
	
	/**
	 * Inflates a new page on each call and points the checkbox, button and text fields at it, so
	 * those fields always refer to the most recently built page.
	 */
	private View createView(){
		MyScrollView resultView=(MyScrollView)LayoutInflater.from(this).inflate(R.layout.view_zhenti_related_item_content, null);
		cb_a=(CheckBox)resultView.findViewById(R.id.cb_select_item_a);
		cb_b=(CheckBox)resultView.findViewById(R.id.cb_select_item_b);
		cb_c=(CheckBox)resultView.findViewById(R.id.cb_select_item_c);
		cb_d=(CheckBox)resultView.findViewById(R.id.cb_select_item_d);
		btn_submit = (Button)resultView.findViewById(R.id.btn_submit);
		String titleType="<font color=\"#393cc5\">(简答题)</font>";
		// Types "1", "2" and "3" get a coloured choice label after the title; any other type keeps
		// the short-answer label and hides the four options and the submit button.
		if(list.get(currentPosition).getExam_type().equals("1")){
			titleType="<font color=\"#393cc5\">(单项选择)</font>";
		}else if(list.get(currentPosition).getExam_type().equals("2")){
			titleType="<font color=\"#393cc5\">(多项选择)</font>";
		}else if(list.get(currentPosition).getExam_type().equals("3")){
			titleType="<font color=\"#393cc5\">(不定项选择)</font>";
		}else{
			btn_submit.setVisibility(View.GONE);
			cb_a.setVisibility(View.GONE);
			cb_b.setVisibility(View.GONE);
			cb_c.setVisibility(View.GONE);
			cb_d.setVisibility(View.GONE);
		}
		String title=list.get(currentPosition).getExam_title()+titleType;
		tv_item_title = (TextView) resultView.findViewById(R.id.tv_item_title);
		tv_item_title.setText(Html.fromHtml(title));
		btn_check_answer=(Button)resultView.findViewById(R.id.btn_check_answer);
		tv_correct_answer = (TextView)resultView.findViewById(R.id.tv_correct_answer);
		// The display count is 1-based, so position 0 shows "1".
		tv_current_count.setText(currentPosition+1+"");
		// Earlier picks are restored before the listeners are attached below. Because of that
		// order, restoring does not call onCheckedChanged and append the same letters to the
		// record again.
		if(records.get(currentPosition).getMyAnswer().size() > 0){
			List<String> answer=records.get(currentPosition).getMyAnswer();
			for(int i=0;i<answer.size();i++){
				if(answer.get(i).equals("A")){
					cb_a.setChecked(true);
				}else if(answer.get(i).equals("B")){
					cb_b.setChecked(true);
				}else if(answer.get(i).equals("C")){
					cb_c.setChecked(true);
				}else{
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
		// Font size is applied after the title and options are set, on the views of this new page.
		getFontSize();
		return resultView;
	}
	
	private void getFontSize(){
		// With no stored value the middle size (2) is used; values outside 1 to 4 leave the
		// layout's sizes unchanged.
		int fontSize=config.getInt(AppConfig.APP_FONT_SIZE_KEY, 2);
		switch(fontSize){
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
		tv_item_title.setTextSize(size);
		cb_a.setTextSize(size);
		cb_b.setTextSize(size);
		cb_c.setTextSize(size);
		cb_d.setTextSize(size);
	}
	
	/**
	 * Each setChecked(false) here calls onCheckedChanged again with false, which removes that
	 * letter from the current record.
	 */
	private void uncheckOther(int id){
		switch(id){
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
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// For single-choice items (type "1"), checking one box clears the other three first.
		// Example: with A checked, checking C unchecks A, which removes "A" and then adds "C".
		if(list.get(currentPosition).getExam_type().equals("1") && isChecked){
			uncheckOther(button.getId());
		}
		switch(button.getId()){
			case R.id.cb_select_item_a:
				if(isChecked){
					records.get(currentPosition).apppendAnswer("A");
				}else{
					records.get(currentPosition).removeAnswer("A");
				}
				break;
			case R.id.cb_select_item_b:
				if(isChecked){
					records.get(currentPosition).apppendAnswer("B");
				}else{
					records.get(currentPosition).removeAnswer("B");
				}
				break;
			case R.id.cb_select_item_c:
				if(isChecked){
					records.get(currentPosition).apppendAnswer("C");
				}else{
					records.get(currentPosition).removeAnswer("C");
				}
				break;
			case R.id.cb_select_item_d:
				if(isChecked){
					records.get(currentPosition).apppendAnswer("D");
				}else{
					records.get(currentPosition).removeAnswer("D");
				}
				break;
			default:
				break;
		}
	}
	
	private void showAnswer(){
		// Shows the correct answer string, then picks its colour from the current record's done
		// and correct state.
		tv_correct_answer.setText("正确答案是："+list.get(currentPosition).getExam_answer());
		//已经做过且正确的用一种颜色显示，
		//做错的和没有做过的用另一种颜色显示
		if(records.get(currentPosition).isDone()){
			if(records.get(currentPosition).isCorrect()){
				tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_zhentimokao));
			}else{
				tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_fenleijiexi));
			}
		}else{
			tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_fenleijiexi));
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_submit:
				// Submit only reports the result from the record: a success prompt if it is done
				// and correct, an error if it is done and wrong, and a prompt to pick an answer if
				// it is not done.
				if(records.get(currentPosition).isDone()){
					if(records.get(currentPosition).isCorrect()){
						SimplePrompt.getIntance().showSuccessMessage(this, "恭喜您，答对了！");
					}else{
						SimplePrompt.getIntance().showErrorMessage(this, "很遗憾，您答错了！");
					}
				}else{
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
}
