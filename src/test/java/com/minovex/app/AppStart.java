/*
 * Demonstration run rather than an assertion test. It starts the replacement server through
 * AppTestBase and launches the app from MainActivity. Once the banner has loaded, it prints the
 * date, the tile names of both grids and the menu header.
 */
package com.minovex.app;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.dmm.info.DeskTopGvInfo;

import org.junit.Test;

/**
 * 启动示例（README 的启动命令）：启动替代服务器，像桌面一样启动 MainActivity，
 * 闪屏结束后打印首页显示的内容。不属于测试集（类名不以 Test 结尾）。
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("服务器：" + com.minovex.app.config.AppConfig.SERVER);
		MainDesktopActivity home = startApp();
		ViewGroup banner = home.findViewById(R.id.dmm_ll_banner);
		// The banner gets its children after the home screen opens, so printing earlier would
		// describe an empty banner.
		waitUntil(() -> banner.getChildCount() > 0);
		System.out.println("首页：" + text(home, R.id.tv_desktop_date) + "，轮播图已加载");
		for (int id : new int[] { R.id.desktop_top_gridview, R.id.desktop_bottom_gridview }) {
			GridView grid = home.findViewById(id);
			StringBuilder tiles = new StringBuilder();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Tile names come from each item's resourceName, so both adapters must hold
				// DeskTopGvInfo items.
				tiles.append(((DeskTopGvInfo) grid.getAdapter().getItem(i)).resourceName).append(' ');
			}
			System.out.println("栏目：" + tiles);
		}
		System.out.println("侧边菜单：" + text(home, R.id.tv_nicname));
	}

	private static CharSequence text(MainDesktopActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText();
	}
}
