/*
 * Sets a fixed title on a TextView from a category number and a source string. Type 0 depends on
 * the source, types 1 to 6 ignore it, and any other input leaves the text unchanged.
 */
package com.minovex.app.dmm.utils;

import android.widget.TextView;

public class CheckVideoType {
	/**
	 * 根据类型和来源设置标题
	 * 
	 * @param tv 标题控件
	 * @param type 类型
	 * @param fromWhere 来源，"tomusic" 或 "tovideo"
	 */
	public static void CheckType(TextView tv, int type, String fromWhere) {
		if (fromWhere.equals("tomusic") && type == 0) {
			tv.setText("司考音频");
		} else if (type == 0 && fromWhere.equals("tovideo")) {
			tv.setText("司考视频");
		} else if (type == 1) {
			tv.setText("法律硕士");
		} else if (type == 2) {
			tv.setText("法学硕士");
		} else if (type == 3) {
			tv.setText("法学博士");
		} else if (type == 4) {
			tv.setText("考研英语");
		} else if (type == 5) {
			tv.setText("考研政治");
		} else if (type == 6) {
			tv.setText("考研复试");
		}
	}
}
