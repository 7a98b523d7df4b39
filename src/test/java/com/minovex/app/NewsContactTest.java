/*
 * Exercises the news list and detail, the contact page with its update check, the about and terms
 * pages, and the feedback form, all against the test server. The home helper waits until the
 * server config carrying the image base address has arrived, because banners and version data on
 * the screens depend on it. openFeedback chains the home, contact and feedback screens. Some tests
 * run steps while the server is down, or fetch served pages through read. An after hook clears the
 * static login flag that one test sets by logging in.
 */
package com.minovex.app;

import static com.minovex.app.HomeSettingsTest.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minovex.app.activity.AboutUsActivity;
import com.minovex.app.activity.ContactMeActivity;
import com.minovex.app.activity.FeedbackActivity;
import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.activity.WeiNewsActivity;
import com.minovex.app.activity.WeiNewsDetailActivity;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.utils.SaveLoginStateUtils;
import com.minovex.app.entity.WeiNews;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 微资讯、联系我们（更新、关于、条款）与意见反馈
 */
public class NewsContactTest extends AppTestBase {

	@After
	public void logoutFlag() {
		// isLogin is a static flag shared across tests in the process. Resetting it keeps later
		// tests starting logged out.
		SaveLoginStateUtils.isLogin = false;
	}

	/** 首页等到服务器配置到达（界面显示的图片地址与版本信息来自它） */
	static MainDesktopActivity home() throws Exception {
		MainDesktopActivity home = startApp();
		// getQiniuURL stays null until the server config arrives, and waiting for it keeps image
		// and version assertions from racing the request.
		waitUntil(() -> home.getTAApplication().getConfig().getQiniuURL() != null);
		return home;
	}

	/** 首页 → 关于我们 → 意见反馈 */
	static FeedbackActivity openFeedback() throws Exception {
		home().findViewById(R.id.ll_about_us).performClick();
		next(ContactMeActivity.class).findViewById(R.id.ll_tell_us).performClick();
		return next(FeedbackActivity.class);
	}

