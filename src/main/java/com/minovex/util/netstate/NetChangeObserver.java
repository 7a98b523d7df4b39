package com.minovex.util.netstate;

/**
 * 网络状态变化通知父类
 *
 *
 */

public class NetChangeObserver {
	/**
	 * 网络联接
	 */
	public void onConnect(NetWorkUtil.netType netType){}

	/**
	 * 无网络联接
	 */
	public void onDisConnect() { }
}
