/*
 * Shows one modal prompt dialog at a time from a single shared instance: loading, error or
 * success, each an image beside a message. Every show first dismisses the current dialog and
 * cancels any pending auto-dismiss, then builds a new dialog from the layout. Error and success
 * prompts post dismissTask on a main-looper handler so they close after AUTO_DISMISS_DELAY. A
 * loading prompt stays until dismiss is called or, when cancelable, the back key closes it.
 */
package com.minovex.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.app.R;

/**
 * 提示框(加载中、错误、成功),同一时刻只显示一个,新的提示替换旧的。
 * 错误和成功提示显示一会儿后自动消失,加载提示由调用者dismiss。
 */
public class SimplePrompt {

	/** 错误、成功提示的显示时间(毫秒) */
	private static final int AUTO_DISMISS_DELAY = 1500;

	private static SimplePrompt instance;
	private Dialog dialog;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public static SimplePrompt getIntance() {
		if (instance == null) {
			instance = new SimplePrompt();
		}
		return instance;
	}

	/**
	 * @param cancelable 是否可以用返回键取消
	 */
	public void showLoadingMessage(Context context, String msg, boolean cancelable) {
		show(context, msg, R.drawable.simplehud_spinner, cancelable, false);
	}

	public void showErrorMessage(Context context, String msg) {
		show(context, msg, R.drawable.simplehud_error, true, true);
	}

	public void showSuccessMessage(Context context, String msg) {
		show(context, msg, R.drawable.simplehud_success, true, true);
	}

	private void show(Context context, String msg, int imageId, boolean cancelable, boolean autoDismiss) {
		// Clearing first keeps the one-dialog rule and stops a timer left by an earlier error
		// prompt from closing this new prompt 1.5 s later.
		dismiss();
		// No dialog is built for an activity that is already finishing, so the call ends with
		// nothing shown.
		if (context instanceof android.app.Activity && ((android.app.Activity) context).isFinishing()) {
			return;
		}
		View view = View.inflate(context, R.layout.view_simplehud, null);
		((ImageView) view.findViewById(R.id.simplehud_image)).setImageResource(imageId);
		((TextView) view.findViewById(R.id.simplehud_message)).setText(msg);
		dialog = new Dialog(context, R.style.SimpleHUD);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (autoDismiss) {
			handler.postDelayed(dismissTask, AUTO_DISMISS_DELAY);
		}
	}

	/**
	 * 没有提示或所属的activity已结束时也可以调用
	 */
	public void dismiss() {
		handler.removeCallbacks(dismissTask);
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// activity已销毁,窗口已不在
			}
			// Cleared even when dismissing threw, so later calls never touch a window that is
			// gone.
			dialog = null;
		}
	}
}
