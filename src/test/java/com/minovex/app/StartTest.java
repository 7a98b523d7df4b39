/*
 * Launches the app to its home screen and checks what start-up leaves behind. The five exam tables
 * must exist in the pooled database. The date label must show today in the GMT+8 zone, and the
 * server banner pager must hold at least two pages once loaded. The two tile grids must carry
 * their expected entries, and the avatar must open the side menu showing the login label.
 */
package com.minovex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.dmm.info.DeskTopGvInfo;
import com.minovex.app.entity.db.ExamAnswerEntity;
import com.minovex.app.entity.db.ExamErrorEntity;
import com.minovex.app.entity.db.ExamFavouriteEntity;
import com.minovex.app.entity.db.ExamRecordEntity;
import com.minovex.app.entity.db.ExamResultEntity;
import com.minovex.app.widget.SlidingMenu;
import com.minovex.util.db.TSQLiteDatabase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StartTest extends AppTestBase {

	@Test
	public void splashCreatesTablesThenHomeShowsDateBannersTilesAndMenu() throws Exception {
		MainDesktopActivity home = startApp();

		TSQLiteDatabase db = BaseApplication.getIntance().getSQLiteDatabasePool().getSQLiteDatabase();
		// Each entity class stands for one table, and its simple name is the failure message, so a
		// missing table is named in the report.
		for (Class<?> table : new Class<?>[] { ExamAnswerEntity.class, ExamErrorEntity.class,
				ExamFavouriteEntity.class, ExamRecordEntity.class, ExamResultEntity.class }) {
			assertTrue(table.getSimpleName(), db.hasTable(table));
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
		// The zone is pinned so the expected text matches the label whatever the machine's default
		// zone is; the pattern has no zero padding for month and day.
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String today = format.format(new Date());
		assertEquals(today, ((TextView) home.findViewById(R.id.tv_desktop_date)).getText().toString());

		// 轮播图来自服务器
		ViewGroup banner = home.findViewById(R.id.dmm_ll_banner);
		// The banner container stays empty until the server reply adds a child, so the test waits
		// on waitUntil for that before digging in.
		waitUntil(() -> banner.getChildCount() > 0);
		// The pager sits three levels down: first child of the container (a FrameLayout), its
		// first child group, then that group's first child.
		ViewPager pager = (ViewPager) ((ViewGroup) ((FrameLayout) banner.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertTrue(pager.getAdapter().getCount() >= 2);

		GridView top = home.findViewById(R.id.desktop_top_gridview);
		GridView bottom = home.findViewById(R.id.desktop_bottom_gridview);
		// Position 3 of the top grid is the same tile that ZhentiExamTest taps to reach the paper
		// list.
		assertEquals("真题模考", ((DeskTopGvInfo) top.getAdapter().getItem(3)).resourceName);
		assertEquals(6, top.getAdapter().getCount());
		assertEquals("考研复试", ((DeskTopGvInfo) bottom.getAdapter().getItem(5)).resourceName);

		// 头像切换侧边菜单，未登录时显示登录入口
		SlidingMenu menu = home.findViewById(R.id.menu_desktop);
		// The menu starts closed. One click on the avatar must open it, and with nobody logged in
		// the nickname view shows the login string.
		assertFalse(menu.isOpen());
		home.findViewById(R.id.iv_circle_people).performClick();
		assertTrue(menu.isOpen());
		assertEquals(home.getString(R.string.str_login),
				((TextView) home.findViewById(R.id.tv_nicname)).getText().toString());
	}
}
