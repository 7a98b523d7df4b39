/*
 * Drives the timed past-paper flow through the UI. It covers opening the paper list from the home
 * tile, sitting and submitting a paper, reading the score sheet, resuming or discarding an
 * unfinished sitting, jumping to unanswered questions, searching a question by number, and the
 * clock running out. Each test works through the helpers at the end of the class, which click
 * views on the ViewFlipper's current page and read the pooled SQLite tables back with raw SQL, so
 * both the screen and the stored rows are checked. The dialog helpers act on the most recent
 * dialog, so a dialog must be raised just before it is read or clicked.
 */
package com.minovex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.minovex.app.activity.CheckNotDoneActivity;
import com.minovex.app.activity.CheckSingleItemActivity;
import com.minovex.app.activity.MyZhentiSearchDetailActivity;
import com.minovex.app.activity.ZhentiExamActivity;
import com.minovex.app.activity.ZhentiExamAssignActivity;
import com.minovex.app.activity.ZhentiExamItemActivity;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.db.ExamErrorEntity;
import com.minovex.app.entity.ZhentiEachYear;
import com.minovex.app.model.ExamErrorModel;
import com.minovex.common.TStringUtils;
import com.minovex.util.cache.CacheUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 真题模考：限时做卷交卷得分、继续或放弃未完成的试卷、标记与未做跳题、按题号查题作答
 */
public class ZhentiExamTest extends AppTestBase {

	/**
	 * Checkbox ids of the four options on a question page, aliased so check and checked read as
	 * answer letters.
	 */
	private static final int A = R.id.cb_select_item_a, B = R.id.cb_select_item_b, C = R.id.cb_select_item_c,
			D = R.id.cb_select_item_d;

	@Test
	public void sitPaperSubmitAndScore() throws Exception {
		// 服务器连不上：提示网络错误，不一直停在加载中
		whileServerDown(() -> {
			// Inside whileServerDown the list screen must raise the network-error prompt. The
			// second condition ties that prompt's dialog to this very activity, so a dialog left
			// over from elsewhere cannot end the wait.
			ZhentiExamActivity offline = tapZhenti();
			waitUntil(() -> AppConfig.NETERROR.equals(AccountTest.prompt())
					&& ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == offline);
			return null;
		});
		ZhentiExamActivity papers = openZhenti();
		ListView lv = papers.findViewById(R.id.lv_zhenti_exam);
		// Two year rows. Row 1 is 2013, with three questions in each of rolls 2 and 3.
		assertEquals(2, lv.getAdapter().getCount());
		ZhentiEachYear y2013 = (ZhentiEachYear) lv.getAdapter().getItem(1);
		assertEquals("2013", y2013.getYear());
		assertEquals(3, y2013.getJuan2Count());
		assertEquals(3, y2013.getJuan3Count());

		// Row 0, roll 1 is the 2014 first paper: four questions and a 90-minute clock.
		ZhentiExamItemActivity exam = openPaper(papers, 0, R.id.btn_zhenti_juan1);
		assertEquals("/4", text(exam, R.id.tv_all_count));
		assertEquals("01:30:00", text(exam, R.id.tv_last_time));
		assertTrue(pageTitle(exam).endsWith("(单项选择)"));
		// The whole paper is cached under its year and roll joined, the same prefix the question
		// ids carry.
		assertTrue(CacheUtil.get(exam).getAsObject("201401") != null);
		// Planned outcome: question 1 right for 1 point, question 2 wrong, question 3 (multiple
		// choice, 2 points) right, question 4 left blank. Traced, that gives score 3, 2 right of 3
		// done, 1 not done and 1 wrong, which is what the score sheet asserts below.
		check(exam, B); // 第1题对
		next(exam);
		check(exam, A); // 第2题错
		next(exam);
		check(exam, A, B, D); // 第3题（多选，2分）对
		// Each click is stored at once, before submission: the multiple answer is kept as letters
		// joined by semicolons, and the record already marks it right.
		assertEquals("[A;B;D]", rows("SELECT answer FROM tb_exam_answer WHERE exam_id='201401003'").toString());
		assertEquals("[1]", rows("SELECT is_true FROM tb_exam_record WHERE exam_id='201401003'").toString());

		exam.findViewById(R.id.btn_exam_jiaojuan).performClick();
		assertEquals("是否确认提交？", dialogText(R.id.txt_msg));
		clickDialog(R.id.btn_pos);
		// Only rows with isSubmit=1 are read, so this checks that submission both scored and
		// flagged the sitting.
		assertEquals("[3]", rows("SELECT score FROM tb_exam_result WHERE isSubmit=1").toString());

		ZhentiExamAssignActivity assign = AppTestBase.next(ZhentiExamAssignActivity.class);
		// Submitting opens the score sheet and finishes the exam screen.
		assertTrue(exam.isFinishing());
		assertEquals("3", text(assign, R.id.tv_done_count));
		assertEquals("/4", text(assign, R.id.tv_all_count));
		assertEquals("2", text(assign, R.id.tv_correct_count));
		assertEquals("/3", text(assign, R.id.tv_all_done_count));
		assertEquals("3", text(assign, R.id.tv_score));
		GridView grid = assign.findViewById(R.id.gv_exam_assign_all);
		assertEquals(4, grid.getAdapter().getCount());
		// The two tabs refilter the same grid: four questions under all, then the one not done,
		// then the one wrong.
		assign.findViewById(R.id.tab_jiaojuan_weizuo).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		assign.findViewById(R.id.tab_jiaojuan_cuoti).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		// The single wrong question opens alone and shows the stored answer A beside the correct
		// B.
		grid.performItemClick(null, 0, 0);

		CheckSingleItemActivity single = AppTestBase.next(CheckSingleItemActivity.class);
		assertTrue(text(single, R.id.tv_item_title).contains("关于缓刑"));
		assertTrue(((CheckBox) single.findViewById(A)).isChecked());
		assertEquals("正确答案：B", text(single, R.id.tv_correct_answer));
	}

