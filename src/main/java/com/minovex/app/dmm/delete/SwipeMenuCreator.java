/*
 * Callback, passed to setMenuCreator, that adds items to a SwipeMenu.
 */
package com.minovex.app.dmm.delete;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
