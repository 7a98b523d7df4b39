/*
 * Subclasses PopupWindow without adding behaviour: both constructors ignore context and attrs and
 * call the no-argument PopupWindow constructor, and setContentView only delegates.
 */
package com.minovex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class PopupMenu extends PopupWindow {

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public PopupMenu(Context context) {
		super();
	}

	/**
	 * 构造
	 * 
	 * @param context
	 * @param attrs
	 */
	public PopupMenu(Context context, AttributeSet attrs) {
		super();
	}

	@Override
	public void setContentView(View contentView) {
		super.setContentView(contentView);

	}

}