	@Test
	public void resumeOrDiscardUnfinishedPaper() throws Exception {
		ZhentiExamActivity papers = openZhenti();
		ZhentiExamItemActivity exam = openPaper(papers, 0, R.id.btn_zhenti_juan2);
		// Flags question 1, answers question 2 with A and B, then advances the main-looper clock
		// ten seconds so the saved remaining time falls below the full 5400 seconds.
		exam.findViewById(R.id.btn_exam_biaoji).performClick(); // 标记第1题
		next(exam);
		check(exam, A, B);
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		leave(exam);

		// 继续：答案、标记、位置与剩余时间都恢复
		int left = Integer.parseInt(rows("SELECT lastTime FROM tb_exam_result").get(0));
		assertTrue(left < 90 * 60);
		exam = openPaper(papers, 0, R.id.btn_zhenti_juan2);
		// Reopening a paper that has an unsubmitted sitting asks whether to continue, and the
		// positive button resumes it.
		assertEquals("您当前有未完成的考试，是否继续考试？", dialogText(R.id.txt_msg));
		clickDialog(R.id.btn_pos);
		// Position, answers and clock all come back: the current question is 2, with A and B
		// ticked and C clear.
		assertEquals("2", text(exam, R.id.tv_current_count));
		assertTrue(checked(exam, A) && checked(exam, B) && !checked(exam, C));
		assertEquals(TStringUtils.toTime(left), text(exam, R.id.tv_last_time));
		next(exam);
		// Marks live as a semicolon-joined id list in the result row. Flagging question 3 appends
		// to the question 1 mark instead of replacing it.
		exam.findViewById(R.id.btn_exam_biaoji).performClick(); // 再标记第3题，第1题的标记仍在
		assertEquals("[201402001;201402003]", rows("SELECT markArray FROM tb_exam_result").toString());
		previous(exam);
		previous(exam);
		// The flag button's tag mirrors the shown question's mark, so after paging back twice to
		// question 1 it is TRUE.
		assertEquals(Boolean.TRUE, exam.findViewById(R.id.btn_exam_biaoji).getTag());
		leave(exam);

		// 不继续：从头开始，满时长，无标记，无答案
		exam = openPaper(papers, 0, R.id.btn_zhenti_juan2);
		// The negative button restarts: question 1, a full clock, no flag and no answer. There is
		// still exactly one result row, so the old sitting is replaced, not joined by a new one.
		clickDialog(R.id.btn_neg);
		assertEquals("1", text(exam, R.id.tv_current_count));
		assertEquals("01:30:00", text(exam, R.id.tv_last_time));
		assertEquals(Boolean.FALSE, exam.findViewById(R.id.btn_exam_biaoji).getTag());
		next(exam);
		assertFalse(checked(exam, A));
		assertEquals(1, rows("SELECT result_id FROM tb_exam_result").size());
	}

