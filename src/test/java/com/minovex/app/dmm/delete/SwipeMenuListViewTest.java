/*
 * Checks the swipe menu list on its own. Each of three rows gets one 90-pixel delete item. A
 * leftward drag on the middle row slides its content by the menu width, and clicking the item
 * reports row 1 and item 0, closes the menu and lets the listener remove the data. Each row is a
 * container: child 0 holds the menu, child 1 the adapter's view. layout() must run after setting
 * the adapter, and again after the data change, before rows can be touched or counted.
 */
package com.minovex.app.dmm.delete;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 侧滑删除: 左滑一行露出菜单,点菜单项报告的是这一行;调用者删掉数据后刷新列表
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	private Context context = RuntimeEnvironment.getApplication();
	private SwipeMenuListView listView = new SwipeMenuListView(context, null);
	/**
	 * This is a growable copy, because the click listener removes from it and a bare Arrays.asList
	 * list cannot shrink.
	 */
	private List<String> data = new ArrayList<String>(Arrays.asList("视频一", "视频二", "视频三"));

	/**
	 * An exact 480x800 measure and layout is needed, because without it the list has no child rows
	 * to touch.
	 */
	private void layout() {
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 800);
	}

	@Test
	public void menuItemReportsTheSwipedRow() {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, data);
		listView.setAdapter(adapter);
		listView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(context);
				item.setBackground(new ColorDrawable(0xFFC9C9CE));
				// The content translation of -90 asserted below comes from this width.
				item.setWidth(90);
				item.setTitle("删除");
				menu.addMenuItem(item);
			}
		});
		// Slot 0 receives the row position and slot 1 the menu item index; -1 means the listener
		// never ran.
		final int[] clicked = { -1, -1 };
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked[0] = position;
				clicked[1] = index;
				// The listener does the removal, while the list only reports the position.
				data.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		layout();

		ViewGroup row = (ViewGroup) listView.getChildAt(1);
		// The touch lands at the vertical middle of the second row, so the swipe targets position
		// 1.
		float y = row.getTop() + row.getHeight() / 2f;
		// The finger drags from x 400 to 100, a 300-pixel leftward swipe, more than three times
		// the menu width.
		listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, y, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, y, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, y, 0));
		View content = row.getChildAt(1);
		// The content stops at the menu width, not at the 300-pixel drag distance.
		assertEquals(-90f, content.getTranslationX(), 0.01f);

		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(1, clicked[0]);
		assertEquals(0, clicked[1]);
		// Clicking the item closes the menu and returns the content to 0.
		assertEquals(0f, content.getTranslationX(), 0.01f);

		// The new layout picks up notifyDataSetChanged: two rows remain, and the second now shows
		// the former third item.
		layout();
		assertEquals(2, listView.getChildCount());
		assertEquals("视频三", ((TextView) ((ViewGroup) listView.getChildAt(1)).getChildAt(1)).getText().toString());
	}
}
