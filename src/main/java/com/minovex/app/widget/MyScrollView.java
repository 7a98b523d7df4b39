/*
 * ScrollView that declines to intercept a gesture once its horizontal movement exceeds its
 * vertical movement, leaving sideways swipes for other views while keeping vertical scrolling.
 */
package com.minovex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 题目页的竖直滚动视图: 横向滑动不拦截,交给外层的MyViewFlipper翻页
 */
public class MyScrollView extends ScrollView {

	private float downX, downY;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Records the down point that each later move is compared against.
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving 40 px sideways and 10 px down returns false. Moving 10 px sideways and 40 px
			// down, or an equal amount both ways, falls through to normal interception.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
