/*
 * Shows a grid of exam papers passed in through the intent, with three tabs: all papers, done
 * papers and not-done papers. initData splits the full list once into done and not-done lists,
 * keeping their order, and each tab click swaps the adapter's list and records the tab in
 * currentTab. A tapped cell is mapped back to its index in the full list, which is returned as the
 * activity result before the screen closes.
 */
package com.minovex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;

import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.adapter.ZhentiExamNotDoneAdapter;
import com.minovex.app.entity.ExamRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看未做试卷
 */
public class CheckNotDoneActivity extends BaseActivity implements
		View.OnClickListener {
	@InjectView(id = R.id.gv_exam_not_done)
	private GridView gv_exam_not_done;
	@InjectView(id = R.id.btn_back)
	private Button btn_back;

	@InjectView(id = R.id.tab_weizuo_all)
	private RadioButton tab_weizuo_all;
	@InjectView(id = R.id.tab_weizuo_yizuo)
	private RadioButton tab_weizuo_yizuo;
	@InjectView(id = R.id.tab_weizuo_weizuo)
	private RadioButton tab_weizuo_weizuo;

	private ZhentiExamNotDoneAdapter adapter;

	/**
	 * Required in the intent extras under "recordList"; initData reads it without a null check.
	 */
	private List<ExamRecord> recordList; // 所有试卷
	private List<ExamRecord> notDoneList;// 未完成试卷
	private List<ExamRecord> doneList;// 已完成试卷

	/**
	 * Tab shown: 0 all, 1 done, 2 not done; it selects which list a grid position refers to.
	 */
	private int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		recordList = (List<ExamRecord>) getIntent().getExtras().getSerializable("recordList");
		notDoneList = new ArrayList<ExamRecord>();
		doneList = new ArrayList<ExamRecord>();
		ExamRecord entity = null;
		for (int i = 0; i < recordList.size(); i++) {
			entity = recordList.get(i);
			if (entity.isDone()) {
				doneList.add(entity);
			} else {
				notDoneList.add(entity);
			}
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		adapter=new ZhentiExamNotDoneAdapter(this,recordList);
		gv_exam_not_done.setAdapter(adapter);
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		tab_weizuo_all.setOnClickListener(this);
		tab_weizuo_yizuo.setOnClickListener(this);
		tab_weizuo_weizuo.setOnClickListener(this);
		gv_exam_not_done.setOnItemClickListener(onItemClickListener);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The grid position indexes the list shown on the current tab, not the full list.
			String exam_id = null;
			if(currentTab==0){
				exam_id=recordList.get(position).getId();
			}else if(currentTab==1){
				exam_id=doneList.get(position).getId();
			}else{
				exam_id=notDoneList.get(position).getId();
			}
			int positionInList = 0;
			// Looks up the index in recordList by id. With [A done, B not done, C not done], tab 2
			// shows [B, C]; tapping position 1 picks C and yields 2. If ids repeat, the last match
			// wins, and if none matches, 0 is returned.
			for(int i=0;i<recordList.size();i++){
				if(recordList.get(i).getId().equals(exam_id)){
					positionInList=i;
				}
			}
			setResultForItem(positionInList);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.tab_weizuo_all:
			currentTab=0;
			adapter.setList(recordList);
			break;
		case R.id.tab_weizuo_yizuo:
			currentTab=1;
			adapter.setList(doneList);
			break;
		case R.id.tab_weizuo_weizuo:
			currentTab=2;
			adapter.setList(notDoneList);
			break;
		}
	}

	
	/**
	 * The caller receives the index into the full list as the "position" extra with RESULT_OK, and
	 * the screen then closes.
	 */
	private void setResultForItem(int pisition) {
		Intent intent = new Intent();
		intent.putExtra("position", pisition);
		setResult(Activity.RESULT_OK, intent);
		back();
	}
}
