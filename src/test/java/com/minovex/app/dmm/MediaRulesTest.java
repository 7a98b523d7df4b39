/*
 * Drives the app through Robolectric to check several media rules. Six study-category tiles each
 * open a type screen with their own title and first category. The player's search keeps the audio
 * mode and shows a hint when nothing is found. Collecting follows the current episode, an audio
 * recommendation starts and records that course, and a cached video plays, closes itself and is
 * removed with its file. Each test starts its own app and moves between screens with AppTestBase
 * and the static helpers from MediaJobsTest. Results are read from view texts and from the
 * Dmm_DbUtils database, so each test depends on the order of its taps.
 */
package com.minovex.app.dmm;

import static com.minovex.app.dmm.MediaJobsTest.confirmMobileData;
import static com.minovex.app.dmm.MediaJobsTest.frames;
import static com.minovex.app.dmm.MediaJobsTest.open;
import static com.minovex.app.dmm.MediaJobsTest.row;
import static com.minovex.app.dmm.MediaJobsTest.swipeDelete;
import static com.minovex.app.dmm.MediaJobsTest.tabs;
import static com.minovex.app.dmm.MediaJobsTest.tapRow;
import static com.minovex.app.dmm.MediaJobsTest.text;
import static com.minovex.app.dmm.MediaJobsTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lecloud.download.control.DownloadCenter;
import com.minovex.app.AppTestBase;
import com.minovex.app.R;
import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.dmm.info.MediaCollectEntity;
import com.minovex.app.dmm.info.VideoPlayRecordEntity;
import com.minovex.app.dmm.ui.CachingPlayActivity;
import com.minovex.app.dmm.ui.DataCachingActivity;
import com.minovex.app.dmm.ui.DownloadListActivity;
import com.minovex.app.dmm.ui.MediaSearchActivity;
import com.minovex.app.dmm.ui.MediaTypeActivity;
import com.minovex.app.dmm.ui.VideoPlayActivity;
import com.minovex.app.dmm.utils.Dmm_DbUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 媒体工作所依赖的规则：考研入口、搜索的模式、分集与推荐的切换、缓存视频的播放与删除
 */
public class MediaRulesTest extends AppTestBase {

	@Test
	public void eachKaoyanTileOpensItsOwnCategories() throws Exception {
		MainDesktopActivity home = startApp();
		// Row i belongs to grid tile i: the first string is the title the type screen must show,
		// the second the name of its first of two categories.
		String[][] expected = { { "法律硕士", "专业基础" }, { "法学硕士", "法理学" }, { "法学博士", "法学前沿" },
				{ "考研英语", "词汇" }, { "考研政治", "马克思主义基本原理" }, { "考研复试", "面试技巧" } };
		for (int i = 0; i < 6; i++) {
			tile(home, R.id.desktop_bottom_gridview, i);
			// Each pass takes the activity started by its own tile tap, so every pass checks a
			// fresh type screen opened from the same home activity.
			MediaTypeActivity type = next(MediaTypeActivity.class);
			assertEquals(expected[i][0], text(type, R.id.videolist_tv_title));
			ListView types = type.findViewById(R.id.media_type_mlistview);
			// The category list fills after the screen opens, so the test waits for exactly two
			// rows before reading the first.
			waitUntil(() -> types.getChildCount() == 2);
			assertEquals(expected[i][1], text(types.getChildAt(0), R.id.media_type_item_tv_name));
		}
	}

