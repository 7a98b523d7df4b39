/*
 * Reports a page change with that page's View and its position.
 */
package com.minovex.app.dmm.in;

import android.view.View;

public interface OnPagerChanged {

	void pageChanged(View view, int position);
	
}
