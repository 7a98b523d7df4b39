/*
 * ListView that, from each of its three constructors, adds an inflated footer holding one
 * load-more button. A click switches the label to the loading text and calls
 * OnLoadListener.onLoad; setEnable removes the footer entirely, button included.
 */
package com.minovex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.minovex.app.R;

/**
 * List with a footer button. A click shows the loading text and calls the listener; the caller
 * must call setOnloadComplete to restore the label.
 */
public class LoadMoreListView extends ListView implements View.OnClickListener {

	private static final String LOADING = "正在加载中";
	private static final String LOAD_COMPLETE = "点击加载更多";
	private OnLoadListener onLoadListener;
	private Button btn_load_more;
	private LayoutInflater inflater;
	private View footerView;

	public LoadMoreListView(Context context) {
		super(context);
		intView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		intView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intView(context);
	}

	public void setOnloadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setOnloadComplete() {
		btn_load_more.setText(LOAD_COMPLETE);
	}

	public void setEnable() {
		this.removeFooterView(footerView);
	}

	private void intView(Context context) {
		// In a layout editor preview no footer is built, so footerView and btn_load_more stay
		// null.
		if (!isInEditMode()) {
			inflater = LayoutInflater.from(context);
			// Inflated with no parent, then attached as a list footer below.
			footerView = inflater.inflate(R.layout.view_load_more, null);
			btn_load_more = (Button) footerView.findViewById(R.id.btn_load_more);
			btn_load_more.setText(LOAD_COMPLETE);
			addFooterView(footerView);
			btn_load_more.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {

		// With no listener set a click does nothing and the label stays unchanged.
		if (onLoadListener != null) {
			btn_load_more.setText(LOADING);
			onLoadListener.onLoad();
		}
	}

	public interface OnLoadListener {
		void onLoad();
	}

}
