/*
 * Drives the laws-and-regulations screens end to end through the UI. Each test starts the app,
 * taps home tile 5 (or reaches the law list through the category-analysis page from tile 4), and
 * walks main list, child list and article detail by row clicks. It checks the text each screen
 * shows once its data arrives. The article helper is the shared entry path: it opens the first
 * law's child list, clicks a given row and returns only after the detail text has loaded, so tests
 * can press the detail page's four material buttons. Searches go through the search helper, and
 * list, row, page and prompt helpers are statically imported from FenleiJobsTest.
 */
package com.minovex.app;

import static com.minovex.app.FenleiJobsTest.loadMore;
import static com.minovex.app.FenleiJobsTest.openList;
import static com.minovex.app.FenleiJobsTest.page;
import static com.minovex.app.FenleiJobsTest.prompt;
import static com.minovex.app.FenleiJobsTest.row;
import static com.minovex.app.FenleiJobsTest.rows;
import static com.minovex.app.FenleiJobsTest.showsQuestion;
import static com.minovex.app.FenleiJobsTest.text;
import static com.minovex.app.FenleiJobsTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minovex.app.activity.FenleiResolveActivity;
import com.minovex.app.activity.LawsDetailActivity;
import com.minovex.app.activity.LawsRelatedActivity;
import com.minovex.app.activity.LawsSearchListActivity;
import com.minovex.app.activity.RawsChildListActivity;
import com.minovex.app.activity.RawsMainListActivity;
import com.minovex.app.activity.XiaoshiNiudaoRelatedActivity;
import com.minovex.app.activity.ZhentiRelatedActivity;
import com.minovex.app.config.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * 法律法规：目录 → 法条、搜索、命题角度与相关法条、真题链接、小试牛刀
 */
public class LawJobsTest extends AppTestBase {

	/** 首页“法律法规” → 刑法 → 第 position 行的法条 */
	static LawsDetailActivity article(int position) throws Exception {
		// Tile 5 on the home screen opens the main law list, whose row 0 is the criminal law, as
		// readAnArticleAtTheChosenFontSize asserts.
		tile(startApp(), 5);
		openList(next(RawsMainListActivity.class), R.id.lv_raw_mainlist).performItemClick(null, 0, 0);
		// The row index is passed as both position and id. In the tests below, row 2 is an article
		// with related material and row 1 is one without.
		openList(next(RawsChildListActivity.class), R.id.lv_raw_childlist).performItemClick(null, position, position);
		LawsDetailActivity d = next(LawsDetailActivity.class);
		TextView text = d.findViewById(R.id.tv_laws_detail);
		// Article text loads asynchronously, so the helper blocks until the detail view holds some
		// text before handing the screen back.
		waitUntil(() -> text.getText().length() > 0);
		return d;
	}

	@Test
	public void readAnArticleAtTheChosenFontSize() throws Exception {
		// The font size is a stored preference set before the app starts, so the detail screen
		// picks it up. Value 3 maps to FONT_SIZE_BIG, as checked below.
		BaseApplication.getIntance().getPreferenceConfig().setInt(AppConfig.APP_FONT_SIZE_KEY, 3);
		tile(startApp(), 5);
		ListView laws = openList(next(RawsMainListActivity.class), R.id.lv_raw_mainlist);
		assertEquals("第一篇 刑法", row(laws, 0));
		laws.performItemClick(null, 0, 0);
		RawsChildListActivity child = next(RawsChildListActivity.class);
		ListView articles = openList(child, R.id.lv_raw_childlist);
		assertEquals("刑法", text(child.findViewById(R.id.tv_laws_title)));
		// Child row 2 is the third article, the same row that article(2) opens.
		assertEquals("第三条 罪刑法定", row(articles, 2));
		articles.performItemClick(null, 2, 2);
		LawsDetailActivity d = next(LawsDetailActivity.class);
		TextView text = d.findViewById(R.id.tv_laws_detail);
		waitUntil(() -> text.getText().length() > 0);
		assertTrue(text.getText().toString().startsWith("法律明文规定为犯罪行为的"));
		// getTextSize returns a float, hence the 0.01 tolerance.
		assertEquals(AppConfig.FONT_SIZE_BIG, text.getTextSize(), 0.01f);
		// These buttons are clickable for an article that has material.
		// anArticleWithoutMaterialGreysItsFourButtons checks the opposite case.
		assertTrue(d.findViewById(R.id.btn_laws_mingtijiaodu).isClickable());
		assertTrue(d.findViewById(R.id.btn_laws_xiangguanfatiao).isClickable());
	}

