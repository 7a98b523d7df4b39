// Stand-in for the QQ sign-in SDK: the user-info request meets the same unreachable service (onError).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		Tencent.unreachable(listener);
	}
}
