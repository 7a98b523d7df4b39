// Replacement for the PullToRefresh library's base: a view whose pull (or scroll) past an end calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** 哪一端的下拉/上拉触发刷新 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private boolean mRefreshing;
	private boolean mFromStart;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	/** 正在进行的刷新是否由顶端下拉触发 */
	public boolean isHeaderShown() {
		return mRefreshing && mFromStart;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	/** 手指移过一个 touch slop，而内容在该方向已到头时，开始一次刷新 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing && mListener != null) {
			float dy = ev.getY() - mDownY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Unlike the library, which refreshes on release after the pull passes its header's
			// height, this starts a refresh once the move passes touch slop and draws no header.
			if (dy < -slop && mMode != Mode.PULL_FROM_START && !mRefreshableView.canScrollVertically(1)) {
				refresh(false);
			} else if (dy > slop && mMode != Mode.PULL_FROM_END && !mRefreshableView.canScrollVertically(-1)) {
				refresh(true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void refresh(boolean fromStart) {
		mRefreshing = true;
		mFromStart = fromStart;
		mListener.onRefresh(this);
	}
}
