// Stand-in for the QQ sign-in SDK: the sign-in service is unreachable, so login reports onError on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		unreachable(listener);
		return 0;
	}

	/** 回调 onError：无法连接 QQ 登录服务 */
	public static void unreachable(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onError(new UiError(-1, "无法连接QQ登录服务", null));
			}
		});
	}
}
