/*
 * Covers the logged-in personal area reached from the home screen: the error book, favourites,
 * practice history, the results page, and the data sync that runs at login. Each test registers a
 * fresh account on the server through post and logs in through the UI. It then seeds rows with the
 * same model classes the answer screens use before it opens the screen under test. Assertions read
 * the screens, the local tables (through the models or raw SQL), and what synced fetches from the
 * server, so uploads after clears and logins can be checked. logout resets the static login flag
 * after each test, so the next login starts logged out.
 */
package com.minovex.app.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.minovex.app.AppTestBase;
import com.minovex.app.BaseApplication;
import com.minovex.app.R;
import com.minovex.app.ZhentiExamTest;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.utils.SaveLoginStateUtils;
import com.minovex.app.entity.MyExamFaultFenlei;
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
import com.minovex.app.widget.EditTextWithDel;
import com.minovex.util.db.TSQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 个人中心：从首页侧边菜单登录后进入错题、收藏、做题记录、我的成绩，以及登录时的数据同步
 */
public class PersonalZoneTest extends AppTestBase {
	/**
	 * Every registered account shares this password, which login types in.
	 */
	private static final String PASS = "abc123";
	/**
	 * Milliseconds in an hour, used to space record times apart.
	 */
	private static final long HOUR = 3600 * 1000;

	@After
	public void logout() {
		// isLogin is static, so without this reset it would carry over into the next test.
		SaveLoginStateUtils.isLogin = false;
	}

	/**
	 * kv holds alternating names and values. Values are URL-encoded as UTF-8 and joined with &, so
	 * post(url, "uuid", "u1") sends uuid=u1. An odd count throws on the missing value. setDoOutput
	 * makes the connection send a POST, and the whole reply is parsed as one JSON object.
	 */
	static JSONObject post(String url, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
	}

	/** 注册一个新的邮箱账号 */
	static String register() throws Exception {
		// nanoTime makes each account new, so tests never share server data. An errorCode of 0 is
		// taken as success.
		String account = "zone" + System.nanoTime() + "@example.com";
		assertEquals(0, post(AppConfig.USERREGISTERURL, "type", "1", "account", account, "password", PASS).getInt("errorCode"));
		return account;
	}

	/** 服务器为该用户保存的同步数据 */
	static JSONObject synced(String uuid) throws Exception {
		// The stored data arrives as a JSON string inside content, so it is parsed a second time.
		return new JSONObject(post(AppConfig.USERDATADOWNLOADURL, "uuid", uuid).getJSONObject("content").getString("data_json"));
	}

