/*
 * Robolectric tests that drive the media features from the home screen through the app's own
 * screens: category browsing, search, banners, audio and video playback, comment paging and
 * posting, collections, downloads, play history, the box pages and sharing. The static helpers
 * fake taps, swipes and pull gestures and count live threads, so a test can check that network and
 * timer threads stop when their screen closes. Most tests start at startApp() and move on with
 * next(...). open() chains the grid tile, the category row and the album episode, and returns once
 * the play screen has built its episode tabs. Collections, play records and the posted comment are
 * checked through Dmm_DbUtils.getInstance() and a fresh play screen, not only on screen.
 */
package com.minovex.app.dmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lecloud.download.control.DownloadCenter;
import com.minovex.app.AppTestBase;
import com.minovex.app.R;
import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.info.MediaCollectEntity;
import com.minovex.app.dmm.info.MediaListChildEntity;
import com.minovex.app.dmm.ui.BannerUriActivity;
import com.minovex.app.dmm.ui.BoxActivityDetails;
import com.minovex.app.dmm.ui.CachingMusicActivity;
import com.minovex.app.dmm.ui.DataCachingActivity;
import com.minovex.app.dmm.ui.DownloadListActivity;
import com.minovex.app.dmm.ui.MediaSearchActivity;
import com.minovex.app.dmm.ui.MediaTypeActivity;
import com.minovex.app.dmm.ui.VideoListActivity;
import com.minovex.app.dmm.ui.VideoPlayActivity;
import com.minovex.app.dmm.ui.WatchHistoryActivity;
import com.minovex.app.dmm.utils.Dmm_DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * 媒体部分的各项工作：从首页出发，经应用自己的界面跳转完成
 */
public class MediaJobsTest extends AppTestBase {

