/*
 * Stateless singleton that builds a plain-text send intent and opens the system chooser, so the
 * user picks the target app.
 */
package com.minovex.app.dmm.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 分享: 把标题和链接交给系统的分享选择器
 */
public class MobShared {

	private static MobShared instance = new MobShared();

	public static MobShared getInstance() {
		return instance;
	}

	/**
	 * imageUrl不随文字分享(ACTION_SEND的文字分享只带标题和链接)
	 */
	public void showShare(Context context, String title, String imageUrl, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Title and link are joined by one space into the shared text. A null argument appears as
		// the text null through string concatenation.
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
