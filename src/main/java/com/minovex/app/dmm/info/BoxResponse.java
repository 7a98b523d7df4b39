/*
 * Two-level response envelope whose nested Content object carries a single HTML string.
 */
package com.minovex.app.dmm.info;

/**
 * 宝箱页面的应答: {"errorCode":0,"content":{"content":"<html>"}}
 */
public class BoxResponse {

	public int errorCode;
	public Content content;

	public static class Content {
		public String content;// 页面html
	}
}
