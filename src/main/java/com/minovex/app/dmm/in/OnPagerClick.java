/*
 * Reports a click on a pager item with its View and position.
 */
package com.minovex.app.dmm.in;

import android.view.View;

public  interface OnPagerClick {

	/**
	 * 点击事件
	 * **/
	void clickCall(View convertView,int position);
	
}
