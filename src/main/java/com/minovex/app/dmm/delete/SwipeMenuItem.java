/*
 * Plain settings for one swipe-menu button, read through package access by SwipeMenuListView's
 * MenuRow. width is in pixels and is the button's only size, so an item left at width 0 takes no
 * space. titleSize goes to TextView.setTextSize, which treats it as sp.
 */
package com.minovex.app.dmm.delete;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一项: 背景、宽度(px)、文字
 */
public class SwipeMenuItem {

	Drawable background;
	int width;
	String title;
	int titleSize = 16;// sp
	int titleColor = Color.WHITE;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
