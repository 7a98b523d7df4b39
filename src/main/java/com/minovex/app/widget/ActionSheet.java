/*
 * Bottom menu built in code. The Builder stores the titles, tag, outside-tap flag and listener,
 * and show() packs them into arguments and adds the fragment under that tag. onCreateView builds a
 * dimmed full-window frame holding a panel of buttons, attaches it directly to the activity's
 * decor view and returns no fragment view. Taps go to onClick, which reports the chosen index and
 * calls dismiss. Removing the fragment triggers onDestroyView, which detaches the frame and
 * reports onDismiss along with whether the sheet was cancelled.
 */
package com.minovex.app.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.minovex.app.R;

/**
 * 从底部弹出的选项菜单: 若干选项(下标从0开始)和一个取消按钮。
 * 用createBuilder(...)设置后show(),show()以builder的tag添加本Fragment,所以getTag()可以区分菜单。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	/** 取消按钮的下标 */
	private static final int CANCEL_INDEX = -1;

	/**
	 * Set by Builder.show directly rather than through the arguments bundle.
	 */
	private ActionSheetListener mListener;
	private ViewGroup mGroup;// 窗口的根视图
	private View mView;// 铺满窗口的菜单视图
	/**
	 * Guards dismiss, so repeated taps remove the fragment only once.
	 */
	private boolean mDismissed = false;
	/**
	 * Stays true unless an option button is tapped, so an outside tap and the cancel button both
	 * report a cancel.
	 */
	private boolean isCancel = true;

	/**
	 * Entry point for callers; returns a Builder bound to the given fragment manager.
	 */
	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		Bundle args = getArguments();
		FrameLayout bg = new FrameLayout(context);
		bg.setBackgroundColor(0x88000000);
		// Outside taps close the sheet only when this flag is set. The background gets the cancel
		// tag of -1, and option indices start at 0, so onClick never confuses the two.
		if (args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
			bg.setOnClickListener(this);
			bg.setTag(CANCEL_INDEX);
		}
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setClickable(true);// 点在菜单上不算点在外面
		int padding = dp(10);
		panel.setPadding(padding, padding, padding, padding);
		String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
		// A null titles array gives a sheet with only the cancel button.
		for (int i = 0; titles != null && i < titles.length; i++) {
			// The first option has no top margin and later ones get 1 px, leaving a thin gap
			// between them. Each button's tag holds its index.
			panel.addView(createButton(titles[i], i, R.drawable.as_other_bt_bg, 0xFF1E7FD8), buttonParams(i == 0 ? 0 : 1));
		}
		// The cancel button sits below the options, with a gap equal to the panel padding in
		// pixels.
		panel.addView(createButton(args.getString(ARG_CANCEL_BUTTON_TITLE), CANCEL_INDEX, R.drawable.as_cancel_bt_bg,
				0xFFD83A3A), buttonParams(padding));
		bg.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mView = bg;
		// The frame goes on the decor view, so it covers the whole window rather than a fragment
		// container. Returning null leaves the fragment without a view of its own.
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		mGroup.addView(mView);
		return null;
	}

	private Button createButton(String title, int index, int background, int textColor) {
		Button button = new Button(getActivity());
		button.setText(title);
		button.setTag(index);
		button.setBackgroundResource(background);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setOnClickListener(this);
		return button;
	}

	/**
	 * topMargin is used as raw pixels; only the 48 dp height is converted.
	 */
	private LinearLayout.LayoutParams buttonParams(int topMargin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		params.topMargin = topMargin;
		return params;
	}

	private int dp(int dp) {
		// Same rounding as elsewhere: 48 dp at density 1.5 gives 72.5, which becomes 72.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// Every view given this listener here carries an Integer tag, so the cast holds.
		int index = (Integer) v.getTag();
		if (index != CANCEL_INDEX) {
			isCancel = false;
			if (mListener != null) {
				mListener.onItemClick(this, index);
			}
		}
		// Runs for both options and cancel, after the listener call.
		dismiss();
	}

	public void dismiss() {
		// Returns quietly when already dismissed or when the fragment has no manager, as happens
		// before it is added or after it is detached.
		if (mDismissed || getFragmentManager() == null) {
			return;
		}
		mDismissed = true;
		// commitAllowingStateLoss lets the removal go ahead even after the activity has saved its
		// state.
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onDestroyView() {
		if (mGroup != null) {
			// The frame was attached to the decor view rather than returned as the fragment view,
			// so it has to be removed by hand or it would stay on screen.
			mGroup.removeView(mView);
		}
		super.onDestroyView();
		if (mListener != null) {
			// Fires on any removal, including one not started by dismiss, and isCancel is still
			// true unless an option was chosen.
			mListener.onDismiss(this, isCancel);
		}
	}

	/**
	 * Collects settings only; nothing appears until show() is called.
	 */
	public static class Builder {

		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private String mTag;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setTag(String tag) {
			mTag = tag;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.setArguments(args);
			actionSheet.mListener = mListener;
			// Added with no container id, so the fragment has no host view. The commit is
			// asynchronous, so onCreateView runs later. A null tag is accepted and leaves getTag()
			// null.
			mFragmentManager.beginTransaction().add(actionSheet, mTag).commit();
			return actionSheet;
		}
	}

	public interface ActionSheetListener {

		/**
		 * Called once per removal, after the frame is detached. isCancel is false only when an
		 * option was tapped.
		 */
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		/** index: 选项的下标,从0开始 */
		void onItemClick(ActionSheet actionSheet, int index);
	}
}
