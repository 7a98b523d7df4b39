/*
 * Callback that hands back the clicked View of a side-slide menu item.
 */
package com.minovex.app.dmm.in;

import android.view.View;

/**
 * 给侧滑菜单的Item添加点击事件,返回点击后的View
 * **/
public interface CallBackClick {
	void getClick(View v);
}
