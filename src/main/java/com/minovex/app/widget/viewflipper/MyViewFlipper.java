/*
 * Flips between question pages that are fetched on demand from an OnViewFlipperListener. A
 * horizontal swipe, caught in onInterceptTouchEvent and judged in onTouchEvent, or a direct
 * flingToNext or flingToPrevious call, first checks the listener's position pair. Only when a page
 * exists there does it ask for that page's view, add it with slide animations and remove the old
 * page. Both touch handlers share the coordinates recorded on ACTION_DOWN.
 */
package com.minovex.app.widget.viewflipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.minovex.app.R;

/**
 * 题目翻页容器: 横向滑动或调用flingToNext/flingToPrevious时,向监听器要下一页/上一页的视图,
 * 加入并滑入,再移除旧页。已是第一页或最后一页时不翻页,也不向监听器要视图。
 */
public class MyViewFlipper extends ViewFlipper {

	private OnViewFlipperListener listener;
	private float downX, downY;
	private int touchSlop;
	private float minDistance;// 翻页需要的最小滑动距离

	public MyViewFlipper(Context context) {
		super(context);
		init(context);
	}

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This is 50 dp in pixels, for example 100 px at density 2; a release must travel farther
		// than this horizontally to flip.
		minDistance = 50 * getResources().getDisplayMetrics().density;
	}

	public void setOnViewFlipperListener(OnViewFlipperListener listener) {
		this.listener = listener;
	}

	public void flingToNext() {
		if (listener == null) {
			return;
		}
		int[] position = listener.getCurrentPostion();
		// Position is {index, total}, so {4, 5} is the last page and nothing is fetched or
		// flipped.
		if (position[0] >= position[1] - 1) {
			return;// 最后一页
		}
		flip(listener.getNextView(), R.anim.push_left_in, R.anim.push_left_out);
	}

	public void flingToPrevious() {
		if (listener == null) {
			return;
		}
		if (listener.getCurrentPostion()[0] <= 0) {
			return;// 第一页
		}
		flip(listener.getPreviousView(), R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 加入新页,带动画显示,再移除旧页
	 */
	private void flip(View view, int inAnim, int outAnim) {
		View old = getCurrentView();
		addView(view);
		setInAnimation(AnimationUtils.loadAnimation(getContext(), inAnim));
		setOutAnimation(AnimationUtils.loadAnimation(getContext(), outAnim));
		// The display is chosen by index because the new view was appended, and the in and out
		// animations set just before apply to this change.
		setDisplayedChild(indexOfChild(view));
		if (old != null) {
			// Removing the previous page leaves the new one as the current view for the next flip.
			removeView(old);
		}
	}

	/**
	 * 横向移动超过触摸阈值时拦截,子视图(MyScrollView)只处理竖直滚动
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Recorded here as well as in onTouchEvent, because once a move is intercepted
			// onTouchEvent never sees this ACTION_DOWN, and swipe distance is measured from these
			// values.
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// True only when horizontal travel is past the slop and larger than vertical travel,
			// so vertical scrolling stays with the child.
			return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > minDistance && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				// A negative dx means the finger moved left, which brings the next page.
				if (dx < 0) {
					flingToNext();
				} else {
					flingToPrevious();
				}
			}
			break;
		}
		// Always consuming keeps the rest of the gesture coming here, so ACTION_UP arrives.
		return true;
	}

	public interface OnViewFlipperListener {

		View getNextView();

		View getPreviousView();

		/** 返回{当前下标(从0开始), 总数} */
		int[] getCurrentPostion();
	}
}
