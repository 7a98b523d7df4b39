/*
 * Shows a results screen for a list of exam records passed in the intent extra "recordList".
 * initData splits the records into unanswered ones and answered-wrong ones and sums the scores of
 * correct ones; setView then fills the counts, the score and a grid, and starts ProgressThread to
 * animate two round bars. The tab buttons swap the grid's list and set currentTab. onItemClick
 * uses currentTab to map a cell back to its index in the full list before opening
 * CheckSingleItemActivity.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.adapter.ZhentiExamAssignAdapter;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.ExamRecord;
import com.minovex.app.widget.RoundProgressBar;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 做题分配界面
 */
public class ZhentiExamAssignActivity extends BaseActivity implements
		View.OnClickListener {

	// 顶部标题
	@InjectView(id = R.id.tab_jiaojuan_all)
	private RadioButton tab_jiaojuan_all;
	@InjectView(id = R.id.tab_jiaojuan_cuoti)
	private RadioButton tab_jiaojuan_cuoti;
	@InjectView(id = R.id.tab_jiaojuan_weizuo)
	private RadioButton tab_jiaojuan_weizuo;

	// 返回按钮
	@InjectView(id = R.id.btn_back)
	private Button btn_back;

	// 完成度进度条
	@InjectView(id = R.id.rpb_progress)
	private RoundProgressBar rpbDone;
	@InjectView(id = R.id.tv_done_count)
	private TextView tv_done_count;
	@InjectView(id = R.id.tv_all_count)
	private TextView tv_all_count;

	// 已完成
	@InjectView(id = R.id.tv_all_done_count)
	private TextView tv_all_done_count;

	// 正确率进度条
	@InjectView(id = R.id.rpb_correct_rate)
	private RoundProgressBar rpbCorrect;
	@InjectView(id = R.id.tv_correct_count)
	private TextView tv_correct_count;

	// 得分情况
	@InjectView(id = R.id.tv_score)
	private TextView tv_score;

	// 考试记录列表
	@InjectView(id = R.id.gv_exam_assign_all)
	private GridView gv_exam_assign_all;

	// 适配器
	private ZhentiExamAssignAdapter adapter;

	// 考试记录
	private List<ExamRecord> records;

	/**
	 * Records whose isDone() is false, filled by initData and shown under the third tab
	 * (currentTab 2).
	 */
	private List<ExamRecord> notDone;

	/**
	 * Records that are done but not correct, shown under the second tab (currentTab 1).
	 */
	private List<ExamRecord> errorDone;

	/**
	 * Counters that ProgressThread steps up to the done and correct totals.
	 */
	private int doneProgress = 0;

	private int correctProgress = 0;

	private final String TAG = "jiaojuan";

	/**
	 * Sum of getScore() over correct records only; wrong and unanswered records add nothing.
	 */
	private int allScore = 0;

	/**
	 * 0 = all records, 1 = errorDone, 2 = notDone; onItemClick reads it to pick the list the
	 * clicked position belongs to.
	 */
	private int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		records = (List<ExamRecord>) getIntent().getExtras().getSerializable(
				"recordList");

		// On a null or empty list, notDone, errorDone and adapter stay null, so the tab handlers
		// skip setList.
		if (records != null && records.size() != 0) {
			notDone = new ArrayList<ExamRecord>();
			errorDone = new ArrayList<ExamRecord>();
			for (ExamRecord record : records) {
				if (!record.isDone()) {
					notDone.add(record);
				} else {
					if (!record.isCorrect()) {
						errorDone.add(record);
					} else {
						// Example: five records, one not done, one wrong and three correct worth 2
						// each give allScore 6.
						allScore += record.getScore();
					}
				}
			}
			setView();
		} else {
			TLogger.e(TAG, "从缓存读取做题记录失败");
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.DATAERROR);
		}
	}

	/**
	 * 设置界面
	 */
	private void setView() {
		adapter = new ZhentiExamAssignAdapter(this, records);

		// Done count is records minus notDone, and the correct count is done minus errorDone; for
		// the example above the done bar max is 5, the correct bar max is 4 and the correct text
		// is 3.
		rpbDone.setMax(records.size());
		rpbCorrect.setMax(records.size() - notDone.size());
		tv_done_count.setText((records.size() - notDone.size()) + "");
		tv_all_count.setText("/" + records.size());
		tv_all_done_count.setText("/" + (records.size() - notDone.size()));
		tv_correct_count
				.setText((records.size() - notDone.size() - errorDone.size())
						+ "");
		tv_score.setText(allScore + "");

		gv_exam_assign_all.setAdapter(adapter);

		new ProgressThread().start();
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		tab_jiaojuan_all.setOnClickListener(this);
		tab_jiaojuan_cuoti.setOnClickListener(this);
		tab_jiaojuan_weizuo.setOnClickListener(this);
		gv_exam_assign_all.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * The two loops run one after the other, so the correct bar starts only after the done bar is
	 * full; each step sleeps 40 ms, so 4 done records take about 160 ms.
	 */
	class ProgressThread extends Thread {
		@Override
		public void run() {
			while (doneProgress < records.size() - notDone.size()) {
				doneProgress++;
				rpbDone.setProgress(doneProgress);
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			while (correctProgress < records.size() - notDone.size()
					- errorDone.size()) {
				correctProgress++;
				rpbCorrect.setProgress(correctProgress);
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 接口实现
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int positionInTab,
				long rowId) {
			// positionInTab indexes whichever list the current tab shows, not the full list.
			String exam_id = "";
			if (currentTab == 0) {
				exam_id = records.get(positionInTab).getId();
			} else if (currentTab == 1) {
				exam_id = errorDone.get(positionInTab).getId();
			} else {
				exam_id = notDone.get(positionInTab).getId();
			}
			int position = 0;
			// Linear search with no break, so the last record with a matching id wins; position
			// stays 0 if none matches.
			for (int i = 0; i < records.size(); i++) {
				if (records.get(i).getId().equals(exam_id)) {
					position = i;
				}
			}
			// The first four characters of the id are parsed as the year and characters 4 to 5 as
			// the roll, so ids shorter than six characters throw StringIndexOutOfBoundsException.
			int year = TStringUtils.toInt(records.get(position).getId()
					.substring(0, 4));
			String roll = records.get(position).getId().substring(4, 6);

			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putInt("year", year);
			bundle.putString("roll", roll);
			bundle.putSerializable("answer", (Serializable)records.get(position).getMyAnswer());
			startActivity(ZhentiExamAssignActivity.this, CheckSingleItemActivity.class, bundle);
		}
	};

	/*
	 * 接口实现
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.tab_jiaojuan_all:
			// adapter is null when initData found no records.
			if (adapter != null) {
				adapter.setList(records);
			}
			currentTab = 0;
			break;
		case R.id.tab_jiaojuan_cuoti:
			if (adapter != null) {
				adapter.setList(errorDone);
			}
			currentTab = 1;
			break;
		case R.id.tab_jiaojuan_weizuo:
			if (adapter != null) {
				adapter.setList(notDone);
			}
			currentTab = 2;
			break;
		default:
			break;
		}
	}
}
