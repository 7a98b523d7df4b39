/*
 * Mutable item holding a display name and an int resource id, both filled through setters.
 */
package com.minovex.app.dmm.info;

/**
 * 首页九宫格的一项: 名称与图标
 */
public class DeskTopGvInfo {

	public String resourceName;
	public int resourceId;

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
}
