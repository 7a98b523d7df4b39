/*
 * Stateless singleton that checks whether the active network is a connected Wi-Fi link.
 */
package com.minovex.app.dmm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断当前的网络类型
 */
public class JudgeNetWorkType {

	private static JudgeNetWorkType instance = new JudgeNetWorkType();

	public static JudgeNetWorkType getInstance() {
		return instance;
	}

	/** 当前连接是否为wifi */
	public boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Returns false when the service or the active network is missing, when the network is not
		// connected, or when it is any other type such as mobile data.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
