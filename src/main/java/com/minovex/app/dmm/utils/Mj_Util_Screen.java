/*
 * Wraps the DisplayMetrics of a context's resources to report the screen width and height in
 * pixels, and offers a static dp-to-pixel converter.
 */
package com.minovex.app.dmm.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类
 */
public class Mj_Util_Screen {

	private DisplayMetrics metrics;

	private Mj_Util_Screen(DisplayMetrics metrics) {
		this.metrics = metrics;
	}

	/**
	 * context为null时(如没有父Activity的getParent())取系统的屏幕参数
	 */
	public static Mj_Util_Screen getInstence(Context context) {
		Resources res = context != null ? context.getResources() : Resources.getSystem();
		return new Mj_Util_Screen(res.getDisplayMetrics());
	}

	/** 屏幕宽度(px) */
	public int getDisPlayWidthInt() {
		return metrics.widthPixels;
	}

	/** 屏幕高度(px) */
	public int getDisPlayHeightInt() {
		return metrics.heightPixels;
	}

	/** dp转px */
	public static int dip2px(Context context, float dp) {
		// Adds 0.5 before truncating, which rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.0, so the result is 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
