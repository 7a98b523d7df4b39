/*
 * Tests the home screen and what hangs off it: the font-size setting and where it takes effect,
 * clearing cached news and play history, the hotline popup, the banner after login, and the popup
 * menu bar opened from cb_menu_open_close on a BaseActivity screen. openLaws enters the laws list
 * from the sixth top tile. login uses an account the server is expected to hold, and it returns
 * the second home screen that login starts. The last test checks that the menu bar acts on that
 * newer home.
 */
package com.minovex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minovex.app.activity.AppSettingActivity;
import com.minovex.app.activity.FenleiResolveActivity;
import com.minovex.app.activity.LawsDetailActivity;
import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.activity.RawsChildListActivity;
import com.minovex.app.activity.RawsMainListActivity;
import com.minovex.app.activity.UserLoginActivity;
import com.minovex.app.activity.WeiNewsActivity;
import com.minovex.app.activity.ZhentiExamActivity;
import com.minovex.app.activity.ZhentiRelatedActivity;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.ui.BannerUriActivity;
import com.minovex.app.dmm.info.VideoPlayRecordEntity;
import com.minovex.app.dmm.ui.VideoPlayActivity;
import com.minovex.app.dmm.utils.Dmm_DbUtils;
import com.minovex.app.dmm.utils.SaveLoginStateUtils;
import com.minovex.app.widget.SlidingMenu;
import com.minovex.util.cache.CacheUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 首页、设置、热线与弹出菜单栏
 */
public class HomeSettingsTest extends AppTestBase {

	@After
	public void logoutFlag() {
		// Resets the static flag after each test, so a login in one test does not reach the next.
		SaveLoginStateUtils.isLogin = false;
	}

	static String prompt() {
		// Assumes a prompt dialog has been shown, so it is only called right after an action that
		// shows one.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.simplehud_message)).getText().toString();
	}

	static boolean nothingStarted() {
		// Peeks without consuming, so a later next can still take the intent.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null;
	}

	/** 首页 → 法律法规 → 刑法 → 第三条（有真题链接） */
	static LawsDetailActivity openLaw(MainDesktopActivity home) throws Exception {
		RawsMainListActivity laws = openLaws(home);
		ListView list = laws.findViewById(R.id.lv_raw_mainlist);
		// Both lists fill in later, so each is awaited before an item is clicked by position.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		RawsChildListActivity child = next(RawsChildListActivity.class);
		ListView leaves = child.findViewById(R.id.lv_raw_childlist);
		waitUntil(() -> leaves.getAdapter() != null && leaves.getAdapter().getCount() > 0);
		// Position 2 is the article that the method expects to have a past-question link.
		shadowOf(leaves).performItemClick(2);
		return next(LawsDetailActivity.class);
	}

	static RawsMainListActivity openLaws(MainDesktopActivity home) {
		ViewGroup tiles = home.findViewById(R.id.desktop_top_gridview);
		// Runs the main looper so the grid has created its children before getChildAt(5), the laws
		// tile, is used.
		shadowOf(Looper.getMainLooper()).idle();
		tiles.getChildAt(5).findViewById(R.id.desk_top_item_ll_frame).performClick();
		return next(RawsMainListActivity.class);
	}