	@Test
	public void flagQuestionsAndJumpToNotDone() throws Exception {
		// Row 1, roll 1 is the 2013 first paper, with three questions.
		ZhentiExamItemActivity exam = openPaper(openZhenti(), 1, R.id.btn_zhenti_juan1);
		check(exam, B);
		exam.findViewById(R.id.btn_exam_biaoji).performClick();
		// Question 1 is answered and flagged first. The not-done screen then lists all three
		// questions and shows the mark icon on the first.
		exam.findViewById(R.id.btn_exam_weizuo).performClick();

		CheckNotDoneActivity notDone = AppTestBase.next(CheckNotDoneActivity.class);
		GridView grid = notDone.findViewById(R.id.gv_exam_not_done);
		assertEquals(3, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_item_mark).getVisibility());
		// The not-done tab leaves questions 2 and 3, so list position 1 is question 3.
		notDone.findViewById(R.id.tab_weizuo_weizuo).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1); // 未做的第二道：第3题
		assertTrue(notDone.isFinishing());

		// The not-done screen returns its pick as an activity result. Robolectric does not deliver
		// that by itself, so the finished screen's result intent is handed back to the exam
		// screen's pending request.
		Intent request = shadowOf(exam).getNextStartedActivityForResult().intent;
		shadowOf(exam).receiveResult(request, Activity.RESULT_OK, shadowOf(notDone).getResultIntent());
		assertEquals("3", text(exam, R.id.tv_current_count));
		assertTrue(pageTitle(exam).contains("关于行政许可"));
		// The favourite row must take the tag of question 3, the question now shown.
		exam.findViewById(R.id.cb_add_fav).performClick(); // 收藏以本题的标签记入
		assertEquals("[201301003 行政法·行政行为]", rows("SELECT exam_id||' '||tag_name FROM tb_exam_favourite").toString());
	}

	@Test
	public void searchQuestionByNumberAndAnswer() throws Exception {
		ZhentiExamActivity papers = openZhenti();
		// A key with a space fails the format check before any lookup. An id for a year with no
		// paper opens the detail screen, which ends with the network-error message.
		search(papers, "2014 0100");
		assertEquals("格式错误", promptText());
		search(papers, "209901001");
		AppTestBase.next(MyZhentiSearchDetailActivity.class);
		waitUntil(() -> AppConfig.NETERRORMSG.equals(promptText()));

		// 试卷未缓存：按编号向服务器取题
		search(papers, "201401003");
		MyZhentiSearchDetailActivity detail = AppTestBase.next(MyZhentiSearchDetailActivity.class);
		waitUntil(() -> ((ViewFlipper) detail.findViewById(R.id.vf_item_content)).getChildCount() > 0);
		assertEquals("(2014年•卷1•第3题) 下列哪些权利属于用益物权？(多项选择)", pageTitle(detail));
		check(detail, A, B, D);
		page(detail).findViewById(R.id.btn_submit).performClick();
		assertEquals("恭喜您，答对了！", promptText());
		// Resubmitting on the same screen replaces the record: there is one record row, and it is
		// now wrong.
		check(detail, D); // 改答后再提交，记录随之改为答错
		page(detail).findViewById(R.id.btn_submit).performClick();
		assertEquals("[0]", rows("SELECT is_true FROM tb_exam_record").toString());

		// 试卷已缓存：选项、答案与记录都属于搜索的那道题
		openPaper(papers, 0, R.id.btn_zhenti_juan1);
		// The paper was just opened and cached. The search must now show the searched question's
		// own options, answer and record, not those of another question in the cached paper.
		search(papers, "201401003");
		MyZhentiSearchDetailActivity cached = AppTestBase.next(MyZhentiSearchDetailActivity.class);
		assertEquals("A．土地承包经营权", ((CheckBox) page(cached).findViewById(A)).getText().toString());
		check(cached, A);
		page(cached).findViewById(R.id.btn_submit).performClick();
		assertEquals("很遗憾，您答错了！", promptText());
		page(cached).findViewById(R.id.btn_check_answer).performClick();
		assertEquals("正确答案是：ABD", ((TextView) page(cached).findViewById(R.id.tv_correct_answer)).getText().toString());
		// In all there are two answer rows for the question, and one error-book row under its own
		// tag.
		assertEquals("[201401003, 201401003]", rows("SELECT exam_id FROM tb_exam_answer").toString());
		assertEquals("[201401003 民法·物权]", rows("SELECT exam_id||' '||tag_name FROM tb_exam_error").toString());
	}

	@Test
	public void submitFillsTheErrorBookByQuestion() throws Exception {
		ZhentiExamActivity papers = openZhenti();
		// Seeds the error book with questions 1 and 2 of the 2014 third paper under an old tag, as
		// an earlier sitting would leave them.
		ExamErrorModel errors = new ExamErrorModel(BaseApplication.getIntance().getSQLiteDatabasePool().getSQLiteDatabase());
		for (String id : new String[] { "201403001", "201403002" }) {
			ExamErrorEntity old = new ExamErrorEntity();
			old.setExam_id(id);
			old.setExam_type(1);
			old.setResult_id("old");
			old.setUser_id("");
			old.setTag_name("旧");
			errors.insertData(old);
		}
		ZhentiExamItemActivity exam = openPaper(papers, 0, R.id.btn_zhenti_juan3);
		// Question 1 right removes its entry. Question 2 wrong keeps the single old entry and its
		// old tag. Question 3 wrong adds a new entry with its own tag.
		check(exam, A, B, C); // 第1题对：移出错题本
		next(exam);
		check(exam, A); // 第2题错：已在错题本，不重复
		next(exam);
		check(exam, A); // 第3题错：以本题标签记入
		exam.findViewById(R.id.btn_exam_jiaojuan).performClick();
		clickDialog(R.id.btn_pos);

		// Score 2 comes from the multiple-choice question 1. The result row keeps right and wrong
		// ids as semicolon-joined lists.
		assertEquals("[201403002 旧, 201403003 行政法·行政行为]",
				rows("SELECT exam_id||' '||tag_name FROM tb_exam_error ORDER BY exam_id").toString());
		assertEquals("[2 201403001; 201403002;201403003]",
				rows("SELECT score||' '||trueArray||' '||errorArray FROM tb_exam_result").toString());
	}

	@Test
	public void timeRunningOutSubmitsOrDiscards() throws Exception {
		ZhentiExamActivity papers = openZhenti();
		ZhentiExamItemActivity exam = openPaper(papers, 1, R.id.btn_zhenti_juan2);
		// 100 minutes passes the 90-minute limit. With nothing answered, the timeout only exits
		// and no result row is saved.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MINUTES);
		assertEquals("即将退出考试", dialogText(R.id.txt_msg));
		clickDialog(R.id.btn_pos);
		assertTrue(exam.isFinishing());
		assertEquals(0, rows("SELECT result_id FROM tb_exam_result").size());

		exam = openPaper(papers, 1, R.id.btn_zhenti_juan2);
		check(exam, B);
		// With one answer the same timeout submits instead, and the one right answer scores 1.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MINUTES);
		assertEquals("即将提交考试", dialogText(R.id.txt_msg));
		clickDialog(R.id.btn_pos);
		assertEquals("1", text(AppTestBase.next(ZhentiExamAssignActivity.class), R.id.tv_score));

		// 中途离开后，已关闭的考试不再计时到点
		exam = openPaper(papers, 1, R.id.btn_zhenti_juan1);
		// After leaving an answered paper its timer must be stopped: running past the limit raises
		// no new dialog, and the saved sitting stays unsubmitted.
		check(exam, A);
		leave(exam);
		Dialog left = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MINUTES);
		assertTrue(left == ShadowDialog.getLatestDialog());
		assertEquals("[0]", rows("SELECT isSubmit FROM tb_exam_result WHERE roll='01'").toString());
	}

	public static ZhentiExamActivity openZhenti() throws Exception {
		// Shared by other test classes. It waits for the adapter because the year list is filled
		// from a server reply.
		ZhentiExamActivity papers = tapZhenti();
		ListView lv = papers.findViewById(R.id.lv_zhenti_exam);
		waitUntil(() -> lv.getAdapter() != null);
		return papers;
	}

	/** 首页点“真题模考” */
	private static ZhentiExamActivity tapZhenti() {
		GridView top = startApp().findViewById(R.id.desktop_top_gridview);
		// Builds a fresh item view for position 3 and clicks its inner frame, not the grid item
		// itself.
		top.getAdapter().getView(3, null, top).findViewById(R.id.desk_top_item_ll_frame).performClick();
		return AppTestBase.next(ZhentiExamActivity.class);
	}

	/** 点某一年的某一卷，等试卷或“是否继续”出现 */
	public static ZhentiExamItemActivity openPaper(ZhentiExamActivity papers, int row, int roll) throws Exception {
		// Builds a fresh row view and clicks the chosen roll button on it.
		ListView lv = papers.findViewById(R.id.lv_zhenti_exam);
		lv.getAdapter().getView(row, null, lv).findViewById(roll).performClick();
		// The dialog shown before the click is kept, so the wait ends either when questions fill
		// the flipper or when a new, showing dialog with a negative button appears. That dialog is
		// the continue-or-restart prompt, which callers then answer.
		Dialog before = ShadowDialog.getLatestDialog();
		ZhentiExamItemActivity exam = AppTestBase.next(ZhentiExamItemActivity.class);
		ViewFlipper vf = exam.findViewById(R.id.vf_item_content);
		waitUntil(() -> vf.getChildCount() > 0 || (ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg) != null));
		return exam;
	}

	private static void search(ZhentiExamActivity papers, String key) {
		EditText box = papers.findViewById(R.id.tv_search_key);
		box.setText(key);
		// Sends the search action the way the keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** 确认退出考试，已结束的界面随后被系统销毁 */
	private static void leave(ZhentiExamItemActivity exam) {
		// Confirms the exit prompt, then destroys the activity by hand, because finishing alone
		// does not run onDestroy under Robolectric; the timer checks depend on that teardown.
		exam.findViewById(R.id.btn_back).performClick();
		assertEquals("是否确认退出考试？", dialogText(R.id.txt_msg));
		clickDialog(R.id.btn_pos);
		assertTrue(exam.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(exam);
	}

	private static View page(Activity a) {
		// Every question helper resolves ids on the flipper's current child, so only the visible
		// question is touched.
		return ((ViewFlipper) a.findViewById(R.id.vf_item_content)).getCurrentView();
	}

	private static String pageTitle(Activity a) {
		return ((TextView) page(a).findViewById(R.id.tv_item_title)).getText().toString();
	}

	private static void check(Activity a, int... boxes) {
		for (int box : boxes) {
			// performClick toggles a CheckBox, so naming the same letter twice leaves it clear.
			page(a).findViewById(box).performClick();
		}
	}

	private static boolean checked(Activity a, int box) {
		return ((CheckBox) page(a).findViewById(box)).isChecked();
	}

	private static void next(ZhentiExamItemActivity exam) {
		exam.findViewById(R.id.btn_fling_to_next).performClick();
	}

	private static void previous(ZhentiExamItemActivity exam) {
		exam.findViewById(R.id.btn_fling_to_pre).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private static void clickDialog(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Idles the main looper so work posted by the button runs before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String promptText() {
		// Short prompts show their text in the simplehud message view of the latest dialog.
		return dialogText(R.id.simplehud_message);
	}

	private static List<String> rows(String sql) {
		// Returns column 0 of each row as text, in cursor order, so numbers come back as strings
		// and an empty result gives an empty list.
		Cursor c = BaseApplication.getIntance().getSQLiteDatabasePool().getSQLiteDatabase().openReadable(null)
				.rawQuery(sql, null);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		return out;
	}
}
