/*
 * EditText that shows a delete icon as its right compound drawable whenever it holds text, and
 * clears itself when a touch is released over that icon. A TextWatcher refreshes the icon after
 * each edit.
 */
package com.minovex.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.minovex.app.R;

/**
 * 带删除按钮的输入框: 有文字时右侧显示删除图标,点击图标清空文字
 */
public class EditTextWithDel extends EditText {

	private Drawable imgDel;

	public EditTextWithDel(Context context) {
		super(context);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		imgDel = getResources().getDrawable(R.drawable.ic_delete);
		// The bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
		// variant, uses the drawable's existing bounds.
		imgDel.setBounds(0, 0, imgDel.getIntrinsicWidth(), imgDel.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
			}
		});
		// Initial sync for any text set before the listener existed, such as text from XML
		// attributes.
		setDrawable();
	}

	private void setDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the left, top and bottom drawables as they are and swaps only the right slot.
		setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? imgDel : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置落在删除图标上时清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - imgDel.getIntrinsicWidth()) {
			// The hit zone starts at the width minus right padding minus icon width: with width
			// 600, padding 20 and icon 48, x must exceed 532. Clearing the text triggers
			// afterTextChanged, which hides the icon.
			setText("");
		}
		// The event is still passed on, so normal focus and cursor handling continue.
		return super.onTouchEvent(event);
	}
}