	/** 让界面走几帧（布局、列表刷新） */
	static void frames() {
		// Runs the main looper for 100 ms of simulated time, so posted layout passes and adapter
		// refreshes take effect before the next view lookup.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/**
	 * Searches from the decor view, so any id in the activity's window can be found.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
	 * not under root.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 首页上方或下方宫格的第 pos 个入口 */
	static void tile(MainDesktopActivity home, int grid, int pos) {
		((GridView) home.findViewById(grid)).getChildAt(pos).findViewById(R.id.desk_top_item_ll_frame).performClick();
	}

	/** 首页宫格 → 分类第 type 行 → 第 group 个专辑的第 child 集 → 播放界面 */
	static VideoPlayActivity open(MainDesktopActivity home, int pos, int type, int group, int child) throws Exception {
		// pos indexes the grid's laid-out children, so it must be a tile that currently has a
		// view.
		tile(home, R.id.desktop_top_gridview, pos);
		ListView types = next(MediaTypeActivity.class).findViewById(R.id.media_type_mlistview);
		// getChildAt(type) is null until at least type + 1 rows exist; for example, type 0 needs
		// one row.
		waitUntil(() -> types.getChildCount() > type);
		types.getChildAt(type).performClick();
		ExpandableListView list = next(VideoListActivity.class).findViewById(R.id.videolist_expand_list);
		// The adapter is null until the album data has arrived.
		waitUntil(() -> list.getExpandableListAdapter() != null);
		// getChildView with a null convert view builds a fresh row for that group and child, so
		// the click works whether or not the group is expanded.
		list.getExpandableListAdapter().getChildView(group, child, false, null, list)
				.findViewById(R.id.videolist_item_child_ll_intent).performClick();
		VideoPlayActivity play = next(VideoPlayActivity.class);
		// A non-null tabs() means the header's episode strip has been added, which the tests treat
		// as the play screen having loaded its album.
		waitUntil(() -> tabs(play) != null);
		return play;
	}

	/**
	 * Returns the first child of the header container, or null while the container is empty; tests
	 * compare its child count with the album's episode count.
	 */
	static ViewGroup tabs(VideoPlayActivity play) {
		ViewGroup add = play.findViewById(R.id.videoplay_header_addview);
		return add.getChildCount() == 0 ? null : (ViewGroup) add.getChildAt(0);
	}

	static ListView comments(VideoPlayActivity play) {
		// Returns the inner ListView, whose count includes a header row, so 20 comments give a
		// count of 21.
		return ((PullToRefreshListView) play.findViewById(R.id.videoplay_ptrlv)).getRefreshableView();
	}

	/** 在评论列表末尾上拉，载入下一页 */
	static void pullUp(VideoPlayActivity play) {
		ListView list = comments(play);
		// Selects the last row first, so the list sits at its end before the upward drag.
		list.setSelection(list.getCount() - 1);
		frames();
		PullToRefreshListView ptr = play.findViewById(R.id.videoplay_ptrlv);
		// All three events share time t and x = 100; the finger moves from y = 150 to y = 50, an
		// upward drag of 100 pixels.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 50, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50, 0));
	}

	/** 移动网络提示框：点“确定” */
	static void confirmMobileData() throws Exception {
		// Waits on the latest dialog being shown; a dialog that was already dismissed does not
		// satisfy the condition.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		// Checking the title makes sure the click goes to the network-type prompt and not to some
		// other dialog.
		assertEquals("网络类型", ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
		d.findViewById(R.id.btn_pos).performClick();
	}

	/** 左滑一行，点出现的“删除” */
	static void swipeDelete(ListView list, int pos) {
		frames();
		ViewGroup row = (ViewGroup) list.getChildAt(pos);
		// Vertical centre of the row in list coordinates; only x changes across the events.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger moves left from x = 300 through 150 to 10, 290 pixels in two MOVE steps, then
		// lifts; the action codes are stored as floats and cast back to int.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 10 }, { MotionEvent.ACTION_UP, 10 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0));
		}
		// The delete button is taken as the first child of the row's first child; the text assert
		// fails if the layout is different.
		View delete = ((ViewGroup) row.getChildAt(0)).getChildAt(0);
		assertEquals("删除", ((TextView) delete).getText().toString());
		delete.performClick();
		frames();
	}

	/** 列表第 pos 行显示的内容 */
	static View row(ListView list, int pos) {
		// getView with a null convert view builds a row for any position, including rows that are
		// not on screen, unlike getChildAt.
		return list.getAdapter().getView(pos, null, list);
	}

	static void tapRow(ListView list, int pos) {
		frames();
		// Uses pos as both position and id; getChildAt(pos) matches position pos only while the
		// list is scrolled to the top.
		list.performItemClick(list.getChildAt(pos), pos, pos);
	}

	/** 首页轮播图：翻到第 page 张再点 */
	static void tapBanner(MainDesktopActivity home, int page) throws Exception {
		ViewGroup banner = home.findViewById(R.id.dmm_ll_banner);
		waitUntil(() -> banner.getChildCount() > 0);
		// Walks the nesting dmm_ll_banner → FrameLayout → ViewGroup → ViewPager; any other
		// structure throws ClassCastException.
		ViewPager pager = (ViewPager) ((ViewGroup) ((FrameLayout) banner.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// The page is set only if it differs from the current one; frames() then lets the pager
		// lay out that page.
		if (page != pager.getCurrentItem()) {
			pager.setCurrentItem(page);
		}
		frames();
		// Clicks the first pager child that has a click listener; if none has one, nothing is
		// clicked and no error is raised.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
				return;
			}
		}
	}

	static long threads(Predicate<Thread> p) {
		// Takes a snapshot of the live threads from Thread.getAllStackTraces and counts those
		// matching p; threads may start or end right after.
		return Thread.getAllStackTraces().keySet().stream().filter(p).count();
	}

	/** 活着的定时线程（ScheduledExecutorService 的）数 */
	static long timers() {
		// A thread counts if its stack mentions ScheduledThreadPoolExecutor, from any executor in
		// the JVM, so the tests compare against a baseline taken earlier and not against a fixed
		// number.
		return threads(t -> Arrays.toString(t.getStackTrace()).contains("ScheduledThreadPoolExecutor"));
	}

	static String get(String url) throws Exception {
		// try-with-resources closes the stream; the whole body is read and decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void browseVideoByCategoryGroupAndEpisode() throws Exception {
		// Baseline of Volley NetworkDispatcher threads before the app starts, checked again at the
		// end of the test.
		long volley = threads(t -> t instanceof NetworkDispatcher);
		MainDesktopActivity home = startApp();
		tile(home, R.id.desktop_top_gridview, 0);
		MediaTypeActivity type = next(MediaTypeActivity.class);
		assertEquals("司考视频", text(type, R.id.videolist_tv_title));
		ListView types = type.findViewById(R.id.media_type_mlistview);
		// The category list must show exactly three rows; row 1 is then checked by name.
		waitUntil(() -> types.getChildCount() == 3);
		assertEquals("刑法", text(types.getChildAt(1), R.id.media_type_item_tv_name));
		types.getChildAt(0).performClick();

		ExpandableListView list = next(VideoListActivity.class).findViewById(R.id.videolist_expand_list);
		waitUntil(() -> list.getExpandableListAdapter() != null);
		// Group 0 is built directly from the adapter; its count text "(3)" matches the three
		// episode tabs asserted later.
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("民法总论精讲", text(group, R.id.videolist_item_tv_name));
		assertEquals("(3)", text(group, R.id.videolist_item_tv_videonum));
		// Child index 1 is the album's second episode.
		View episode = list.getExpandableListAdapter().getChildView(0, 1, false, null, list);
		assertEquals("第2讲 民事主体", text(episode, R.id.videolist_item_child_tv_name));
		episode.findViewById(R.id.videolist_item_child_ll_intent).performClick();

		VideoPlayActivity play = next(VideoPlayActivity.class);
		waitUntil(() -> tabs(play) != null);
		assertEquals("视频播放", text(play, R.id.videoplay_tv_title_type));
		assertEquals(3, tabs(play).getChildCount());
		assertEquals("视频介绍", text(play, R.id.videoplay_header_tv_fromwhere));
		assertEquals("主讲：王老师。系统讲解民法总则的基本概念和原则。", text(play, R.id.videoplay_header_tv_content));
		// 每个请求的队列答复后就停下：网络线程不累积
		waitUntil(() -> threads(t -> t instanceof NetworkDispatcher) <= volley);
	}

	@Test
	public void searchFromHomeOpensTheFoundEpisode() throws Exception {
		startApp().findViewById(R.id.desk_top_content_search).performClick();
		MediaSearchActivity search = next(MediaSearchActivity.class);
		assertEquals("视频搜索", text(search, R.id.back_top_tv_title));
		EditText key = search.findViewById(R.id.videolist_et_search);
		key.setText("正当防卫");
		// Sends IME_ACTION_SEARCH as if the keyboard's search key were pressed, which starts the
		// query.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = search.findViewById(R.id.search_listview);
		// Waits for exactly one hit; frames() then lays the row out so getChildAt(0) is not null.
		waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		frames();
		assertEquals("第2讲 正当防卫", text(found.getChildAt(0), R.id.videolist_item_child_tv_name));
		found.getChildAt(0).findViewById(R.id.videolist_item_child_ll_intent).performClick();

		VideoPlayActivity play = next(VideoPlayActivity.class);
		// The vu extra identifies the episode the play screen was opened for.
		assertEquals("v53b2f2", play.getIntent().getStringExtra("vu"));
		waitUntil(() -> tabs(play) != null);
		assertEquals("主讲：赵老师。犯罪构成与刑罚体系精讲。", text(play, R.id.videoplay_header_tv_content));
	}

	@Test
	public void bannerOpensItsGroupWhichPlaysAndOpensARecommendation() throws Exception {
		MainDesktopActivity home = startApp();
		tapBanner(home, 0);
		// The baseline is taken while the home screen, and with it the banner's auto-page timer,
		// is still alive; destroying home later must lower the count by exactly one.
		long timers = timers();
		VideoPlayActivity play = next(VideoPlayActivity.class);
		assertEquals("53", play.getIntent().getStringExtra("id"));
		waitUntil(() -> tabs(play) != null);
		assertEquals(3, tabs(play).getChildCount());

		// Tapping play brings up the mobile-data prompt; playback starts only after
		// confirmMobileData clicks OK.
		play.findViewById(R.id.videoplay_iv_play).performClick();
		confirmMobileData();
		frames();
		// After playback starts, the cover is GONE and the video area is VISIBLE.
		assertEquals(View.GONE, play.findViewById(R.id.videoplay_rl_video_click).getVisibility());
		assertEquals(View.VISIBLE, play.findViewById(R.id.videoplay_rl_video).getVisibility());
		// 开始播放时记下播放记录
		assertEquals("v53a1e1", Dmm_DbUtils.getInstance().getPlayRecord(play).get(0).video_vu);

		// 推荐：别的专辑的第一集，第二个是“物权法专题”（2 集）
		View rec = play.findViewById(R.id.recommend_iv02);
		waitUntil(() -> rec.getVisibility() == View.VISIBLE);
		rec.performClick();
		// The recommendation reloads the same activity in place, so the test waits for the
		// two-episode album's tabs.
		waitUntil(() -> tabs(play) != null && tabs(play).getChildCount() == 2);
		assertEquals("主讲：李老师。物权变动与担保物权专题。", text(play, R.id.videoplay_header_tv_content));
		// 首页关闭，轮播的自动翻页线程随之停下
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(home);
		waitUntil(() -> timers() == timers - 1);
	}

	@Test
	public void audioPlaysWithItsOwnControls() throws Exception {
		MainDesktopActivity home = startApp();
		// Second top tile (audio), first category, first album, first episode.
		VideoPlayActivity play = open(home, 1, 0, 0, 0);
		assertEquals("音频播放", text(play, R.id.videoplay_tv_title_type));
		assertEquals(View.VISIBLE, play.findViewById(R.id.videoplay_ll_music_top).getVisibility());
		assertEquals("音频介绍", text(play, R.id.videoplay_header_tv_fromwhere));
		// 音频载入后自己开始，先问移动网络
		waitUntil(() -> ((ViewGroup) home.findViewById(R.id.dmm_ll_banner)).getChildCount() > 0);
		long timers = timers();
		confirmMobileData();
		waitUntil(() -> text(play, R.id.videoplay_tv_total_duration).equals(" /00:10:00"));
		// Advances 30 s of simulated time; the current-time label then reads "00:00:30 " with a
		// trailing space.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		waitUntil(() -> text(play, R.id.videoplay_tv_current_duration).equals("00:00:30 "));

		// 暂停的 30 秒不计，继续后再过 15 秒
		play.findViewById(R.id.videoplay_iv_st_new).performClick();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		play.findViewById(R.id.videoplay_iv_st_new).performClick();
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		waitUntil(() -> text(play, R.id.videoplay_tv_current_duration).equals("00:00:45 "));
		// 换一集重新播放，进度仍只用一个定时线程；关掉界面它就停下
		tabs(play).getChildAt(1).performClick();
		frames();
		assertEquals(timers + 1, timers());
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(play);
		waitUntil(() -> timers() == timers);
	}

	@Test
	public void commentsArePagedByPullAndAPostedOneIsKept() throws Exception {
		VideoPlayActivity play = open(startApp(), 0, 0, 0, 0);
		ListView list = comments(play);
		// 列表头加第一页 20 条
		waitUntil(() -> list.getCount() == 21);
		pullUp(play);
		waitUntil(() -> list.getCount() > 21);
		// 打开推荐的“物权法专题”，再从它的推荐回到本专辑：评论从第一页重新分页
		waitUntil(() -> play.findViewById(R.id.recommend_iv01).getVisibility() == View.VISIBLE);
		play.findViewById(R.id.recommend_iv01).performClick();
		// Reads the private recommend_data field by reflection; the wait ends when the first
		// recommendation belongs to group "50", so that recommend_iv01 leads back to the original
		// album.
		waitUntil(() -> tabs(play) != null && tabs(play).getChildCount() == 2
				&& "50".equals(ReflectionHelpers.<List<MediaListChildEntity>>getField(play, "recommend_data").get(0).getGroupid()));
		play.findViewById(R.id.recommend_iv01).performClick();
		// Three tabs and a count of 21 together show that the original album is back and paging
		// restarted from page one.
		waitUntil(() -> tabs(play) != null && tabs(play).getChildCount() == 3 && list.getCount() == 21);
		pullUp(play);
		waitUntil(() -> list.getCount() > 21);
		list.setSelection(list.getCount() - 1);
		frames();
		// After scrolling to the end, the last row must be visible, so getChildAt(last child) is
		// the last comment.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("讲得很清楚，谢谢老师", text(last, R.id.video_comment_tv_content));

		// 发表：这台设备没有 IMEI，用 ANDROID_ID
		Settings.Secure.putString(play.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		play.findViewById(R.id.videoplay_ll_bottom).performClick();
		// The bottom bar opens a popup window, which is fetched through the shadow application.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText et = pop.findViewById(R.id.comment_et);
		// 贴进超出 100 字的一段：提示一次，点“确定”关掉，多出的字删去
		et.append("好".repeat(110));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals(100, et.length());
		et.setText("总则部分讲得很透彻+1，100%推荐");
		pop.findViewById(R.id.comment_btn).performClick();
		frames();
		// Row 0 is the list header, so the new comment is expected at row 1, at the top.
		assertEquals("总则部分讲得很透彻+1，100%推荐", text(row(list, 1), R.id.video_comment_tv_content));

		// 服务器保存了这条评论：重新打开同一集，列在最前
		VideoPlayActivity again = Robolectric.buildActivity(VideoPlayActivity.class, play.getIntent()).setup().get();
		ListView list2 = comments(again);
		waitUntil(() -> list2.getCount() > 1 && text(row(list2, 1), R.id.video_comment_tv_content).equals("总则部分讲得很透彻+1，100%推荐"));
		assertEquals("robolectric-a1b2", text(row(list2, 1), R.id.video_comment_tv_name));
	}

	@Test
	public void collectAndUncollectThenSeeAndDeleteCollections() throws Exception {
		MainDesktopActivity home = startApp();
		VideoPlayActivity video = open(home, 0, 0, 0, 1);
		View collect = video.findViewById(R.id.videoplay_iv_collect);
		// Two clicks collect and then uncollect, so no record remains for v50b2d4; the third click
		// collects again and sets the is_collect icon.
		collect.performClick();
		collect.performClick();
		assertNull(Dmm_DbUtils.getInstance().findMediaCollectById(video, "v50b2d4"));
		collect.performClick();
		assertEquals(R.drawable.is_collect, shadowOf(((ImageView) collect).getDrawable()).getCreatedFromResId());
		VideoPlayActivity audio = open(home, 1, 0, 0, 2);
		audio.findViewById(R.id.audioplay_iv_collect).performClick();

		home.findViewById(R.id.ll_my_video_collect).performClick();
		DataCachingActivity collected = next(DataCachingActivity.class);
		assertEquals("媒体收藏", text(collected, R.id.back_top_tv_title));
		frames();
		// Fragment 0 holds the video collections; tapping datacaching_tv_playrecord switches to
		// fragment 1, the audio ones.
		ListView videos = collected.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.media_collect_listview);
		assertEquals(1, videos.getCount());
		assertEquals("第2讲 民事主体", text(row(videos, 0), R.id.videolist_item_child_tv_name));
		collected.findViewById(R.id.datacaching_tv_playrecord).performClick();
		frames();
		ListView audios = collected.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.media_collect_listview);
		assertEquals("第3讲 违约责任", text(row(audios, 0), R.id.videolist_item_child_tv_name));

		swipeDelete(videos, 0);
		assertEquals(0, videos.getCount());
		// Only the audio collection should remain, identified by its vu.
		List<MediaCollectEntity> left = Dmm_DbUtils.getInstance().getMediaCollect(collected);
		assertEquals(1, left.size());
		assertEquals("a52c3d0", left.get(0).video_vu);
	}

