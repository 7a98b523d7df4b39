/*
 * Shows one past exam question together with the options the user picked and the correct answer.
 * onCreate runs initData, which reads year, roll, position and the chosen answer letters from the
 * intent extras and loads the cached question list, then hands off to initView. initView fills the
 * title and the four option texts, decides whether the whole answer is right, ticks each chosen
 * box and turns them red when it is wrong. The back button closes the screen.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.entity.ZhentiExamItem;
import com.minovex.common.TStringUtils;
import com.minovex.util.cache.CacheUtil;

import java.util.List;

//查看某道题目答案
public class CheckSingleItemActivity extends BaseActivity {

	@InjectView(id = R.id.tv_item_title)
	private TextView tv_item_titles;
	
	@InjectView(id = R.id.tv_correct_answer)
	private TextView tv_correct_answer;
	
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	
	@InjectView(id = R.id.cb_select_item_a)
	private CheckBox cb_select_item_a;
	
	@InjectView(id = R.id.cb_select_item_b)
	private CheckBox cb_select_item_b;
	
	@InjectView(id = R.id.cb_select_item_c)
	private CheckBox cb_select_item_c;
	
	@InjectView(id = R.id.cb_select_item_d)
	private CheckBox cb_select_item_d;
	
	/**
	 * Placeholder defaults; initData overwrites both from the extras before anything reads them.
	 */
	private int year = 2012;
	
	private String roll = "01";
	
	private int position = 0;
	
	/**
	 * Questions of one paper, read from CacheUtil; position indexes into it.
	 */
	private List<ZhentiExamItem> list;

	private CacheUtil cacheUtil;
	
	/**
	 * Option letters the user chose, such as "A" or "C", passed in as a serializable extra.
	 */
	private List<String> answer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	private void initData()
	{
		cacheUtil = CacheUtil.get(this);
		final Bundle bundle = getIntent().getExtras();
		year = bundle.getInt("year");
		roll = bundle.getString("roll");
		// The cache key is the year followed by roll, so 2012 and "01" give "201201".
		list = (List<ZhentiExamItem>) cacheUtil.getAsObject(new StringBuilder()
				.append(year).append(roll).toString());
		position = bundle.getInt("position");
		
		answer = (List<String>) bundle.getSerializable("answer");
		
		initView();
	}
	
	
	private void initView()
	{
		if (list.get(position) != null)
		{
			tv_item_titles.setText(TStringUtils.toDBC(Html.fromHtml(
					list.get(position).getExam_title()).toString()));
			
			cb_select_item_a.setText(list.get(position).getExam_choose1());
			cb_select_item_b.setText(list.get(position).getExam_choose2());
			cb_select_item_c.setText(list.get(position).getExam_choose3());
			cb_select_item_d.setText(list.get(position).getExam_choose4());
		}
		
		//判断正误
		boolean isTrue = false;
		// Each character of the stored answer string counts as one correct option letter.
		char[] correctAnswers = list.get(position).getExam_answer().toCharArray();
		
		// An answer counts as right only if it has exactly as many letters as the key and each
		// chosen letter appears in the key. For example, ["A","C"] against "AC" gives 2 matches
		// out of 2, so it is true; ["A"] against "AC" fails the size check.
		if (answer.size() == correctAnswers.length) {
			int correctLenth = 0;
			for (int i = 0; i < answer.size(); i++) {
				for (int j = 0; j < correctAnswers.length; j++)
				{
					// Compares a one-letter string with a single key character, and breaks after
					// the first hit so each chosen letter counts at most once.
					if (answer.get(i).equals(String.valueOf(correctAnswers[j])))
					{
						correctLenth++;
						break;
					}
				}
			}
			
			if (answer.size() == correctLenth) {
				isTrue = true;
			}
		}
		else {
			isTrue = false;
		}
		
		// Only "A" to "D" map to a checkbox; any other letter is skipped. When the answer is
		// wrong, every chosen box gets the red icon, not just the wrong ones.
		for (int i = 0; i < answer.size(); i++) {
			if (answer.get(i).equals("A"))
			{
				cb_select_item_a.setChecked(true);
				if (!isTrue)
				{
					cb_select_item_a.setButtonDrawable(R.drawable.icon_checked_red);
				}
			}
			else if (answer.get(i).equals("B"))
			{
				cb_select_item_b.setChecked(true);
				if (!isTrue)
				{
					cb_select_item_b.setButtonDrawable(R.drawable.icon_checked_red);
				}
			}
			else if (answer.get(i).equals("C"))
			{
				cb_select_item_c.setChecked(true);
				if (!isTrue)
				{
					cb_select_item_c.setButtonDrawable(R.drawable.icon_checked_red);
				}
			}
			else if (answer.get(i).equals("D"))
			{
				cb_select_item_d.setChecked(true);
				if (!isTrue)
				{
					cb_select_item_d.setButtonDrawable(R.drawable.icon_checked_red);
				}
			}
		}
		
		// Only a correct answer recolours the text; a wrong one keeps the colour from the layout.
		if (isTrue)
		{
			tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_zhentimokao));
		}
		
		// Spaces are stripped from the stored answer only for display.
		tv_correct_answer.setText("正确答案："+TStringUtils.delSpace(list.get(position).getExam_answer()));
		
		
	}
	
	@Override
	protected void registerListener() {
		super.registerListener();
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
}
