/*
 * Ordered list of buttons for one row, filled by the menu creator. SwipeMenuListView reads items
 * directly through package access.
 */
package com.minovex.app.dmm.delete;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单,由SwipeMenuCreator填充菜单项
 */
public class SwipeMenu {

	List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	/** 菜单项的下标即点击回调中的index */
	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