	@Test
	public void searchTheLawsByKeyword() throws Exception {
		// 从分类解析页的弹出菜单栏进入法律法规
		tile(startApp(), 4);
		// Tile 4 leads to the category-analysis screen, whose popup menu bar links to the law
		// list.
		FenleiResolveActivity fenlei = next(FenleiResolveActivity.class);
		((CheckBox) fenlei.findViewById(R.id.cb_menu_open_close)).setChecked(true);
		// Checking the menu checkbox opens the popup. The button for the screen already shown is
		// disabled, and the law screen does the same for its own button below.
		assertTrue(fenlei.popupWindow.isShowing());
		assertFalse(fenlei.btn_menu_bar_fenlei.isEnabled());
		fenlei.btn_menu_bar_laws.performClick();
		RawsMainListActivity main = next(RawsMainListActivity.class);
		assertFalse(main.btn_menu_bar_laws.isEnabled());
		openList(main, R.id.lv_raw_mainlist);
		// A two-character key is searched from the main list. Results open in a new
		// LawsSearchListActivity.
		search(main.findViewById(R.id.et_search), "罪刑");
		ListView hits = openList(next(LawsSearchListActivity.class), R.id.lv_raw_mainlist);
		// Top-level hits are laws followed by their hit count in parentheses. Here one law
		// matches, with one article.
		assertEquals(1, rows(hits));
		assertEquals("第一篇 刑法(1)", row(hits, 0));
		hits.performItemClick(null, 0, 0);
		// Clicking a law hit opens a second LawsSearchListActivity that lists the matching
		// articles under the same list id.
		ListView leaves = openList(next(LawsSearchListActivity.class), R.id.lv_raw_mainlist);
		assertEquals("第三条 罪刑法定", row(leaves, 0));
		leaves.performItemClick(null, 0, 0);
		TextView text = next(LawsDetailActivity.class).findViewById(R.id.tv_laws_detail);
		waitUntil(() -> text.getText().length() > 0);
	}

	@Test
	public void readTheAnalysisAndTheRelatedLaws() throws Exception {
		// Row 2 is the article that has analysis, related laws, past exam questions and exercises.
		LawsDetailActivity d = article(2);
		d.findViewById(R.id.btn_laws_mingtijiaodu).performClick();
		LawsRelatedActivity r = next(LawsRelatedActivity.class);
		TextView content = r.findViewById(R.id.tv_content);
		waitUntil(() -> content.getText().length() > 0);
		assertEquals("罪刑法定-命题角度分析", text(r.findViewById(R.id.tv_laws_title)));
		assertTrue(content.getText().toString().startsWith("罪刑法定是刑法的基本原则"));
		// The latest prompt is the loading message that was shown while the analysis was fetched.
		assertEquals("正在加载，请稍后", prompt());
		// The related-laws button opens LawsRelatedActivity again, and its content field now holds
		// the related article text instead of the analysis.
		d.findViewById(R.id.btn_laws_xiangguanfatiao).performClick();
		r = next(LawsRelatedActivity.class);
		TextView related = r.findViewById(R.id.tv_content);
		waitUntil(() -> related.getText().length() > 0);
		assertEquals("本法第十二条关于溯及力的规定。", related.getText().toString());
	}

	@Test
	public void practiseTheLinkedPastExamQuestions() throws Exception {
		// Two past exam questions are linked to this article.
		article(2).findViewById(R.id.btn_laws_zhentilianjie).performClick();
		ZhentiRelatedActivity z = next(ZhentiRelatedActivity.class);
		showsQuestion(z);
		// tv_all_count shows the total with a leading slash, and tv_current_count shows the
		// current index alone.
		assertEquals("/2", text(z.findViewById(R.id.tv_all_count)));
		assertTrue(text(page(z, R.id.tv_item_title)).startsWith("(2014年•卷1•第1题) 甲误将他人的手机"));
		((CheckBox) page(z, R.id.cb_select_item_b)).setChecked(true);
		// B is the correct option for the first question, so submitting reports success.
		page(z, R.id.btn_submit).performClick();
		assertEquals("恭喜您，答对了！", prompt());
		// Moving to the second question sets the counter to 2. There the answer is revealed
		// without submitting.
		z.findViewById(R.id.btn_fling_to_next).performClick();
		assertEquals("2", text(z.findViewById(R.id.tv_current_count)));
		page(z, R.id.btn_check_answer).performClick();
		assertTrue(text(page(z, R.id.tv_correct_answer)).startsWith("正确答案是："));
	}

	@Test
	public void doTheQuickExercises() throws Exception {
		// The article's exercises open in their own screen, which has two questions.
		article(2).findViewById(R.id.btn_laws_niudaoxiaoshi).performClick();
		XiaoshiNiudaoRelatedActivity x = next(XiaoshiNiudaoRelatedActivity.class);
		showsQuestion(x);
		assertEquals("/2", text(x.findViewById(R.id.tv_all_count)));
		((CheckBox) page(x, R.id.cb_select_item_a)).setChecked(true);
		page(x, R.id.btn_submit).performClick();
		// A is a wrong option for the first exercise.
		assertEquals("很遗憾，您答错了！", prompt());
		x.findViewById(R.id.btn_fling_to_next).performClick();
		// On the second exercise the submit button is hidden, so only checking the answer is
		// possible.
		assertFalse(page(x, R.id.btn_submit).isShown());
		page(x, R.id.btn_check_answer).performClick();
		assertEquals("正确答案是：法无明文规定不为罪，法无明文规定不处罚。", text(page(x, R.id.tv_correct_answer)));
	}

