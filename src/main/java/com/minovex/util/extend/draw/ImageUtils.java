/*
 * Scales a bitmap to exactly the given size, with filtering on.
 */
package com.minovex.util.extend.draw;

import android.graphics.Bitmap;

/**
 * 图片工具类
 */
public class ImageUtils {

	/**
	 * 将图片缩放到指定宽高
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
