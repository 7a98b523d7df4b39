/*
 * Height animation that drives the target's layout params on each frame. For an expand, the
 * constructor measures the content height, zeroes the layout height and makes the view visible
 * before the first frame. For a collapse, it reads the current height. applyTransformation then
 * scales the height linearly with the interpolated time and restores the original layout height at
 * the end.
 */
package com.minovex.app.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开/收起动画: type为0时从高度0展开到内容高度,为1时收起到0并设为GONE
 */
public class ExpandCollapseAnimation extends Animation {

	private View target;
	private int type;
	private int height;// 内容高度
	private int originalHeight;// 原来的布局高度

	public ExpandCollapseAnimation(View target, int type) {
		this.target = target;
		this.type = type;
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// Saved so the final frame hands back the original param, such as WRAP_CONTENT, instead of
		// a fixed pixel height.
		originalHeight = params.height;
		if (type == 0) {
			View parent = (View) target.getParent();
			// Measures against the parent's inner width so wrapped content gets its real height.
			// With no parent or a zero width, the width is left unspecified.
			int width = parent == null ? 0 : parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
			target.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			height = target.getMeasuredHeight();
			params.height = 0;
			target.setVisibility(View.VISIBLE);
		} else {
			// Any type other than 0 takes this collapse path, which uses the current laid-out
			// height; only type 1 hides the view at the end.
			height = target.getHeight();
		}
		target.requestLayout();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = target.getLayoutParams();
		if (interpolatedTime >= 1f) {
			params.height = originalHeight;
			if (type == 1) {
				target.setVisibility(View.GONE);
			}
		} else {
			// For example, with a height of 300 at time 0.4, h is 120, so an expand sets 120 and a
			// collapse sets 180.
			int h = (int) (height * interpolatedTime);
			params.height = type == 0 ? h : height - h;
		}
		target.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		// Tells the framework that the view's bounds change during the animation.
		return true;
	}
}