	@Test
	public void playersSearchKeepsItsModeAndSaysWhenNothingIsFound() throws Exception {
		VideoPlayActivity audio = open(startApp(), 1, 0, 0, 0);
		audio.findViewById(R.id.ll_bottom_nav_bar2).performClick();
		MediaSearchActivity search = next(MediaSearchActivity.class);
		assertEquals("音频搜索", text(search, R.id.back_top_tv_title));
		EditText key = search.findViewById(R.id.videolist_et_search);
		ListView found = search.findViewById(R.id.search_listview);
		key.setText("违约");
		// The query runs when the field receives the keyboard's search action, sent here directly.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Right after the first search the adapter may still be unset, so it is null-checked
		// before counting.
		waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		assertEquals("第3讲 违约责任", text(found.getAdapter().getView(0, null, found), R.id.videolist_item_child_tv_name));
		// With one match the hint view stays GONE; the zero-result search below must turn it
		// VISIBLE.
		assertEquals(View.GONE, search.findViewById(R.id.tv_wssnr).getVisibility());
		// 只有视频里有的词，在音频里找不到
		key.setText("正当防卫");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// No null check is needed here, because the earlier search already set the adapter.
		waitUntil(() -> found.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_wssnr).getVisibility());
	}

	@Test
	public void theOpenedOrTappedEpisodeIsTheOneCollected() throws Exception {
		// The player opens at the third episode, so the first collect click must store that
		// episode's id v50c3e5 and item id 5003.
		VideoPlayActivity play = open(startApp(), 0, 0, 0, 2);
		play.findViewById(R.id.videoplay_iv_collect).performClick();
		MediaCollectEntity third = Dmm_DbUtils.getInstance().findMediaCollectById(play, "v50c3e5");
		assertEquals("第3讲 民事法律行为", third.video_title);
		assertEquals("5003", third.comment_item_id);

		// 点第 1 集：收藏状态按这一集重新判断
		tabs(play).getChildAt(0).performClick();
		// This second click after the switch adds a new entry for episode 1 rather than removing
		// the third, so two collected rows exist.
		play.findViewById(R.id.videoplay_iv_collect).performClick();
		MediaCollectEntity first = Dmm_DbUtils.getInstance().findMediaCollectById(play, "v50a1c3");
		assertEquals("第1讲 民法的基本原则", first.video_title);
		assertEquals("5001", first.comment_item_id);
		assertEquals(2, Dmm_DbUtils.getInstance().getMediaCollect(play).size());
	}

	@Test
	public void audioRecommendationPlaysThatCourse() throws Exception {
		VideoPlayActivity play = open(startApp(), 1, 0, 0, 0);
		// The mobile-data prompt is accepted first; only then does the test wait for the
		// recommendation image to become visible.
		confirmMobileData();
		View rec = play.findViewById(R.id.recommend_iv01);
		waitUntil(() -> rec.getVisibility() == View.VISIBLE);
		rec.performClick();
		// Two episode tabs mark the point at which the recommended course has finished loading.
		waitUntil(() -> tabs(play) != null && tabs(play).getChildCount() == 2);
		// Pending frames are run before the play records are read.
		frames();
		boolean played = false;
		// Any record with vu a54a1b4 and course id 54 passes, and the loop ignores records left by
		// the earlier audio play.
		for (VideoPlayRecordEntity r : Dmm_DbUtils.getInstance().getPlayRecord(play)) {
			played |= r.video_vu.equals("a54a1b4") && "54".equals(r.all_id);
		}
		assertTrue(played);
		// The audio layout has its own collect button, separate from the video one used in the
		// other tests.
		play.findViewById(R.id.audioplay_iv_collect).performClick();
		assertEquals("第1讲 侵犯财产罪", Dmm_DbUtils.getInstance().findMediaCollectById(play, "a54a1b4").video_title);
	}

	@Test
	public void cachedVideoPlaysFullScreenAndDeletingRemovesItsFile() throws Exception {
		MainDesktopActivity home = startApp();
		VideoPlayActivity play = open(home, 0, 0, 0, 0);
		// This is the expected location of the downloaded video, checked before and after the
		// delete.
		File file = new File(play.getFilesDir(), "lecloud_download/v50a1c3");
		DownloadListActivity downloads;
		// 服务器回答之前（长度还不知道）下载列表里是“等待中”
		synchronized (DownloadCenter.getInstances(play)) {
			// Both taps and the two asserts run while this thread holds the DownloadCenter
			// instance's lock.
			play.findViewById(R.id.videoplay_iv_download).performClick();
			home.findViewById(R.id.ll_my_cache_wsk).performClick();
			downloads = next(DownloadListActivity.class);
			ListView waiting = downloads.findViewById(R.id.caching_fragment_listView);
			assertEquals("0%", text(row(waiting, 0), R.id.caching_item_tv_current_pro));
			assertEquals("等待中", text(row(waiting, 0), R.id.caching_item_tv_state));
		}
		// 下载中打开我的缓存：下完的视频列进来
		home.findViewById(R.id.ll_download_list_wsk).performClick();
		DataCachingActivity cache = next(DataCachingActivity.class);
		// The download screen's list is watched, not the cache screen's, because that is where the
		// row turns to 完成 when done.
		ListView list = downloads.findViewById(R.id.caching_fragment_listView);
		// Frames run inside the condition so that progress updates can reach the row between
		// polls.
		waitUntil(() -> { frames(); return list.getChildCount() == 1 && text(list.getChildAt(0), R.id.caching_item_tv_current_pro).equals("完成"); });
		frames();
		// The cached videos are listed in the cache screen's first fragment.
		ListView videos = cache.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.caching_fragment_listView);
		assertEquals("第1讲 民法的基本原则", text(videos.getChildAt(0), R.id.caching_item_tv_title));
		tapRow(videos, 0);
		CachingPlayActivity player = next(CachingPlayActivity.class);
		// 放完（10 分钟）自己关闭
		ShadowLooper.idleMainLooper(601, TimeUnit.SECONDS);
		assertTrue(player.isFinishing());

		// The file must exist before the delete, so that its absence afterwards proves the delete
		// removed it.
		assertTrue(file.isFile());
		// A single swipe-delete in the download list must clear the row, the file on disk and the
		// DownloadCenter entry.
		swipeDelete(list, 0);
		assertEquals(0, list.getCount());
		assertFalse(file.exists());
		assertNull(DownloadCenter.getInstances(downloads).findDownloadInfo("v50a1c3"));
	}
}