	static void device(String androidId) {
		// Sets the secure ANDROID_ID, which the uploads report as DeviceID.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	/** 启动应用，侧边菜单的错题入口 → 登录界面 → 账号密码 → 登录（含同步），回到新的首页 */
	static MainDesktopActivity login(String account) throws Exception {
		// Cleared first so the error-book entry in the menu leads to the login screen instead of
		// the book.
		SaveLoginStateUtils.isLogin = false;
		MainDesktopActivity home = startApp();
		home.findViewById(R.id.ll_my_ct).performClick();
		UserLoginActivity login = next(UserLoginActivity.class);
		((EditTextWithDel) login.findViewById(R.id.tv_username)).setText(account);
		((EditTextWithDel) login.findViewById(R.id.tv_userpass)).setText(PASS);
		login.findViewById(R.id.btn_login).performClick();
		// The flag turns true once login, with its sync, has finished. The app then starts a new
		// home screen, and that screen is returned.
		waitUntil(() -> SaveLoginStateUtils.isLogin);
		return next(MainDesktopActivity.class);
	}

	static TSQLiteDatabase db() {
		return BaseApplication.getIntance().getSQLiteDatabasePool().getSQLiteDatabase();
	}

	/**
	 * Only meaningful after login, when the application holds the user's info.
	 */
	static String uuid() {
		return BaseApplication.getIntance().getUserInfo().getUuid();
	}

	// 以下按答题界面的方式用模型类存行

	static void error(String user, String examId, int type, String tag) {
		// Stores one error-book row with a fixed result id. As in answered, type 1 goes with
		// year-and-roll ids and type 2 with EX ids.
		ExamErrorEntity e = new ExamErrorEntity();
		e.setExam_id(examId);
		e.setExam_type(type);
		e.setResult_id("r0");
		e.setUser_id(user);
		e.setTag_name(tag);
		new ExamErrorModel(db()).insertData(e);
	}

	static void fav(String user, String examId, int type, String tag) {
		ExamFavouriteEntity e = new ExamFavouriteEntity();
		e.setExam_id(examId);
		e.setExam_type(type);
		e.setUser_id(user);
		e.setTag_name(tag);
		new ExamFavModel(db()).insert(e);
	}

	static void answered(String user, String resultId, String examId, String tag, String answer, boolean right, long time) {
		// Stores the pair of rows an answer screen writes for one question: an answer row and a
		// record row sharing resultId. resultId groups rows into one sitting, and time is epoch
		// milliseconds.
		ExamAnswerEntity a = new ExamAnswerEntity();
		a.setResult_id(resultId);
		a.setExam_id(examId);
		a.setAnswer(answer);
		new ExamAnswerModel(db()).insertData(a);
		ExamRecordEntity r = new ExamRecordEntity();
		r.setExam_id(examId);
		r.setExam_type(examId.startsWith("EX") ? 2 : 1);
		r.setResult_id(resultId);
		r.setUser_id(user);
		r.setTag_name(tag);
		r.setIs_true(right ? 1 : 0);
		r.setTime(String.valueOf(time));
		new ExamRecordModel(db()).insertData(r);
	}

	/** 一次交了卷的真题考试 */
	static void submitted(String user, String resultId, String year, String roll) {
		// Paired with answered under the same resultId, this turns that sitting into a submitted
		// four-question paper of the given year and roll.
		ExamResultEntity e = new ExamResultEntity();
		e.setResult_id(resultId);
		e.setUser_id(user);
		e.setYear(year);
		e.setRoll(roll);
		e.setExam_type(1);
		e.setAllcount(4);
		e.setIsSubmit(1);
		new ExamResultModel(db()).insertData(e);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** 最近一个提示框的文字 */
	static String prompt() {
		// Returns null when the latest dialog has no prompt view, so equals checks inside
		// waitUntil keep waiting instead of throwing.
		View v = ShadowDialog.getLatestDialog().findViewById(R.id.simplehud_message);
		return v == null ? null : text(v);
	}

	/** 确认框：核对问题，点“是” */
	static void confirm(String msg) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The question text is checked first, so a different dialog fails the test instead of
		// being confirmed.
		assertEquals(msg, text(d.findViewById(R.id.txt_msg)));
		d.findViewById(R.id.btn_pos).performClick();
	}

	static View row(Activity a, int list, int position) {
		ListView lv = a.findViewById(list);
		// populateItems lays the rows out so getChildAt returns a real row view for position.
		shadowOf(lv).populateItems();
		return lv.getChildAt(position);
	}

	static void shown(Activity a) throws Exception {
		// Option A exists only once a question page is built, so its presence marks the question
		// as shown.
		waitUntil(() -> a.findViewById(R.id.cb_select_item_a) != null);
	}

	/** 等题目显示后勾选一项并提交 */
	static void answer(Activity a, int option) throws Exception {
		shown(a);
		a.findViewById(option).performClick();
		a.findViewById(R.id.btn_submit).performClick();
	}

	static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/** 各条做题记录是否答对，按存入的顺序 */
	static String isTrue() {
		// Joins is_true of every record in insertion order; a wrong record then a right one gives
		// 01. With no records the aggregate is null.
		Cursor c = db().openReadable(null).rawQuery("SELECT group_concat(is_true, '') FROM (SELECT is_true FROM tb_exam_record ORDER BY rowid)", null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Three past-paper errors and one EX error, so the book counts 3 and 1. 2014 is the first year
	 * row, with one entry under roll 3 and no roll 2 entry.
	 */
	@Test
	public void wrongAnswersAreReviewedPerRollAndChapterAndARightAnswerLeavesTheBook() throws Exception {
		MainDesktopActivity home = login(register());
		error(uuid(), "201401001", 1, "刑法·犯罪构成");
		error(uuid(), "201403002", 1, "刑法·刑罚");
		error(uuid(), "201302002", 1, "刑法·刑罚");
		error(uuid(), "EX102101", 2, "刑法·犯罪构成");
		home.findViewById(R.id.ll_my_ct).performClick();
		MyExamFaultActivity fault = next(MyExamFaultActivity.class);
		assertEquals("3", text(fault.findViewById(R.id.tv_zhenti_fault_count)));
		assertEquals("1", text(fault.findViewById(R.id.tv_fenlei_fault_count)));
		View y2014 = row(fault, R.id.lv_zhentimokao_cuoti, 0);
		assertEquals("2014", text(y2014.findViewById(R.id.tv_year)));
		assertEquals("(1)", text(y2014.findViewById(R.id.tv_zhenti_count_juan3)));
		assertEquals(View.GONE, y2014.findViewById(R.id.view_juan2).getVisibility());

		y2014.findViewById(R.id.view_juan1).performClick();
		MyZhentiFaultDetailActivity zhenti = next(MyZhentiFaultDetailActivity.class);
		// Answering B right removes the question from the book. Answering A afterwards replaces
		// the same record, leaving one row, now wrong.
		answer(zhenti, R.id.cb_select_item_b);
		assertEquals("(2014年•卷1•第1题) ", text(zhenti.findViewById(R.id.tv_item_title)).substring(0, 15));
		assertEquals("恭喜您，答对了！", prompt());
		assertFalse(new ExamErrorModel(db()).isExist("201401001", uuid()));
		answer(zhenti, R.id.cb_select_item_a); // 改答后再提交，记录随之改为答错
		assertEquals("0", isTrue());

		// The chapter list groups EX errors by tag, so its only row is that error's tag.
		View chapter = row(fault, R.id.lv_jiangjielianxi_cuoti, 0);
		assertEquals("刑法·犯罪构成", text(chapter.findViewById(R.id.tv_position)));
		((ListView) fault.findViewById(R.id.lv_jiangjielianxi_cuoti)).performItemClick(chapter, 0, 0);
		MyChapterFaultDetailActivity fenlei = next(MyChapterFaultDetailActivity.class);
		// A wrong answer keeps the question in the book. A later right answer replaces that
		// record, so the records read 0 then 1.
		answer(fenlei, R.id.cb_select_item_b);
		assertEquals("很遗憾，您答错了！", prompt());
		assertTrue(new ExamErrorModel(db()).isExist("EX102101", uuid()));
		answer(fenlei, R.id.cb_select_item_a);
		assertEquals("01", isTrue());
	}

	/**
	 * Clearing runs locally and then uploads. The server copy must lose the error row but keep the
	 * favourite.
	 */
	@Test
	public void clearingTheErrorBookEmptiesItAndUploads() throws Exception {
		MainDesktopActivity home = login(register());
		error(uuid(), "201401001", 1, "刑法·犯罪构成");
		fav(uuid(), "201401002", 1, "刑法·刑罚");
		home.findViewById(R.id.ll_my_ct).performClick();
		MyExamFaultActivity fault = next(MyExamFaultActivity.class);
		fault.findViewById(R.id.btn_fault_delete).performClick();
		confirm("是否确定删除所有错题记录？");
		waitUntil(() -> "删除成功".equals(prompt()));
		assertEquals("0", text(fault.findViewById(R.id.tv_zhenti_fault_count)));
		assertEquals(0, ((ListView) fault.findViewById(R.id.lv_zhentimokao_cuoti)).getAdapter().getCount());
		JSONObject data = synced(uuid());
		assertEquals(0, data.getJSONArray("tb_exam_error").length());
		assertEquals(1, data.getJSONArray("tb_exam_favourite").length());
	}

	/**
	 * One sitting with two EX records. The favourite box follows the shown question: ticked on
	 * question 1, clear after moving to question 2. Ticking question 2 gives two tags with one
	 * favourite each, and unticking it leaves one EX favourite.
	 */
	@Test
	public void favouriteBoxMarksEachQuestionUnderItsOwnChapterAndUnmarks() throws Exception {
		MainDesktopActivity home = login(register());
		long now = System.currentTimeMillis();
		answered(uuid(), "r1", "EX102101", "刑法·犯罪构成", "A", true, now);
		answered(uuid(), "r1", "EX20201", "民法·物权", "A", false, now);
		home.findViewById(R.id.ll_my_record).performClick();
		MyExamRecordActivity records = next(MyExamRecordActivity.class);
		row(records, R.id.lv_exam_record, 0).findViewById(R.id.btn_myrecord_zhuanxiang).performClick();
		MyExamRecordFenleiDetailActivity detail = next(MyExamRecordFenleiDetailActivity.class);
		shown(detail);
		detail.findViewById(R.id.cb_add_fav).performClick();
		detail.findViewById(R.id.btn_fling_to_next).performClick();
		assertFalse(checked(detail, R.id.cb_add_fav));
		detail.findViewById(R.id.cb_add_fav).performClick();
		List<MyExamFaultFenlei> tags = new ExamFavModel(db()).getFavCountFenlei(uuid());
		assertEquals(2, tags.size());
		assertEquals(1, tags.get(0).getCount());
		detail.findViewById(R.id.cb_add_fav).performClick();
		assertEquals(1, new ExamFavModel(db()).getFavList(2, uuid()).size());
	}

	/**
	 * Two 2014 roll-2 favourites and one EX favourite, so the counts are 2 and 1 and the roll-2
	 * cell reads (2).
	 */
	@Test
	public void favouritesAreBrowsedPerRollAndChapterAndAnsweredAgain() throws Exception {
		MainDesktopActivity home = login(register());
		fav(uuid(), "201402001", 1, "行政法·行政行为");
		fav(uuid(), "201402003", 1, "民法·合同");
		fav(uuid(), "EX20201", 2, "民法·物权");
		home.findViewById(R.id.ll_my_fav).performClick();
		MyCollectionActivity collection = next(MyCollectionActivity.class);
		assertEquals("2", text(collection.findViewById(R.id.tv_zhenti_fav_count)));
		assertEquals("1", text(collection.findViewById(R.id.tv_fenlei_fav_count)));
		View y2014 = row(collection, R.id.lv_zhentimokao_fav, 0);
		assertEquals("(2)", text(y2014.findViewById(R.id.tv_zhenti_count_juan2)));
		y2014.findViewById(R.id.view_juan2).performClick();
		MyZhentiFavDetailActivity zhenti = next(MyZhentiFavDetailActivity.class);
		answer(zhenti, R.id.cb_select_item_b);
		assertEquals("/2", text(zhenti.findViewById(R.id.tv_all_count)));
		// The box opens ticked because each question on this screen is a favourite.
		assertTrue(checked(zhenti, R.id.cb_add_fav));
		assertEquals("恭喜您，答对了！", prompt());
		answer(zhenti, R.id.cb_select_item_a); // 改答后再提交，记录随之改为答错
		assertEquals("0", isTrue());

		View chapter = row(collection, R.id.lv_jiangjielianxi_fav, 0);
		((ListView) collection.findViewById(R.id.lv_jiangjielianxi_fav)).performItemClick(chapter, 0, 0);
		// The chapter screen holds the one EX favourite. A wrong answer adds it to the error book,
		// and the right answer then replaces the record.
		MyChapterFavDetailActivity fenlei = next(MyChapterFavDetailActivity.class);
		answer(fenlei, R.id.cb_select_item_a);
		assertEquals("很遗憾，您答错了！", prompt());
		assertTrue(new ExamErrorModel(db()).isExist("EX20201", uuid()));
		answer(fenlei, R.id.cb_select_item_b);
		assertEquals("01", isTrue());
		// Unticking the only chapter favourite leaves no chapter groups.
		fenlei.findViewById(R.id.cb_add_fav).performClick();
		assertEquals(0, new ExamFavModel(db()).getFavCountFenlei(uuid()).size());
	}

	/**
	 * Clearing favourites uploads as well. The server keeps the error row and loses both
	 * favourites.
	 */
	@Test
	public void clearingFavouritesEmptiesThemAndUploads() throws Exception {
		MainDesktopActivity home = login(register());
		fav(uuid(), "201402001", 1, "行政法·行政行为");
		fav(uuid(), "EX20201", 2, "民法·物权");
		error(uuid(), "201401001", 1, "刑法·犯罪构成");
		home.findViewById(R.id.ll_my_fav).performClick();
		MyCollectionActivity collection = next(MyCollectionActivity.class);
		collection.findViewById(R.id.btn_delete_fav).performClick();
		confirm("是否确定删除所有收藏？");
		waitUntil(() -> "删除成功".equals(prompt()));
		assertEquals("0", text(collection.findViewById(R.id.tv_fenlei_fav_count)));
		JSONObject data = synced(uuid());
		assertEquals(0, data.getJSONArray("tb_exam_favourite").length());
		assertEquals(1, data.getJSONArray("tb_exam_error").length());
	}

	/**
	 * Five sittings: r1 three hours back, r2 to r5 within the last three seconds. The list shows
	 * two rows. Row 0 is r1 alone, one past-paper question answered A against correct B. Row 1
	 * holds the rest, with the two EX questions.
	 */
	@Test
	public void practiceHistoryIsGroupedBySittingAndShowsPastAnswers() throws Exception {
		MainDesktopActivity home = login(register());
		long now = System.currentTimeMillis();
		answered(uuid(), "r1", "201401002", "刑法·刑罚", "A", false, now - 3 * HOUR);
		answered(uuid(), "r2", "EX102101", "刑法·犯罪构成", "A", true, now - 3000);
		answered(uuid(), "r3", "EX20201", "民法·物权", "B", true, now - 2000);
		answered(uuid(), "r4", "201302001", "民法·物权", "B", true, now - 1000);
		answered(uuid(), "r5", "201401001", "刑法·犯罪构成", "C", false, now);
		home.findViewById(R.id.ll_my_record).performClick();
		MyExamRecordActivity records = next(MyExamRecordActivity.class);
		assertEquals(2, ((ListView) records.findViewById(R.id.lv_exam_record)).getAdapter().getCount());
		View first = row(records, R.id.lv_exam_record, 0);
		assertEquals("真题（1）", text(first.findViewById(R.id.btn_myrecord_zhenti)));
		assertEquals("专项（0）", text(first.findViewById(R.id.btn_myrecord_zhuanxiang)));
		assertEquals("专项（2）", text(row(records, R.id.lv_exam_record, 1).findViewById(R.id.btn_myrecord_zhuanxiang)));

		first.findViewById(R.id.btn_myrecord_zhenti).performClick();
		MyExamRecordZhentiDetailActivity zhenti = next(MyExamRecordZhentiDetailActivity.class);
		shown(zhenti);
		assertTrue(checked(zhenti, R.id.cb_select_item_a));
		assertEquals("正确答案：B", text(zhenti.findViewById(R.id.tv_correct_answer)));

		// 2013年卷2 打开过，整卷在缓存里；2014年卷1 的题从网络取
		ZhentiExamTest.openPaper(ZhentiExamTest.openZhenti(), 1, R.id.btn_zhenti_juan2);
		row(records, R.id.lv_exam_record, 1).findViewById(R.id.btn_myrecord_zhenti).performClick();
		zhenti = next(MyExamRecordZhentiDetailActivity.class);
		shown(zhenti);
		assertTrue(checked(zhenti, R.id.cb_select_item_b));
		zhenti.findViewById(R.id.btn_fling_to_next).performClick();
		assertTrue(checked(zhenti, R.id.cb_select_item_c));
		assertEquals("正确答案：B", text(zhenti.findViewById(R.id.tv_correct_answer)));

		// The EX sittings of row 1 show their stored answers, A and then B, on their own pages.
		row(records, R.id.lv_exam_record, 1).findViewById(R.id.btn_myrecord_zhuanxiang).performClick();
		MyExamRecordFenleiDetailActivity fenlei = next(MyExamRecordFenleiDetailActivity.class);
		shown(fenlei);
		assertTrue(checked(fenlei, R.id.cb_select_item_a));
		assertEquals("正确答案：A", text(fenlei.findViewById(R.id.tv_correct_answer)));
		fenlei.findViewById(R.id.btn_fling_to_next).performClick();
		assertTrue(checked(fenlei, R.id.cb_select_item_b));
	}

	/**
	 * No page appears for EX999901. The screen lists only the questions that load, so the count is
	 * 1 and the shown page is r2's, answered A.
	 */
	@Test
	public void practiceHistoryShowsTheQuestionsThatLoadWhenOneIsNoLongerServed() throws Exception {
		MainDesktopActivity home = login(register());
		long now = System.currentTimeMillis();
		answered(uuid(), "r1", "EX999901", "刑法·犯罪构成", "B", false, now - 1000);
		answered(uuid(), "r2", "EX102101", "刑法·犯罪构成", "A", true, now);
		home.findViewById(R.id.ll_my_record).performClick();
		row(next(MyExamRecordActivity.class), R.id.lv_exam_record, 0).findViewById(R.id.btn_myrecord_zhuanxiang).performClick();
		MyExamRecordFenleiDetailActivity fenlei = next(MyExamRecordFenleiDetailActivity.class);
		shown(fenlei);
		assertEquals("/1", text(fenlei.findViewById(R.id.tv_all_count)));
		assertTrue(checked(fenlei, R.id.cb_select_item_a));
	}

	/**
	 * A submitted sitting, its answer and record, and an error entry for the same question.
	 * Deleting history empties the answer, record and result tables, locally and on the server,
	 * and leaves the error book.
	 */
	@Test
	public void deletingPracticeHistoryKeepsTheBookAndUploads() throws Exception {
		MainDesktopActivity home = login(register());
		answered(uuid(), "r1", "201401002", "刑法·刑罚", "A", false, System.currentTimeMillis());
		submitted(uuid(), "r1", "2014", "01");
		error(uuid(), "201401002", 1, "刑法·刑罚");
		home.findViewById(R.id.ll_my_record).performClick();
		MyExamRecordActivity records = next(MyExamRecordActivity.class);
		records.findViewById(R.id.btn_delete).performClick();
		confirm("是否确认删除做题记录？");
		waitUntil(() -> "删除成功".equals(prompt()));
		assertEquals(0, ((ListView) records.findViewById(R.id.lv_exam_record)).getAdapter().getCount());
		assertEquals(0, new ExamAnswerModel(db()).getAnswersResult("r1").size());
		JSONObject data = synced(uuid());
		for (String table : new String[] { "tb_exam_answer", "tb_exam_record", "tb_exam_result" }) {
			assertEquals(table, 0, data.getJSONArray(table).length());
		}
		assertEquals(1, data.getJSONArray("tb_exam_error").length());
	}

	/**
	 * Rows written on device-a are uploaded at the next login with that device id and the answer
	 * letter. The favourite re-answered right adds a second record.
	 */
	@Test
	public void loginUploadsTheDataAndASecondDeviceGetsTheSame() throws Exception {
		device("device-a");
		String account = register();
		MainDesktopActivity home = login(account);
		String user = uuid();
		answered(user, "r1", "201401001", "刑法·犯罪构成", "B", true, System.currentTimeMillis());
		submitted(user, "r1", "2014", "01");
		error(user, "201401002", 1, "刑法·刑罚");
		fav(uuid(), "EX20201", 2, "民法·物权");
		// 收藏的真题再答一次，答对
		fav(user, "201402001", 1, "行政法·行政行为");
		home.findViewById(R.id.ll_my_fav).performClick();
		row(next(MyCollectionActivity.class), R.id.lv_zhentimokao_fav, 0).findViewById(R.id.view_juan2).performClick();
		answer(next(MyZhentiFavDetailActivity.class), R.id.cb_select_item_b);
		login(account);
		JSONObject data = synced(user);
		assertEquals("device-a", data.getString("DeviceID"));
		assertEquals("B", data.getJSONArray("tb_exam_answer").getJSONObject(0).getString("answer"));

		// 另一台设备，本地数据库是空的
		device("device-b");
		// Emptying all five tables gives a second device with a blank database. Logging in on
		// device-b downloads every row back and uploads again under the new id.
		for (Class<?> table : new Class<?>[] { ExamAnswerEntity.class, ExamErrorEntity.class,
				ExamFavouriteEntity.class, ExamRecordEntity.class, ExamResultEntity.class }) {
			assertTrue(db().delete(table, null));
		}
		home = login(account);
		assertEquals("device-b", synced(user).getString("DeviceID"));
		home.findViewById(R.id.ll_my_ct).performClick();
		assertEquals("1", text(next(MyExamFaultActivity.class).findViewById(R.id.tv_zhenti_fault_count)));
		home.findViewById(R.id.ll_my_fav).performClick();
		assertEquals("1", text(next(MyCollectionActivity.class).findViewById(R.id.tv_fenlei_fav_count)));
		// Two records: the seeded one, and the favourite answered right, which keeps its tag.
		assertEquals(2, new ExamRecordModel(db()).getAllRecords(user).size());
		Cursor c = db().openReadable(null).rawQuery("SELECT is_true||' '||tag_name FROM tb_exam_record WHERE exam_id=?",
				new String[] { "201402001" });
		assertTrue(c.moveToFirst());
		assertEquals("1 行政法·行政行为", c.getString(0));
		assertEquals(1, new ExamResultModel(db()).getExamResultCurrentUser(user).size());
	}

	/** 从首页进入“我的成绩”，界面显示前不交回复 */
	static ActivityController<MyResultActivity> results(MainDesktopActivity home) {
		// Builds the results screen by hand from the intent the click started and stops at resume.
		// The test can then pause or destroy it before the replies land.
		home.findViewById(R.id.ll_my_result).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MyResultActivity.class, intent).create().start().resume();
	}

	/** 等已发出的请求都有了回复，并交给主线程 */
	static void replied() throws Exception {
		// The HTTP pool is a ThreadPoolExecutor. With no active threads each request has returned,
		// and idling the main looper then runs the callbacks they posted.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseApplication.getIntance().getHttpClient().getThreadPool();
		waitUntil(() -> pool.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 一行的两个圆环：进度/最大值 */
	static String rings(View row) {
		// Reads the private progress and max fields of both ring views by reflection, formatted as
		// done ring then correct ring, each as progress/max.
		View done = row.findViewById(R.id.rpb_progress), right = row.findViewById(R.id.rpb_correct_rate);
		return ReflectionHelpers.getField(done, "progress") + "/" + ReflectionHelpers.getField(done, "max") + " "
				+ ReflectionHelpers.getField(right, "progress") + "/" + ReflectionHelpers.getField(right, "max");
	}

	/**
	 * Five sittings over three tags. Three are submitted papers, two from 2014 roll 1 and one from
	 * 2013 roll 2, and the rest are EX practice. The chapter tab lists the three tags, with the
	 * first row's chapter suggestion shown.
	 */
	@Test
	public void resultsShowChapterRatesAndTheWeakestChaptersSuggestion() throws Exception {
		MainDesktopActivity home = login(register());
		long now = System.currentTimeMillis();
		answered(uuid(), "r1", "EX102101", "刑法·犯罪构成", "A", true, now);
		answered(uuid(), "r1", "EX102102", "刑法·犯罪构成", "A", false, now);
		answered(uuid(), "r1", "EX20201", "民法·物权", "B", true, now);
		answered(uuid(), "r2", "201401001", "刑法·犯罪构成", "B", true, now);
		answered(uuid(), "r2", "201401002", "刑法·刑罚", "A", false, now);
		submitted(uuid(), "r2", "2014", "01");
		answered(uuid(), "r3", "EX102101", "刑法·犯罪构成", "B", false, now);
		answered(uuid(), "r4", "201401001", "刑法·犯罪构成", "C", false, now);
		submitted(uuid(), "r4", "2014", "01");
		answered(uuid(), "r5", "201302001", "民法·物权", "B", true, now);
		submitted(uuid(), "r5", "2013", "02");
		home.findViewById(R.id.ll_my_result).performClick();
		MyResultActivity result = next(MyResultActivity.class);
		waitUntil(() -> result.findViewById(R.id.lv_myresult_fenlei) != null);
		ListView fenlei = result.findViewById(R.id.lv_myresult_fenlei);
		assertEquals(3, fenlei.getAdapter().getCount());
		View crime = row(result, R.id.lv_myresult_fenlei, 0);
		assertEquals("刑法·犯罪构成", text(crime.findViewById(R.id.tv_title)));
		assertEquals("/4", text(crime.findViewById(R.id.tv_all_count)));
		assertEquals("1", text(crime.findViewById(R.id.tv_correct_count)));
		assertEquals("2", text(crime.findViewById(R.id.tv_done_count)));
		assertEquals("/3", text(crime.findViewById(R.id.tv_all_done_count)));
		// 圆环与旁边的数字一致：已做 2/4，正确 1/3
		assertEquals("2/4 1/3", rings(crime));
		assertEquals("犯罪构成是刑法的基础，建议结合案例掌握主客观要件。", text(result.findViewById(R.id.tv_review_suggest)));
		// 展开的行滚出后被下一章复用：不带着展开
		crime.findViewById(R.id.cb_close_open).performClick();
		// The expanded row is passed as convertView for position 1. The adapter must reset the
		// expand box and hide the progress panel instead of reusing them.
		View reused = fenlei.getAdapter().getView(1, crime, fenlei);
		assertFalse(((CheckBox) reused.findViewById(R.id.cb_close_open)).isChecked());
		assertEquals(View.GONE, reused.findViewById(R.id.view_progress).getVisibility());

		result.findViewById(R.id.tab_myresult_zhenti).performClick();
		waitUntil(() -> result.findViewById(R.id.lv_myresult_zhenti) != null);
		View y2014 = row(result, R.id.lv_myresult_zhenti, 0);
		assertEquals("2014", text(y2014.findViewById(R.id.tv_year)));
		// Ticking 2014 roll 1 fills view_detail with three chapter views, the third carrying its
		// chapter's suggestion.
		y2014.findViewById(R.id.cb_juan1).performClick();
		ViewGroup chapters = y2014.findViewById(R.id.view_detail);
		assertEquals(3, chapters.getChildCount());
		View c0 = chapters.getChildAt(0);
		assertEquals("/1", text(c0.findViewById(R.id.tv_all_count)));
		assertEquals("1/1 1/2", rings(c0));
		assertEquals("重点掌握主刑与附加刑的种类、缓刑与自首的适用条件。", text(chapters.getChildAt(2).findViewById(R.id.tv_review_suggest)));
		// 勾了卷一的行被2013年复用：不带着勾选和2014年的章节
		View y2013 = ((ListView) result.findViewById(R.id.lv_myresult_zhenti)).getAdapter().getView(1, y2014, null);
		assertEquals("2013", text(y2013.findViewById(R.id.tv_year)));
		assertFalse(((CheckBox) y2013.findViewById(R.id.cb_juan1)).isChecked());
		assertEquals(0, ((ViewGroup) y2013.findViewById(R.id.view_detail)).getChildCount());
	}

	@Test
	public void resultTabsSwitchedOrLeftBeforeTheirRepliesShowTheChosenTab() throws Exception {
		MainDesktopActivity home = login(register());
		answered(uuid(), "r1", "EX102101", "刑法·犯罪构成", "A", true, System.currentTimeMillis());
		// 分类页的回复未到就离开
		ActivityController<MyResultActivity> left = results(home);
		// Each stage acts before the replies have landed: leaving the first tab, switching tabs
		// and back, then leaving from the past-paper tab. Late replies must reach destroyed
		// screens without an exception and must not replace the tab chosen last.
		left.get().findViewById(R.id.btn_back).performClick();
		left.pause().stop().destroy();
		replied();

		// 分类页的回复未到就切到真题页又切回：显示分类页，迟到的真题页回复不换掉它
		ActivityController<MyResultActivity> screen = results(home);
		MyResultActivity result = screen.get();
		result.findViewById(R.id.tab_myresult_zhenti).performClick();
		result.findViewById(R.id.tab_myresult_fenlei).performClick();
		replied();
		assertEquals("/4", text(row(result, R.id.lv_myresult_fenlei, 0).findViewById(R.id.tv_all_count)));
		// The late past-paper reply must not have built its list on the chapter tab.
		assertNull(result.findViewById(R.id.lv_myresult_zhenti));

		// 真题页的回复未到就离开
		result.findViewById(R.id.tab_myresult_zhenti).performClick();
		result.findViewById(R.id.btn_back).performClick();
		screen.pause().stop().destroy();
		replied();
	}

	/**
	 * Each kind of row is seeded both for this user and for another-user, with ids ending in 1 and
	 * 2. Every count, and every detail list behind it, must show only the logged-in user's single
	 * question.
	 */
	@Test
	public void countsAndTheQuestionsBehindThemBelongToTheLoggedInUserOnly() throws Exception {
		MainDesktopActivity home = login(register());
		long now = System.currentTimeMillis();
		for (String user : new String[] { uuid(), "another-user" }) {
			String id = user.equals(uuid()) ? "1" : "2";
			error(user, "20140100" + id, 1, "刑法·犯罪构成");
			error(user, "EX10210" + id, 2, "刑法·犯罪构成");
			fav(user, "EX10210" + id, 2, "刑法·犯罪构成");
			answered(user, "r" + user, "201401001", "刑法·犯罪构成", "B", true, now);
			submitted(user, "r" + user, "2014", "01");
		}
		home.findViewById(R.id.ll_my_ct).performClick();
		MyExamFaultActivity fault = next(MyExamFaultActivity.class);
		assertEquals("1", text(fault.findViewById(R.id.tv_zhenti_fault_count)));
		row(fault, R.id.lv_zhentimokao_cuoti, 0).findViewById(R.id.view_juan1).performClick();
		MyZhentiFaultDetailActivity zhenti = next(MyZhentiFaultDetailActivity.class);
		shown(zhenti);
		assertEquals("/1", text(zhenti.findViewById(R.id.tv_all_count)));
		ListView faultChapters = fault.findViewById(R.id.lv_jiangjielianxi_cuoti);
		faultChapters.performItemClick(row(fault, R.id.lv_jiangjielianxi_cuoti, 0), 0, 0);
		MyChapterFaultDetailActivity faultFenlei = next(MyChapterFaultDetailActivity.class);
		shown(faultFenlei);
		assertEquals("/1", text(faultFenlei.findViewById(R.id.tv_all_count)));

		home.findViewById(R.id.ll_my_fav).performClick();
		MyCollectionActivity collection = next(MyCollectionActivity.class);
		View chapter = row(collection, R.id.lv_jiangjielianxi_fav, 0);
		assertEquals("(1)", text(chapter.findViewById(R.id.tv_count)));
		((ListView) collection.findViewById(R.id.lv_jiangjielianxi_fav)).performItemClick(chapter, 0, 0);
		MyChapterFavDetailActivity fenlei = next(MyChapterFavDetailActivity.class);
		shown(fenlei);
		assertEquals("/1", text(fenlei.findViewById(R.id.tv_all_count)));

		home.findViewById(R.id.ll_my_result).performClick();
		MyResultActivity result = next(MyResultActivity.class);
		waitUntil(() -> result.findViewById(R.id.lv_myresult_fenlei) != null);
		result.findViewById(R.id.tab_myresult_zhenti).performClick();
		waitUntil(() -> result.findViewById(R.id.lv_myresult_zhenti) != null);
		View y2014 = row(result, R.id.lv_myresult_zhenti, 0);
		y2014.findViewById(R.id.cb_juan1).performClick();
		View crime = ((ViewGroup) y2014.findViewById(R.id.view_detail)).getChildAt(0);
		// The past-paper results count only this user's sitting: one question done, answered
		// right.
		assertEquals("/1", text(crime.findViewById(R.id.tv_all_done_count)));
		assertEquals("1", text(crime.findViewById(R.id.tv_correct_count)));
	}

	/** 另一台设备（或本机）上次上传的数据：一条真题错题 */
	static void uploaded(String user, String deviceId, String examId) throws Exception {
		// Replaces the server copy for user with empty tables, apart from one error row for
		// examId, tagged as coming from deviceId.
		JSONObject data = new JSONObject().put("DeviceID", deviceId);
		for (String table : new String[] { "tb_exam_answer", "tb_exam_favourite", "tb_exam_record", "tb_exam_result" }) {
			data.put(table, new JSONArray());
		}
		data.put("tb_exam_error", new JSONArray().put(new JSONObject().put("exam_id", examId).put("exam_type", 1)
				.put("result_id", "r0").put("user_id", user).put("tag_name", "刑法·刑罚")));
		assertEquals(0, post(AppConfig.USERDATAUPLOADURL, "uuid", user, "data", data.toString()).getInt("errorCode"));
	}

	/**
	 * Sorted so comparisons don't depend on the order the model returns rows.
	 */
	static List<String> errors(String user) {
		List<String> ids = new ArrayList<String>();
		for (ExamErrorEntity e : new ExamErrorModel(db()).getExamErrorCurrentUser(user)) {
			ids.add(e.getExam_id());
		}
		Collections.sort(ids);
		return ids;
	}

	/**
	 * The same sorted id list, taken from the server's JSON instead of the local table.
	 */
	static List<String> errors(JSONObject data) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < data.getJSONArray("tb_exam_error").length(); i++) {
			ids.add(data.getJSONArray("tb_exam_error").getJSONObject(i).getString("exam_id"));
		}
		Collections.sort(ids);
		return ids;
	}

	/**
	 * On device-b, a local error for this user plus one for another-user.
	 */
	@Test
	public void loginMergesOnTheSameDeviceAndAfterADeviceChangeReplacesOnlyThisUsersRows() throws Exception {
		device("device-b");
		String account = register();
		login(account);
		String user = uuid();
		error(user, "201401001", 1, "刑法·犯罪构成");
		error("another-user", "201401002", 1, "刑法·刑罚");

		// 服务器上是本机的数据：合并后两边都有
		uploaded(user, "device-b", "201402001");
		// The server copy carries this device's id, so login merges. The local and server error
		// lists both become 201401001 and 201402001.
		login(account);
		assertEquals(Arrays.asList("201401001", "201402001"), errors(user));
		assertEquals(Arrays.asList("201401001", "201402001"), errors(synced(user)));

		// 服务器上是另一台设备的数据：先清掉本机该用户的行
		uploaded(user, "device-a", "201403002");
		// The server copy carries another device's id, so this user's local rows are replaced by
		// the server's. another-user's row stays, and the new upload carries device-b.
		login(account);
		assertEquals(Arrays.asList("201403002"), errors(user));
		assertEquals(Arrays.asList("201401002"), errors("another-user"));
		JSONObject data = synced(user);
		assertEquals(Arrays.asList("201403002"), errors(data));
		assertEquals("device-b", data.getString("DeviceID"));
	}
}
