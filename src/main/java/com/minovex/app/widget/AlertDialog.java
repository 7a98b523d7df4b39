/*
 * Wrapper over a styled Dialog built from a layout. builder() inflates the layout, hides every
 * part and makes the dialog non-cancelable, and each setter reveals only the part it fills. show()
 * chooses button backgrounds by how many buttons were set and shows the divider only when both are
 * present. builder() must run before any setter, because the setters use the views and the dialog
 * it creates.
 */
package com.minovex.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.app.R;

/**
 * 应用的对话框: 标题、内容和两个按钮。先调用builder(),设置方法可以连写。
 * 点击按钮先调用监听器再关闭对话框。默认不可取消。
 */
public class AlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	/**
	 * Set by the button setters and read in show(), which is the only place button visibility is
	 * decided.
	 */
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = View.inflate(context, R.layout.view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		// Everything starts hidden, so parts that are never set take no space.
		txt_title.setVisibility(View.GONE);
		txt_msg.setVisibility(View.GONE);
		btn_neg.setVisibility(View.GONE);
		btn_pos.setVisibility(View.GONE);
		img_line.setVisibility(View.GONE);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// This is the default; setCancelable can change it afterwards.
		dialog.setCancelable(false);
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		txt_msg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		showPosBtn = true;
		setButton(btn_pos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		showNegBtn = true;
		setButton(btn_neg, text, listener);
		return this;
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		// The listener may be null, in which case the button only closes the dialog.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismissal comes after the listener, so the listener runs while the dialog is
				// still showing.
				dismiss();
			}
		});
	}

	public void show() {
		// 只有一个按钮时用单按钮的背景
		if (showPosBtn && showNegBtn) {
			// With two buttons, the positive one gets the right-hand background and the negative
			// one the left-hand background.
			btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
			img_line.setVisibility(View.VISIBLE);
		} else {
			// A single visible button gets the single-button background. Setting it on both
			// buttons does no harm, since the other button is hidden.
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		dialog.show();
	}

	public void dismiss() {
		// Any exception from closing is ignored, so closing a dialog whose window is already gone
		// does not crash.
		try {
			dialog.dismiss();
		} catch (Exception e) {
			// activity已销毁
		}
	}
}
