/*
 * Checks MyViewFlipper's page turning with three question pages. The listener supplies pages on
 * demand and reports position current out of 3. The flipper only asks for a neighbour when one
 * exists, so flinging or swiping past either end asks nothing and keeps the page. The asked
 * counter records every listener call, and shown() reads the current page's text.
 */
package com.minovex.app.widget.viewflipper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.minovex.app.widget.MyScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 题目翻页: 滑动翻到下一页,在第一页和最后一页停住且不向监听器要视图
 */
@RunWith(RobolectricTestRunner.class)
public class MyViewFlipperTest {

	private Context context = RuntimeEnvironment.getApplication();
	private MyViewFlipper flipper = new MyViewFlipper(context);
	/**
	 * current is the index of the page shown, moved by the listener; asked counts calls to
	 * getNextView and getPreviousView.
	 */
	private int current = 0;
	private int asked = 0;

	/**
	 * Each page is a clickable TextView inside a MyScrollView, so a swipe must still turn the page
	 * even though it starts over a child that takes clicks.
	 */
	private View page(int index) {
		MyScrollView page = new MyScrollView(context);
		TextView text = new TextView(context);
		text.setText("第" + (index + 1) + "题");
		text.setClickable(true);
		page.addView(text);
		return page;
	}

	private String shown() {
		return ((TextView) ((MyScrollView) flipper.getCurrentView()).getChildAt(0)).getText().toString();
	}

	/**
	 * Measures and lays out at 480x800, then sends down, a move to the midpoint, and up;
	 * swipe(400, 100) passes through x 250.
	 */
	private void swipe(float fromX, float toX) {
		flipper.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		flipper.layout(0, 0, 480, 800);
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void flipsBySwipeAndStopsAtBothEnds() {
		flipper.addView(page(0));
		flipper.setOnViewFlipperListener(new MyViewFlipper.OnViewFlipperListener() {
			@Override
			public View getNextView() {
				asked++;
				return page(++current);
			}

			@Override
			public View getPreviousView() {
				asked++;
				return page(--current);
			}

			@Override
			public int[] getCurrentPostion() {
				// Position current of 3 pages is what lets the flipper refuse to move at index 0
				// and index 2.
				return new int[] { current, 3 };
			}
		});

		// On the first page nothing is asked for, and the page stays at 第1题.
		flipper.flingToPrevious();
		assertEquals(0, asked);
		assertEquals("第1题", shown());

		swipe(400, 100);// 向左滑: 下一题, 滑动越过页面里可点击的文字
		assertEquals("第2题", shown());
		flipper.flingToNext();
		assertEquals("第3题", shown());
		// The swipe and the fling each asked once.
		assertEquals(2, asked);

		// At index 2 of 3, neither the fling nor the swipe asks the listener, so asked stays 2.
		flipper.flingToNext();
		swipe(400, 100);
		assertEquals(2, asked);
		assertEquals("第3题", shown());
		// Only the shown page is kept as a child.
		assertEquals(1, flipper.getChildCount());

		swipe(100, 400);// 向右滑: 上一题
		// Going back asks getPreviousView, moving current from 2 to 1.
		assertEquals("第2题", shown());
	}
}
