// Stand-in for the QQ sign-in SDK: a token that no sign-in ever filled.
package com.tencent.connect.auth;

public class QQToken {
	public String getOpenId() {
		return null;
	}
}
