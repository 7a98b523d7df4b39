/*
 * Exercises the category screens reached from the fifth home tile: a top list, nested child lists
 * that page through a load-more footer, a practice screen whose questions sit in a ViewFlipper,
 * and the exam-point list. Rows and tiles are reached through adapter getView and performItemClick
 * rather than on-screen layout. Each list is awaited until its data arrives. The practice test
 * then reads the local database to see what answering stored under the user id.
 */
package com.minovex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.minovex.app.activity.ExamPointDistributionActivity;
import com.minovex.app.activity.FenleiResolveActivity;
import com.minovex.app.activity.FenleiResolveChildListActivity;
import com.minovex.app.activity.FenleiResolveDetailActivity;
import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.entity.db.ExamErrorEntity;
import com.minovex.app.entity.db.ExamRecordEntity;
import com.minovex.app.model.ExamAnswerModel;
import com.minovex.app.model.ExamErrorModel;
import com.minovex.app.model.ExamFavModel;
import com.minovex.app.model.ExamRecordModel;
import com.minovex.util.db.TSQLiteDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * 分类解析：目录 → 子目录（分页、嵌套）→ 练习与考点分布
 */
public class FenleiJobsTest extends AppTestBase {
	/**
	 * Set as the uuid so that practice records are saved under it and can be queried back.
	 */
	static final String USER = "90901";

	/** 点首页上方的宫格 */
	static void tile(MainDesktopActivity home, int position) {
		GridView top = home.findViewById(R.id.desktop_top_gridview);
		// Builds the tile view for that position from the adapter and clicks its frame, which
		// relies on the adapter attaching the click listener inside getView.
		top.getAdapter().getView(position, null, top).findViewById(R.id.desk_top_item_ll_frame).performClick();
	}

	/** 列表的数据行数（不含“点击加载更多”） */
	static int rows(ListView list) {
		// The load-more footer is subtracted: 11 adapter items with one footer give 10 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static String row(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list).findViewById(R.id.tv_raws_title));
	}

	/** 提示框（加载中、错误、成功）的文字 */
	static String prompt() {
		return text(ShadowDialog.getLatestDialog().findViewById(R.id.simplehud_message));
	}

	static ListView openList(Activity a, int listId) throws Exception {
		ListView list = a.findViewById(listId);
		waitUntil(() -> rows(list) > 0);
		return list;
	}