	@Test
	public void downloadFollowPauseResumeAndPlayOffline() throws Exception {
		MainDesktopActivity home = startApp();
		// Audio starts on its own, so the mobile-data prompt must be answered first.
		VideoPlayActivity audio = open(home, 1, 0, 0, 0);
		confirmMobileData();
		home.findViewById(R.id.ll_my_cache_wsk).performClick();
		DownloadListActivity downloads = next(DownloadListActivity.class);
		assertEquals("下载列表", text(downloads, R.id.back_top_tv_title));
		ListView list = downloads.findViewById(R.id.caching_fragment_listView);
		// 播放界面点下载（下载要一点时间），下载列表跟着变化
		audio.findViewById(R.id.videoplay_iv_load_new).performClick();
		waitUntil(() -> "开始下载".equals(ShadowToast.getTextOfLatestToast()));
		// frames() runs on every check so that posted list refreshes are applied; the row then
		// shows "暂停" while downloading.
		waitUntil(() -> { frames(); return list.getChildCount() == 1 && text(list.getChildAt(0), R.id.caching_item_tv_state).equals("暂停"); });
		assertEquals("第1讲 合同的订立", text(list.getChildAt(0), R.id.caching_item_tv_title));
		// 点进度环暂停，再点继续
		list.getChildAt(0).findViewById(R.id.caching_item_rb_pro).performClick();
		waitUntil(() -> { frames(); return text(list.getChildAt(0), R.id.caching_item_tv_state).equals("继续"); });
		// Reads the first entry's state straight from DownloadCenter after the pause.
		assertEquals(2, DownloadCenter.getInstances(downloads).getDownloadInfoList().get(0).getDownloadState());

		// 暂停时打开我的缓存 → 音频缓存：还是空的；继续下载，完成后列在这里 → 离线播放
		home.findViewById(R.id.ll_download_list_wsk).performClick();
		DataCachingActivity cache = next(DataCachingActivity.class);
		assertEquals("我的缓存", text(cache, R.id.back_top_tv_title));
		cache.findViewById(R.id.datacaching_tv_playrecord).performClick();
		frames();
		ListView audios = (ListView) cache.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.caching_fragment_listView);
		// The audio cache list is empty while the download is paused.
		assertEquals(0, audios.getCount());
		// A second tap on the progress ring resumes the download until the row shows "完成".
		list.getChildAt(0).findViewById(R.id.caching_item_rb_pro).performClick();
		waitUntil(() -> { frames(); return text(list.getChildAt(0), R.id.caching_item_tv_current_pro).equals("完成"); });
		assertEquals("262 kB", text(list.getChildAt(0), R.id.caching_item_tv_total));
		frames();
		assertEquals("第1讲 合同的订立", text(audios.getChildAt(0), R.id.caching_item_tv_title));
		long timers = timers();
		// Tapping the finished row opens CachingMusicActivity for offline playback.
		tapRow(audios, 0);
		CachingMusicActivity music = next(CachingMusicActivity.class);
		waitUntil(() -> text(music, R.id.videoplay_tv_total_duration).equals(" /00:10:00"));
		// 关掉界面，进度的定时线程随之停下
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(music);
		waitUntil(() -> timers() == timers);
	}

	@Test
	public void playHistoryListsRemainingTimeAndDeletes() throws Exception {
		MainDesktopActivity home = startApp();
		// First tile, first category, second album, first episode.
		VideoPlayActivity play = open(home, 0, 0, 1, 0);
		play.findViewById(R.id.videoplay_iv_play).performClick();
		confirmMobileData();
		frames();

		home.findViewById(R.id.ll_play_record_wsk).performClick();
		WatchHistoryActivity history = next(WatchHistoryActivity.class);
		assertEquals("播放记录", text(history, R.id.back_top_tv_title));
		ListView list = history.findViewById(R.id.playrecord_listview);
		frames();
		assertEquals(1, list.getCount());
		assertEquals("主讲：李老师。物权变动与担保物权专题。", text(list.getChildAt(0), R.id.playrecord_item_tv_title));
		// Remaining time equals the full 00:10:00, since no playback time passed after start.
		assertEquals("剩余00:10:00", text(list.getChildAt(0), R.id.playrecord_item_tv_remind));
		tapRow(list, 0);
		// Tapping the history row reopens the play screen for the recorded vu.
		assertEquals("v51a1f6", next(VideoPlayActivity.class).getIntent().getStringExtra("vu"));

		swipeDelete(list, 0);
		assertEquals(0, list.getCount());
		// Deleting the row also removes the play record from the database.
		assertTrue(Dmm_DbUtils.getInstance().getPlayRecord(history).isEmpty());
	}

	@Test
	public void boxPagesAndWebBannerShowTheirPages() throws Exception {
		MainDesktopActivity home = startApp();
		// Both box screens are opened before any assert, so their pages load at the same time.
		tile(home, R.id.desktop_top_gridview, 2);
		BoxActivityDetails sk = next(BoxActivityDetails.class);
		home.findViewById(R.id.desk_top_MBA_search).performClick();
		BoxActivityDetails ky = next(BoxActivityDetails.class);
		assertEquals("司考BOX", text(sk, R.id.back_top_tv_title));
		assertEquals("考研BOX", text(ky, R.id.back_top_tv_title));
		WebView skWeb = sk.findViewById(R.id.box_webview), kyWeb = ky.findViewById(R.id.box_webview);
		// Waits until both WebViews have received HTML through loadDataWithBaseURL.
		waitUntil(() -> shadowOf(skWeb).getLastLoadDataWithBaseURL() != null && shadowOf(kyWeb).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(skWeb).getLastLoadDataWithBaseURL().data.contains("司考宝箱"));
		assertTrue(shadowOf(kyWeb).getLastLoadDataWithBaseURL().data.contains("考研宝箱"));
		// 页面载入完才显示
		assertEquals(View.GONE, skWeb.getVisibility());
		// Calls onPageFinished by hand; the view turns VISIBLE only then.
		shadowOf(skWeb).getWebViewClient().onPageFinished(skWeb, null);
		assertEquals(View.VISIBLE, skWeb.getVisibility());

		tapBanner(home, 1);
		BannerUriActivity page = next(BannerUriActivity.class);
		ViewGroup x5 = page.findViewById(R.id.forum_context);
		// The banner page hosts its WebView as the first child of forum_context.
		assertEquals(AppConfig.SERVER + "/page/promo.html", shadowOf((WebView) x5.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void shareSendsTheCourseLinkToTheChooser() throws Exception {
		VideoPlayActivity play = open(startApp(), 0, 0, 0, 2);
		play.findViewById(R.id.ll_bottom_nav_bar4).performClick();
		// The share tap starts a chooser that wraps an ACTION_SEND intent.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The link runs from the first occurrence of AppConfig.SERVER to the end of the text; if
		// SERVER is missing, indexOf gives -1 and substring throws.
		String link = text.substring(text.indexOf(AppConfig.SERVER));
		assertTrue(link, link.startsWith(AppConfig.SERVER + "/page/share?type=1&groupId=50&url="));
		// 链接打开的页面介绍这门课，并链到所分享的这一集
		String html = get(link);
		assertTrue(html.contains("民法总论精讲"));
		assertTrue(html, html.contains("vu=v50c3e5"));
	}
}
