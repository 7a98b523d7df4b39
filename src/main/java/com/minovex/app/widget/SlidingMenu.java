/*
 * Lays out a menu and the content side by side in one horizontal scroller and snaps between two
 * scroll positions: 0 shows the menu, and menuWidth hides it off the left edge. onMeasure sizes
 * both children from the measured width. onLayout restores the position held in isOpen, and on
 * finger release the view snaps to whichever side is closer.
 */
package com.minovex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 首页的侧滑菜单。唯一的子视图是一个横向的LinearLayout,其中第一个子视图是菜单,第二个是首页内容。
 * 菜单宽度为屏幕宽度减去RIGHT_PADDING,内容宽度为屏幕宽度;关闭时菜单滚出左侧。
 */
public class SlidingMenu extends HorizontalScrollView {

	/** 菜单打开后内容仍露出的宽度(dp) */
	private static final int RIGHT_PADDING = 80;

	private int menuWidth;
	private boolean isOpen = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		if (width > 0 && wrapper != null && wrapper.getChildCount() >= 2) {
			// Example: a width of 1080 px at density 3 gives 1080 - 240 = 840 px of menu, so 240
			// px of content stays visible while the menu is open.
			menuWidth = width - (int) (RIGHT_PADDING * getResources().getDisplayMetrics().density);
			wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
			wrapper.getChildAt(1).getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Jumps without animation so a new layout keeps the current open or closed state.
			scrollTo(isOpen ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 松手时滑出菜单的一半以上则打开,否则关闭
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// Less than half of menuWidth opens the menu; with menuWidth 840, scrollX 400 opens
			// and scrollX 420 closes.
			if (getScrollX() < menuWidth / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			// Consuming the release keeps the base class from starting its own fling over the
			// snap.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu() {
		smoothScrollTo(0, 0);
		// isOpen changes at once, before the smooth scroll has finished.
		isOpen = true;
	}

	public void closeMenu() {
		smoothScrollTo(menuWidth, 0);
		isOpen = false;
	}

	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public boolean isOpen() {
		return isOpen;
	}
}
