// Stand-in for the QQ sign-in SDK: the listener the sign-in calls back.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
