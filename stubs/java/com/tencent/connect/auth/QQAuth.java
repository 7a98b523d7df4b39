// Stand-in for the QQ sign-in SDK: no sign-in succeeds, so the session is never valid.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return false;
	}
}
