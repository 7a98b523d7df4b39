/*
 * Lists one row per exam year, each with three roll check boxes. Checking a box unchecks the other
 * two and fills the row's detail area with one inflated view per chapter of that roll, followed by
 * a review-suggestion footer. Whether each box can be tapped is decided once in init from whether
 * that roll's chapter list is empty, and is stored by position in three boolean arrays that
 * getView reads. The shared listener clears the detail area when a box is unchecked, so switching
 * rolls first empties the old chapters and then adds the new ones. Each chapter view holds two
 * progress rings and a toggle that animates its progress panel open or closed.
 */
package com.minovex.app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.entity.MyResultChapterDetail;
import com.minovex.app.entity.MyResultZhentiDetail;
import com.minovex.app.widget.ExpandCollapseAnimation;
import com.minovex.app.widget.RoundProgressBar;

import java.util.List;

public class MyResultZhentiAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext;
	
	/**
	 * Per-position flags, true when that year's roll 1 (roll 2 and 3 in the next two arrays) has
	 * at least one chapter; getView reads them to set clickability and text color.
	 */
	private SparseBooleanArray roll1Array;
	private SparseBooleanArray roll2Array;
	private SparseBooleanArray roll3Array;

	private List<MyResultZhentiDetail> list;

	/**
	 * Milliseconds passed to Animation.setDuration for every expand or collapse.
	 */
	private int animationDuration = 400;// 动画时间

	public MyResultZhentiAdapter(Context context, List<MyResultZhentiDetail> list) {
		this.mContext=context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		init();
	}

	/**
	 * Runs only from the constructor, so the flags describe the list as it was at that time.
	 */
	private void init() {

		roll1Array = new SparseBooleanArray();
		roll2Array = new SparseBooleanArray();
		roll3Array = new SparseBooleanArray();

		// Each flag starts true and is cleared when the matching chapter list is empty; a year
		// with chapters only in roll 1 ends as true, false, false.
		for (int position = 0; position < list.size(); position++) {
			roll1Array.put(position, true);
			roll2Array.put(position, true);
			roll3Array.put(position, true);

			if (list.get(position).getListRoll1().size() == 0) {
				roll1Array.put(position, false);
			}
			if (list.get(position).getListRoll2().size() == 0) {
				roll2Array.put(position, false);
			}
			if (list.get(position).getListRoll3().size() == 0) {
				roll3Array.put(position, false);
			}
		}
	}

	@Override
	public int getCount() {

		return list.size();
	}

	/**
	 * Returns null here and 0 in getItemId; rows are bound directly from list.
	 */
	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_myresult_zhenti,
					null);
			holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			holder.view_detail = (ViewGroup)convertView.findViewById(R.id.view_detail);
			holder.rb_roll1 = (CheckBox) convertView.findViewById(R.id.cb_juan1);
			holder.rb_roll2 = (CheckBox) convertView.findViewById(R.id.cb_juan2);
			holder.rb_roll3 = (CheckBox) convertView.findViewById(R.id.cb_juan3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_year.setText(list.get(position).getYear());
		// 复用的行先取消勾选，原来的监听随之清空上一年的章节
		holder.rb_roll1.setChecked(false);
		holder.rb_roll2.setChecked(false);
		holder.rb_roll3.setChecked(false);
		
		// A roll with no chapters cannot be tapped and is shown in plain gray; a roll with
		// chapters gets the color state list, whose color can follow the box's checked state.
		holder.rb_roll1.setClickable(roll1Array.get(position));
		holder.rb_roll2.setClickable(roll2Array.get(position));
		holder.rb_roll3.setClickable(roll3Array.get(position));
		
		if (roll1Array.get(position))
			holder.rb_roll1.setTextColor(mContext.getResources().getColorStateList(R.color.textcolor_myresult_juan));
		else
			holder.rb_roll1.setTextColor(mContext.getResources().getColor(R.color.gray));

		if (roll2Array.get(position))
			holder.rb_roll2.setTextColor(mContext.getResources().getColorStateList(R.color.textcolor_myresult_juan));
		else
			holder.rb_roll2.setTextColor(mContext.getResources().getColor(R.color.gray));

		if (roll3Array.get(position))
			holder.rb_roll3.setTextColor(mContext.getResources().getColorStateList(R.color.textcolor_myresult_juan));
		else
			holder.rb_roll3.setTextColor(mContext.getResources().getColor(R.color.gray));

		// holder is reassigned above, so the anonymous listener needs this final copy to capture
		// it.
		final ViewHolder finalHolder = holder;

		// One listener serves all three boxes and tells them apart by view id.
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) {

				List<MyResultChapterDetail> listItems = null;
				switch (buttonView.getId()) {
				case R.id.cb_juan1:
					if (ischecked) {
						listItems = list.get(position).getListRoll1();
						// Unchecking the other boxes calls this same listener with false, which
						// empties view_detail before the new roll's chapters are added below.
						finalHolder.rb_roll2.setChecked(false);
						finalHolder.rb_roll3.setChecked(false);
					} else {
						finalHolder.view_detail.removeAllViews();
					}
					break;
				case R.id.cb_juan2:
					if (ischecked) {
						listItems = list.get(position).getListRoll2();
						finalHolder.rb_roll1.setChecked(false);
						finalHolder.rb_roll3.setChecked(false);
					} else {
						finalHolder.view_detail.removeAllViews();
					}
					break;
				case R.id.cb_juan3:
					if (ischecked) {
						listItems = list.get(position).getListRoll3();
						finalHolder.rb_roll1.setChecked(false);
						finalHolder.rb_roll2.setChecked(false);
					} else {
						finalHolder.view_detail.removeAllViews();
					}
					break;

				}
				// Each of the three cases sets listItems whenever ischecked is true, so this loop
				// runs over the chosen roll's chapters; an empty roll adds only the footer.
				if (ischecked) {
					for (int i = 0; i < listItems.size(); i++) {
						finalHolder.view_detail.addView(getChildView(listItems.get(i)));
					}
					// The footer is always added last, after every chapter view.
					finalHolder.view_detail.addView(getFooterReview(listItems));
				}
			}
		};

		holder.rb_roll1.setOnCheckedChangeListener(onCheckedChangeListener);
		holder.rb_roll2.setOnCheckedChangeListener(onCheckedChangeListener);
		holder.rb_roll3.setOnCheckedChangeListener(onCheckedChangeListener);

		return convertView;
	}

	/**
	 * Views are found once per inflated row and kept in its tag, so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		private TextView tv_year;
		private CheckBox rb_roll1,rb_roll2,rb_roll3;
		private ViewGroup view_detail;
	}

	/**
	 * The type value is handed to ExpandCollapseAnimation as is. The open/close box passes 0 when
	 * checked and 1 when unchecked.
	 */
	private void animateView(View target, int type) {
		Animation animation = new ExpandCollapseAnimation(target, type);
		animation.setDuration(animationDuration);
		target.startAnimation(animation);
	}

	/**
	 * Each call inflates a fresh chapter view, which getView's listener appends to view_detail.
	 */
	private View getChildView(MyResultChapterDetail myResultChapterDetail) {
		View view = mInflater.inflate(R.layout.listitem_myresult_fenlei, null);

		//分类标题
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		//展开、收起button
		final CheckBox cb_open_close = (CheckBox) view.findViewById(R.id.cb_close_open);
		tv_title.setText(myResultChapterDetail.getTitle());
		final ViewGroup view_progress = (ViewGroup) view.findViewById(R.id.view_progress);
		final TextView tv_all_count = (TextView) view.findViewById(R.id.tv_all_count);
		final TextView tv_done_count = (TextView) view.findViewById(R.id.tv_done_count);
		final TextView tv_correct_count = (TextView) view.findViewById(R.id.tv_correct_count);
		final TextView tv_all_done_count = (TextView) view.findViewById(R.id.tv_all_done_count);
		final RoundProgressBar rpb_progress = (RoundProgressBar) view.findViewById(R.id.rpb_progress);
		final RoundProgressBar rpd_correct_rate = (RoundProgressBar) view.findViewById(R.id.rpb_correct_rate);
		// The first ring shows record count all out of max count; the second shows true count out
		// of record count, as the texts show them. All values are cast to int.
		rpb_progress.setMax((int) myResultChapterDetail.getMaxCount());
		rpb_progress.setProgress((int) myResultChapterDetail.getRecordCountAll());
		rpd_correct_rate.setMax((int) myResultChapterDetail.getRecordCount());
		rpd_correct_rate.setProgress((int) myResultChapterDetail.getTrueCount());
		// Example: maxCount 50, recordCountAll 30, recordCount 20, trueCount 15 give a first ring
		// at 30 of 50, a second at 15 of 20, and the texts "30", "/50", "15", "/20".
		tv_all_count.setText("/" + (int) myResultChapterDetail.getMaxCount());
		tv_all_done_count.setText("/" + (int) myResultChapterDetail.getRecordCount());
		tv_correct_count.setText((int) myResultChapterDetail.getTrueCount() + "");
		tv_done_count.setText((int) myResultChapterDetail.getRecordCountAll() + "");

		// The toggle only animates view_progress; the counts above are set once, when the view is
		// built.
		cb_open_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					animateView(view_progress, 0);
				} else {
					animateView(view_progress, 1);
				}
			}
		});
		return view;
	}

	/**
	 * If every chapter's correct rate is exactly 1, the fixed encouragement is shown. Otherwise
	 * the review suggestion of the lowest-rate chapter is shown. An empty list gives
	 * correctCount == size == 0, so it shows the fixed text.
	 */
	private View getFooterReview(List<MyResultChapterDetail> listItems) {
		View view = mInflater.inflate(R.layout.view_review_suggest, null);
		TextView tv_review_suggest = (TextView) view.findViewById(R.id.tv_review_suggest);

		// index tracks the lowest-rate chapter seen so far, and correctCount counts the chapters
		// whose rate is exactly 1.
		int correctCount = 0;
		int index = 0;
		String suggest = "亲，不错哦，请继续努力";
		for (int i = 0; i < listItems.size(); i++) {
			if (listItems.get(i).getCorrectRate() == 1) {
				correctCount++;
			}
			// index starts at 0 and the comparison is strict, so ties keep the earliest chapter:
			// rates 1, 0.6, 0.6 pick index 1.
			if (listItems.get(i).getCorrectRate() < listItems.get(index)
					.getCorrectRate()) {
				index = i;
			}
		}
		if (correctCount == listItems.size()) {
			tv_review_suggest.setText(suggest);
		} else {
			tv_review_suggest.setText(listItems.get(index).getReviewSuggest());
		}
		return view;
	}

}