	@Test
	public void fontSizeChosenInSettingsIsKeptAndUsedByLawAndQuestion() throws Exception {
		MainDesktopActivity home = startApp();
		home.findViewById(R.id.ll_my_setting_wsk).performClick();
		AppSettingActivity setting = next(AppSettingActivity.class);
		// Middle is the starting choice; picking huge shows its mark and hides the middle one.
		assertEquals(View.VISIBLE, setting.findViewById(R.id.iv_font_middle).getVisibility());
		setting.findViewById(R.id.ll_font_hug).performClick();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.iv_font_huge).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.iv_font_middle).getVisibility());
		setting.findViewById(R.id.btn_setting_back).performClick();

		// Settings reopened still show huge, so the choice outlives the settings screen.
		home.findViewById(R.id.ll_my_setting_wsk).performClick();
		assertEquals(View.VISIBLE, next(AppSettingActivity.class).findViewById(R.id.iv_font_huge).getVisibility());

		LawsDetailActivity law = openLaw(home);
		TextView text = law.findViewById(R.id.tv_laws_detail);
		float density = law.getResources().getDisplayMetrics().scaledDensity;
		// getTextSize is in pixels, so the expected size is the sp constant times scaledDensity,
		// within 0.01; for example, 20 sp at 1.5 gives 30 px.
		assertEquals(AppConfig.FONT_SIZE_BUGE * density, text.getTextSize(), 0.01);
		// 法条的真题链接（题目界面）
		waitUntil(() -> text.getText().length() > 0);
		law.findViewById(R.id.btn_laws_zhentilianjie).performClick();
		ZhentiRelatedActivity question = next(ZhentiRelatedActivity.class);
		// The title view exists only after the question has been loaded and added, hence the null
		// check.
		waitUntil(() -> question.findViewById(R.id.tv_item_title) != null);
		assertEquals(AppConfig.FONT_SIZE_BUGE * density, ((TextView) question.findViewById(R.id.tv_item_title)).getTextSize(), 0.01);
	}

	@Test
	public void clearCacheRemovesCachedNewsAndPlayHistory() throws Exception {
		MainDesktopActivity home = startApp();
		// 看过的新闻被缓存
		home.findViewById(R.id.tv_news_title).performClick();
		WeiNewsActivity news = next(WeiNewsActivity.class);
		CacheUtil cache = CacheUtil.get(home);
		// The news screen writes both keys once its data arrives; waiting for them gives the later
		// null checks their meaning.
		waitUntil(() -> cache.getAsString("TopNewsKey") != null && cache.getAsString("WeiNewsList") != null);
		news.findViewById(R.id.btn_back).performClick();
		// 播放记录（播放界面开始播放时这样保存）
		VideoPlayRecordEntity record = new VideoPlayRecordEntity();
		record.setId("5301");
		Dmm_DbUtils.getInstance().savePlayRecord(home, record);
		// One record exists before clearing, so the empty list afterwards shows that clearing
		// removed it.
		assertEquals(1, Dmm_DbUtils.getInstance().getPlayRecord(home).size());

		home.findViewById(R.id.ll_my_setting_wsk).performClick();
		AppSettingActivity setting = next(AppSettingActivity.class);
		setting.findViewById(R.id.ll_clear_cache).performClick();
		// The first prompt appears at once, and the success text replaces it later, so the second
		// one is polled.
		assertEquals("正在清理，请稍后", prompt());
		waitUntil(() -> "清理成功".equals(prompt()));
		assertNull(cache.getAsString("TopNewsKey"));
		assertNull(cache.getAsString("WeiNewsList"));
		assertTrue(Dmm_DbUtils.getInstance().getPlayRecord(home).isEmpty());
	}

	@Test
	public void hotlinePopupCallsTheChosenNumber() {
		MainDesktopActivity home = startApp();
		home.findViewById(R.id.desk_top_connect).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The content view's first child holds the entries, and child 2 is expected to carry the
		// second hotline's label.
		ViewGroup items = (ViewGroup) ((ViewGroup) pop.getContentView()).getChildAt(0);
		TextView second = (TextView) items.getChildAt(2);
		assertEquals("法律考研", second.getText().toString());
		second.performClick();
		// The tap starts a call intent whose data is a tel: URI for that line.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-010-0002", call.getDataString());
	}

	/** 登录后应用打开新的首页 */
	static MainDesktopActivity login(MainDesktopActivity home) throws Exception {
		// Logs in with an account that the server is expected to already hold with this password.
		home.findViewById(R.id.iv_head_image).performClick();
		UserLoginActivity login = next(UserLoginActivity.class);
		((TextView) login.findViewById(R.id.tv_username)).setText("13800138000");
		((TextView) login.findViewById(R.id.tv_userpass)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Polls for any started screen because the login reply comes later; that screen must be
		// the new home.
		waitUntil(() -> !nothingStarted());
		return next(MainDesktopActivity.class);
	}

	@Test
	public void dashboardShowsHeaderBannersAndRefreshesWelcomeImage() throws Exception {
		MainDesktopActivity home = login(startApp());
		CacheUtil cache = CacheUtil.get(home);
		// Waits for the welcome image cached after login and for the banner children before
		// checking, since both arrive after the screen opens.
		waitUntil(() -> cache.getAsBitmap(AppConfig.APP_WELCOME_IMAGE_KEY) != null);
		ViewGroup banner = home.findViewById(R.id.dmm_ll_banner);
		waitUntil(() -> banner.getChildCount() > 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_menu_logout).getVisibility());
		assertEquals(home.getTAApplication().getUserInfo().getNickname(),
				((TextView) home.findViewById(R.id.tv_nicname)).getText().toString());

		// The pager is three levels down: the banner's first FrameLayout, that layout's first
		// child group, then the pager itself.
		ViewPager pager = (ViewPager) ((ViewGroup) ((FrameLayout) banner.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// 启动时显示的第一张
		pager.getChildAt(0).performClick();
		assertFalse("第一张轮播图点击无反应", nothingStarted());
		// Taking the intent consumes it, so the following check sees only the screen that the
		// second page starts.
		Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("53", video.getStringExtra("id"));
		pager.setCurrentItem(1);
		// Idling lets the pager create page 1 before its child is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(1).performClick();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BannerUriActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("uri_parse").endsWith("page/promo.html"));
	}

	@Test
	public void menuBarReturnsHomeOpensSideMenuAndLists() throws Exception {
		MainDesktopActivity home = startApp();
		RawsMainListActivity laws = openLaws(home);
		View bar = openMenuBar(laws);
		// On the laws screen, the menu bar's own laws entry is disabled.
		assertFalse(bar.findViewById(R.id.btn_menulbar_laws).isEnabled());
		// The exam and category entries start their screens.
		bar.findViewById(R.id.btn_menubar_exam).performClick();
		next(ZhentiExamActivity.class);
		bar.findViewById(R.id.btn_menubar_fenlei).performClick();
		next(FenleiResolveActivity.class);

		// The home entry finishes the laws screen and returns to the existing home without
		// starting a new one.
		bar.findViewById(R.id.btn_menubar_index).performClick();
		assertTrue(laws.isFinishing());
		assertFalse(home.isFinishing());
		assertTrue(nothingStarted());

		laws = openLaws(home);
		// The my-zone entry also finishes the current screen, and it opens the home's sliding
		// menu.
		openMenuBar(laws).findViewById(R.id.btn_menubar_myzone).performClick();
		assertTrue(laws.isFinishing());
		assertTrue(((SlidingMenu) home.findViewById(R.id.menu_desktop)).isOpen());
	}

	@Test
	public void afterLoginMenuBarLandsOnTheNewHome() throws Exception {
		// Two homes exist from here on, the first one and the one login started, and the menu bar
		// has to act on the second.
		MainDesktopActivity first = startApp();
		MainDesktopActivity home = login(first);
		RawsMainListActivity laws = openLaws(home);
		openMenuBar(laws).findViewById(R.id.btn_menubar_index).performClick();
		assertTrue(laws.isFinishing());
		assertFalse("登录后的首页被关闭", home.isFinishing());

		laws = openLaws(home);
		openMenuBar(laws).findViewById(R.id.btn_menubar_myzone).performClick();
		assertFalse(home.isFinishing());
		assertTrue(((SlidingMenu) home.findViewById(R.id.menu_desktop)).isOpen());
		// The first home's menu stays closed, which shows that my-zone reached the newest home.
		assertFalse(((SlidingMenu) first.findViewById(R.id.menu_desktop)).isOpen());
	}

	static View openMenuBar(BaseActivity screen) {
		// The checkbox toggles the screen's popupWindow, whose content view holds the menu-bar
		// buttons.
		screen.findViewById(R.id.cb_menu_open_close).performClick();
		assertTrue(screen.popupWindow.isShowing());
		return screen.popupWindow.getContentView();
	}
}