	@Test
	public void childListPagesToTheEndAndTellsNodesFromArticles() throws Exception {
		tile(startApp(), 5);
		ListView laws = openList(next(RawsMainListActivity.class), R.id.lv_raw_mainlist);
		laws.performItemClick(null, 0, 0);
		ListView articles = openList(next(RawsChildListActivity.class), R.id.lv_raw_childlist);
		// The first page holds ten articles, and the law has twelve.
		assertEquals(10, rows(articles));
		// After the next page delivers the last two rows, the footer is removed, so no further
		// page is offered.
		loadMore(articles);
		waitUntil(() -> rows(articles) == 12);
		assertEquals("第十二条 溯及力", row(articles, 11));
		assertEquals(0, articles.getFooterViewsCount());

		// 民法通则：章有下级，打开下一层目录；没有下级的章是法条
		laws.performItemClick(null, 1, 1);
		// A chapter that has children opens another RawsChildListActivity, while a chapter without
		// children opens the detail screen directly.
		ListView chapters = openList(next(RawsChildListActivity.class), R.id.lv_raw_childlist);
		chapters.performItemClick(null, 0, 0);
		assertEquals("第三条 平等原则", row(openList(next(RawsChildListActivity.class), R.id.lv_raw_childlist), 0));
		chapters.performItemClick(null, 2, 2);
		next(LawsDetailActivity.class);
	}

	@Test
	public void anArticleWithoutMaterialGreysItsFourButtons() throws Exception {
		// Row 1 is an article with no related material.
		LawsDetailActivity d = article(1);
		for (int id : new int[] { R.id.btn_laws_mingtijiaodu, R.id.btn_laws_zhentilianjie, R.id.btn_laws_niudaoxiaoshi,
				R.id.btn_laws_xiangguanfatiao }) {
			assertFalse(d.findViewById(id).isClickable());
		}
	}

	@Test
	public void searchIsScopedToTheListItStartsFrom() throws Exception {
		tile(startApp(), 5);
		RawsMainListActivity main = next(RawsMainListActivity.class);
		ListView laws = openList(main, R.id.lv_raw_mainlist);
		// Searching from the main list covers every law, and each law row shows its own hit count.
		search(main.findViewById(R.id.et_search), "权利");
		ListView all = openList(next(LawsSearchListActivity.class), R.id.lv_raw_mainlist);
		assertEquals("第一篇 刑法(1)", row(all, 0));
		assertEquals("第二篇 民法通则(2)", row(all, 1));

		// 从民法通则的目录搜索：只在其下级中找；有下级的命中项再往下搜，法条打开正文
		laws.performItemClick(null, 1, 1);
		RawsChildListActivity child = next(RawsChildListActivity.class);
		openList(child, R.id.lv_raw_childlist);
		EditText key = child.findViewById(R.id.tv_search_key);
		// A single-character key is rejected with a prompt, and no search screen opens.
		search(key, "权");
		assertEquals("请输入两个以上的中文字符", prompt());
		search(key, "权利");
		ListView hits = openList(next(LawsSearchListActivity.class), R.id.lv_raw_mainlist);
		// A chapter hit that has children shows a count. A leaf chapter hit shows none.
		assertEquals(2, rows(hits));
		assertEquals("第二章 民事主体(1)", row(hits, 0));
		assertEquals("第三章 财产所有权", row(hits, 1));
		// Opening a chapter hit that has children searches one level further down.
		hits.performItemClick(null, 0, 0);
		assertEquals("第九条 民事权利能力", row(openList(next(LawsSearchListActivity.class), R.id.lv_raw_mainlist), 0));
		// A leaf chapter hit opens the article detail instead of another search list.
		hits.performItemClick(null, 1, 1);
		next(LawsDetailActivity.class);

		// A key with no hits still opens the search screen, which then shows a dialog. Confirming
		// the dialog finishes that screen.
		search(key, "飞机场");
		LawsSearchListActivity none = next(LawsSearchListActivity.class);
		// The dialog appears only after the search reply arrives, so the test waits for its
		// message view to exist.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("未搜索到相关内容", text(dialog.findViewById(R.id.txt_msg)));
		dialog.findViewById(R.id.btn_pos).performClick();
		assertTrue(none.isFinishing());
	}

	/**
	 * Sets the key and fires the IME search action, the same path as pressing search on the soft
	 * keyboard.
	 */
	static void search(EditText field, String key) {
		field.setText(key);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}
}
