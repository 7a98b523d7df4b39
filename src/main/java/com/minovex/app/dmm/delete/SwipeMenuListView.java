/*
 * A ListView whose rows slide left on a horizontal drag to show a strip of buttons built from a
 * SwipeMenu. setAdapter wraps the caller's adapter in MenuAdapter, which places each row view
 * inside a MenuRow. dispatchTouchEvent records the down point and row, onInterceptTouchEvent takes
 * moves that pass isSwipe, and onTouchEvent drags the row and, on release, settles it open or
 * closed. At most one row is open: openRow remembers it, and a press on any other row closes it.
 */
package com.minovex.app.dmm.delete;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 可侧滑删除的ListView: 向左滑动一行露出菜单,点击菜单项回调该行的位置和菜单项下标。
 * 普通的点击仍交给OnItemClickListener。
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * Horizontal travel in pixels that a drag must exceed to count as a swipe.
	 */
	private int touchSlop;
	private float downX, downY;
	/**
	 * Null when the press lands outside any MenuRow.
	 */
	private MenuRow touchRow;// 按下的行
	private MenuRow openRow;// 菜单已打开的行
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	/**
	 * 包装调用者的适配器,调用者的notifyDataSetChanged仍然刷新列表
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// Outside the rows, pointToPosition returns -1, which gives a negative index.
			// getChildAt returns null for it, touchRow becomes null, and no swipe starts.
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = child instanceof MenuRow ? (MenuRow) child : null;
			// 按下别的行时收起已打开的菜单
			if (openRow != null && openRow != touchRow) {
				// A press on the open row itself leaves it open, so onTouchEvent can drag it from
				// the open position.
				openRow.close();
				openRow = null;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends the rest of the gesture to this list's onTouchEvent, and the child
		// that had the touch receives ACTION_CANCEL.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (!swiping && action == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			// Set once per gesture. isSwipe has already checked that touchRow is non-null, which
			// the drag code below relies on.
			swiping = true;
			// 取消列表自身的按下状态,避免滑动后又触发点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_MOVE) {
			// A drag on the row that is already open starts from its open offset. With a 200 px
			// menu and a finger moved 50 px right, the offset is -200 + 50 = -150, so the menu
			// partly closes.
			float start = touchRow == openRow ? -touchRow.menuView.getWidth() : 0;
			touchRow.swipe(start + ev.getX() - downX);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// settle decides open or closed, and openRow follows its result.
			openRow = touchRow.settle() ? touchRow : null;
			swiping = false;
		}
		return true;
	}

	private boolean isSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// A row with no menu items never swipes. dx must pass both the slop and the vertical
		// distance, so a drag 30 px right and 40 px down stays a list scroll.
		return touchRow != null && touchRow.menu.items.size() > 0 && dx > touchSlop
				&& dx > Math.abs(ev.getY() - downY);
	}

	/**
	 * position is the row's adapter position, menu is its SwipeMenu, and index is the button's
	 * position in menu.items.
	 */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * 一行: 调用者的行视图盖在菜单上,左移后露出右侧的菜单
	 */
	class MenuRow extends FrameLayout implements View.OnClickListener {

		View content;
		LinearLayout menuView;
		SwipeMenu menu;
		/**
		 * Adapter position, rewritten on every getView because rows are recycled.
		 */
		int position;

		MenuRow(Context context, View content) {
			super(context);
			this.content = content;
			menu = new SwipeMenu();
			if (menuCreator != null) {
				// Runs the creator once for each MenuRow created, not on each bind. With no
				// creator the menu stays empty and the row cannot be swiped.
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(context);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.title);
				tv.setTextSize(item.titleSize);
				tv.setTextColor(item.titleColor);
				tv.setBackgroundDrawable(item.background);
				// The tag holds the button's index, which onClick reports to the listener.
				tv.setTag(i);
				tv.setOnClickListener(this);
				menuView.addView(tv, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
			// Hidden until the content moves left, so it cannot show through a transparent row.
			menuView.setVisibility(INVISIBLE);
			// Added before the content so the content is drawn on top. It is aligned right so it
			// appears as the content slides left.
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		void swipe(float offset) {
			// Clamped to the range from minus the menu width to 0. With a 200 px menu, -260
			// becomes -200 and +30 becomes 0.
			offset = Math.max(-menuView.getWidth(), Math.min(0, offset));
			menuView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
			content.setTranslationX(offset);
		}

		/** 松手后滑过菜单一半则打开,否则收起;返回是否打开 */
		boolean settle() {
			// Opens when more than half of the menu is exposed. With a 200 px menu, a translation
			// of -120 opens it and -90 closes it. A zero-width menu never opens.
			boolean open = menuView.getWidth() > 0 && -content.getTranslationX() > menuView.getWidth() / 2f;
			swipe(open ? -menuView.getWidth() : 0);
			return open;
		}

		void close() {
			swipe(0);
		}

		@Override
		public void onClick(View v) {
			if (onMenuItemClickListener != null) {
				onMenuItemClickListener.onMenuItemClick(position, menu, (Integer) v.getTag());
			}
			// Slides the row back after every button click, once the listener has run.
			close();
		}
	}

	/**
	 * 把每一行包进MenuRow,其余都交给调用者的适配器
	 */
	class MenuAdapter implements WrapperListAdapter {

		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = (MenuRow) convertView;
			// Passes the old content view as convertView, so the caller's adapter can reuse its
			// own view and ViewHolder.
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			// A new MenuRow is made when nothing is recycled or the caller returned a different
			// view; otherwise the wrapper is kept.
			if (row == null || row.content != content) {
				row = new MenuRow(getContext(), content);
			}
			row.position = position;
			// Reset to closed because a recycled row may have been left open.
			row.close();
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so the caller's notifyDataSetChanged
			// reaches this ListView.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through unchanged, so the recycler only hands back MenuRows whose
			// content matches the type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