	static int newsCount(ListView list) {
		// The adapter count includes footer rows such as the load-more button. Subtracting them
		// leaves the news items, e.g. 11 entries with one footer give 10.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void newsFromHomePagesTheListAndOpensDetail() throws Exception {
		home().findViewById(R.id.tv_news_title).performClick();
		WeiNewsActivity news = next(WeiNewsActivity.class);
		ViewPager top = news.findViewById(R.id.vp_feature);
		ListView list = news.findViewById(R.id.lv_news_list);
		waitUntil(() -> top.getAdapter() != null && list.getAdapter() != null);
		// Three featured items fill the pager, with one indicator view per item in ll_feature.
		assertEquals(3, top.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) news.findViewById(R.id.ll_feature)).getChildCount());
		assertEquals(10, newsCount(list));
		WeiNews first = (WeiNews) list.getAdapter().getItem(0);
		assertEquals("年度司法考试报名工作即将启动", first.getTitle());
		// Image paths from the server come back prefixed with AppConfig.SERVER.
		assertEquals(AppConfig.SERVER + "/img/news.png", first.getImg());

		// 加载更多：服务器连不上时提示，按钮恢复可再点；第二页两条，之后没有“加载更多”
		Button more = list.findViewById(R.id.btn_load_more);
		// While the server is unreachable, a failed load puts the button back to its idle label,
		// so it can be clicked again.
		whileServerDown(() -> {
			more.performClick();
			waitUntil(() -> "点击加载更多".equals(more.getText().toString()));
			return null;
		});
		// The second page brings two items. With twelve items there is no further page, and the
		// footer is removed.
		more.performClick();
		waitUntil(() -> newsCount(list) == 12);
		assertEquals(0, list.getFooterViewsCount());

		// Position 10 is the first item of the second page.
		shadowOf(list).performItemClick(10);
		WeiNewsDetailActivity detail = next(WeiNewsDetailActivity.class);
		TextView title = detail.findViewById(R.id.tv_news_detail_title);
		waitUntil(() -> title.getText().length() > 0);
		assertEquals("商经法复习不可忽视", title.getText().toString());
		assertEquals("2015-04-20", ((TextView) detail.findViewById(R.id.tv_news_detail_date)).getText().toString());
		// The body goes to loadDataWithBaseURL, and the shadow records the last data string
		// passed.
		String html = shadowOf((WebView) detail.findViewById(R.id.wv_info)).getLastLoadDataWithBaseURL().data;
		// 正文原样交给 WebView（不做 URL 编码）
		assertTrue(html, html.contains("约占总分的 10%，合理安排时间即可拿分。</p><p>详见第 #2 号备考提示，别说'来不及'。</p>"));
	}

	@Test
	public void homeBuiltAfterReadingNewsStillShowsBanners() throws Exception {
		MainDesktopActivity home = home();
		home.findViewById(R.id.tv_news_title).performClick();
		// The news screen is built from the intent that home started, so its lifecycle can be
		// stepped by hand below.
		ActivityController<WeiNewsActivity> news = Robolectric.buildActivity(WeiNewsActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		ListView list = news.get().findViewById(R.id.lv_news_list);
		waitUntil(() -> list.getAdapter() != null);
		news.get().findViewById(R.id.btn_back).performClick();
		// 返回后系统结束该界面
		news.pause().stop().destroy();
		// 登录后打开的新首页
		ViewGroup banner = HomeSettingsTest.login(home).findViewById(R.id.dmm_ll_banner);
		// The new home's banners must still fill after the news screen has been destroyed.
		waitUntil(() -> banner.getChildCount() > 0);
	}

	@Test
	public void contactShowsUpdateAboutAndTerms() throws Exception {
		MainDesktopActivity home = home();
		home.findViewById(R.id.ll_about_us).performClick();
		ContactMeActivity contact = next(ContactMeActivity.class);
		// The version name comes from the app. The server config reports a newer version, which
		// yields the update text.
		assertEquals("1.0", ((TextView) contact.findViewById(R.id.tv_version_name)).getText().toString());
		TextView update = contact.findViewById(R.id.tv_has_update);
		assertEquals("有更新，请点击更新", update.getText().toString());
		update.performClick();
		// Tapping update starts an ACTION_VIEW intent. Fetching its data URL must return text
		// mentioning 1.1.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(read(view.getDataString()).contains("1.1"));

		contact.findViewById(R.id.ll_about_us).performClick();
		AboutUsActivity about = next(AboutUsActivity.class);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
		// The about page loads a URL into the WebView. Fetching that URL checks the HTML the
		// server serves.
		assertTrue(read(shadowOf((WebView) about.findViewById(R.id.wv_info)).getLastLoadedUrl()).contains("<h3>关于我们</h3>"));
		contact.findViewById(R.id.tv_fuwu_tiaokuan).performClick();
		AboutUsActivity terms = next(AboutUsActivity.class);
		assertEquals("服务条款", ((TextView) terms.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(read(shadowOf((WebView) terms.findViewById(R.id.wv_info)).getLastLoadedUrl()).contains("<h3>服务条款</h3>"));
	}

	/**
	 * Reads the whole response body and decodes it as UTF-8. Try-with-resources closes the stream
	 * even on failure.
	 */
	static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void feedbackIsSentAndKeptByServer() throws Exception {
		FeedbackActivity feedback = openFeedback();
		View submit = feedback.findViewById(R.id.btn_submit);
		submit.performClick();
		// Submitting an empty form only shows a prompt.
		assertEquals("亲，请输入您的意见", prompt());

		// nanoTime makes the text unique per run, so the server's last feedback can be matched to
		// this submission.
		String text = "希望增加错题导出 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.et_my_view)).setText(text);
		submit.performClick();
		waitUntil(() -> "提交成功".equals(prompt()));
		// The stored feedback equals the typed text with its spaces removed.
		assertEquals(text.replace(" ", ""), server.lastFeedback());
	}

	@Test
	public void feedbackCountsCutsAtLimitAndRejectsBlank() throws Exception {
		FeedbackActivity feedback = openFeedback();
		EditText input = feedback.findViewById(R.id.et_my_view);
		TextView count = feedback.findViewById(R.id.tv_all_text_count);
		// The counter shows characters typed against a 500 limit. Spaces count, so three spaces
		// show 3/500, yet submit still rejects them as blank.
		assertEquals("0/500", count.getText().toString());
		input.setText("   ");
		assertEquals("3/500", count.getText().toString());
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("亲，请输入您的意见", prompt());

		// Typing 501 characters leaves 500 in the field and shows the limit prompt.
		input.setText(new String(new char[501]).replace('\0', '好'));
		assertEquals(500, input.getText().length());
		assertEquals("500/500", count.getText().toString());
		assertEquals("您输入的字数超过限制", prompt());
	}
}