	/** 点列表底部的“点击加载更多” */
	static void loadMore(ListView list) {
		// The footer is the adapter's last position; the label check fails the test if a data row
		// is there instead.
		Button more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btn_load_more);
		assertEquals("点击加载更多", more.getText().toString());
		more.performClick();
	}

	/** 做题界面当前显示的题目中的控件 */
	static View page(Activity a, int id) {
		// Only the flipper's current child is searched, so the same ids on other questions are not
		// reached.
		return ((ViewFlipper) a.findViewById(R.id.vf_item_content)).getCurrentView().findViewById(id);
	}

	static void showsQuestion(Activity a) throws Exception {
		waitUntil(() -> ((ViewFlipper) a.findViewById(R.id.vf_item_content)).getChildCount() > 0);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void practiseASectionFromTheCategoryTile() throws Exception {
		MainDesktopActivity home = startApp();
		// 已登录的用户：答题记录按其 uuid 保存
		BaseApplication.getIntance().getUserInfo().setUuid(USER);
		// Position 4 is the tile that opens the category top list.
		tile(home, 4);
		ListView top = openList(next(FenleiResolveActivity.class), R.id.lv_fenlei_mainlist);
		assertEquals(3, rows(top));
		top.performItemClick(null, 0, 0);// 刑法
		ListView chapters = openList(next(FenleiResolveChildListActivity.class), R.id.lv_fenlei_mainlist);
		// The first page holds 10 rows, and row 0 is the exam-point entry, so the first chapter is
		// at row 1.
		assertEquals(10, rows(chapters));
		assertEquals("第一章 犯罪构成", row(chapters, 1));
		chapters.performItemClick(null, 1, 1);
		ListView sections = openList(next(FenleiResolveChildListActivity.class), R.id.lv_fenlei_mainlist);
		sections.performItemClick(null, 0, 0);// 第一节 犯罪客观方面
		FenleiResolveDetailActivity d = next(FenleiResolveDetailActivity.class);
		showsQuestion(d);
		assertEquals("第一节 犯罪客观方面", text(d.findViewById(R.id.tv_title)));
		// The count label is "/" followed by the number of questions in the section, here 2.
		assertEquals("/2", text(d.findViewById(R.id.tv_all_count)));

		// Submitting with nothing ticked only prompts for an answer first.
		page(d, R.id.btn_submit).performClick();
		assertEquals("请先勾选答案！", prompt());
		((CheckBox) page(d, R.id.cb_select_item_a)).setChecked(true);
		page(d, R.id.btn_submit).performClick();
		assertEquals("恭喜您，答对了！", prompt());
		((CheckBox) d.findViewById(R.id.cb_add_fav)).setChecked(true);

		// The favourite box, which sits on the activity and not on the page, was ticked while
		// question one showed. This moves to question two, where ticking only A is wrong because
		// its answer is ABD.
		d.findViewById(R.id.btn_fling_to_next).performClick();
		((CheckBox) page(d, R.id.cb_select_item_a)).setChecked(true);
		page(d, R.id.btn_submit).performClick();
		assertEquals("很遗憾，您答错了！", prompt());
		page(d, R.id.btn_check_answer).performClick();
		assertEquals("正确答案是：ABD", text(page(d, R.id.tv_correct_answer)));
		((CheckBox) page(d, R.id.cb_close_open_point)).setChecked(true);
		// Opening the point section makes tv_point visible with that question's exam point.
		assertEquals(View.VISIBLE, page(d, R.id.tv_point).getVisibility());
		assertEquals("因果关系的认定", text(page(d, R.id.tv_point)));

		// Stored state for USER: two answer records, one error for the second question, A as the
		// saved answer, and the first question as a favourite.
		TSQLiteDatabase db = BaseApplication.getIntance().getSQLiteDatabasePool().getSQLiteDatabase();
		List<ExamRecordEntity> records = new ExamRecordModel(db).getExamRecordCurrentUser(USER);
		assertEquals(2, records.size());
		assertEquals(2, records.get(0).getExam_type());
		List<ExamErrorEntity> errors = new ExamErrorModel(db).getExamErrorCurrentUser(USER);
		assertEquals(1, errors.size());
		assertEquals("EX102102", errors.get(0).getExam_id());
		assertEquals("A", new ExamAnswerModel(db).getAnswerCurrentUser(USER).get(0).getAnswer());
		assertTrue(new ExamFavModel(db).isExist(USER, "EX102101"));
	}

	@Test
	public void examPointDistributionFromTheFirstRow() throws Exception {
		tile(startApp(), 4);
		openList(next(FenleiResolveActivity.class), R.id.lv_fenlei_mainlist).performItemClick(null, 0, 0);
		ListView chapters = openList(next(FenleiResolveChildListActivity.class), R.id.lv_fenlei_mainlist);
		// Row 0 of a subject's chapter list is the exam-point entry.
		assertEquals("考点分布", row(chapters, 0));
		chapters.performItemClick(null, 0, 0);
		ListView points = openList(next(ExamPointDistributionActivity.class), R.id.lv_point_distribute);
		// 刑法的考点，按考查次数从多到少
		assertEquals(3, rows(points));
		View first = points.getAdapter().getView(0, null, points);
		assertEquals("犯罪构成要件", text(first.findViewById(R.id.tv_point)));
		assertEquals("《刑法》第十四条", text(first.findViewById(R.id.tv_law)));
		// The count is shown as text, so it is compared as a string.
		assertEquals("4", text(first.findViewById(R.id.tv_times)));
	}

	@Test
	public void childListPagesToTheEndAndReopensFromItsFirstPage() throws Exception {
		tile(startApp(), 4);
		ListView top = openList(next(FenleiResolveActivity.class), R.id.lv_fenlei_mainlist);
		top.performItemClick(null, 0, 0);
		ListView chapters = openList(next(FenleiResolveChildListActivity.class), R.id.lv_fenlei_mainlist);
		loadMore(chapters);
		// One more page brings the total to 12 rows, and the footer is removed once nothing is
		// left to load.
		waitUntil(() -> rows(chapters) == 12);
		assertEquals("第十一章 侵犯财产罪", row(chapters, 11));
		assertEquals(0, chapters.getFooterViewsCount());

		// 再次打开：先显示缓存的第一页，再接着加载
		top.performItemClick(null, 0, 0);
		ListView again = openList(next(FenleiResolveChildListActivity.class), R.id.lv_fenlei_mainlist);
		// Reopening shows the 10 cached rows of the first page, not all 12, and paging starts
		// again from there.
		assertEquals(10, rows(again));
		assertEquals("考点分布", row(again, 0));
		loadMore(again);
		waitUntil(() -> rows(again) == 12);
	}
}
