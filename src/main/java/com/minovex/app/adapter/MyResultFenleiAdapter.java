/*
 * Shows each MyResultChapterDetail as a listitem_myresult_fenlei row with a title, two
 * RoundProgressBar rings and their count texts, held in a progress panel that the row's CheckBox
 * expands and collapses. getView fills the rings and texts from the item and resets the row to
 * collapsed. It then attaches a listener that runs an ExpandCollapseAnimation on the panel: type 0
 * when the box is checked, type 1 when it is cleared. animationDuration, 400 ms, is the length of
 * every such animation.
 */
package com.minovex.app.adapter;

import android.content.Context;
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
import com.minovex.app.widget.ExpandCollapseAnimation;
import com.minovex.app.widget.RoundProgressBar;

import java.util.List;

public class MyResultFenleiAdapter extends BaseAdapter{

	/**
	 * The list is held by reference, and getView reads it by position on every bind.
	 */
	private List<MyResultChapterDetail> list;
	private LayoutInflater mInflater = null;
	private int animationDuration=400;
	
	
	public MyResultFenleiAdapter(Context context,List<MyResultChapterDetail> list) {
		mInflater = LayoutInflater.from(context);
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// holder is final because the checked-change listener created below reads
		// holder.view_progress.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_myresult_fenlei, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.cb_close_open= (CheckBox) convertView.findViewById(R.id.cb_close_open);
			holder.view_progress=(ViewGroup) convertView.findViewById(R.id.view_progress);
			holder.rpb_progress=(RoundProgressBar) convertView.findViewById(R.id.rpb_progress);
			holder.rpd_correct_rate=(RoundProgressBar) convertView.findViewById(R.id.rpb_correct_rate);
			holder.tv_all_count=(TextView) convertView.findViewById(R.id.tv_all_count);
			holder.tv_done_count=(TextView) convertView.findViewById(R.id.tv_done_count);
			holder.tv_correct_count=(TextView) convertView.findViewById(R.id.tv_correct_count);
			holder.tv_all_done_count=(TextView) convertView.findViewById(R.id.tv_all_done_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_title.setText(list.get(position).getTitle());
		// The counts are cast to int, dropping any fraction. The first ring is recordCountAll out of
		// maxCount; the second is trueCount out of recordCount, as the texts show them.
		holder.rpb_progress.setMax((int) list.get(position).getMaxCount());
		holder.rpb_progress.setProgress((int) list.get(position).getRecordCountAll());
		holder.rpd_correct_rate.setMax((int) list.get(position).getRecordCount());
		holder.rpd_correct_rate.setProgress((int) list.get(position).getTrueCount());
		holder.tv_all_count.setText("/"+(int) list.get(position).getMaxCount());
		holder.tv_all_done_count.setText("/"+(int) list.get(position).getRecordCount());
		// tv_correct_count shows trueCount, pairing with the second ring, and tv_done_count shows
		// recordCountAll, pairing with the first.
		holder.tv_correct_count.setText(""+(int) list.get(position).getTrueCount());
		holder.tv_done_count.setText(""+(int) list.get(position).getRecordCountAll());
		// 复用的行先收起，不带着上一章的展开状态
		holder.cb_close_open.setOnCheckedChangeListener(null);
		holder.cb_close_open.setChecked(false);
		// The panel is hidden directly, with no animation, so every bound row starts collapsed.
		holder.view_progress.setVisibility(View.GONE);
		holder.cb_close_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// The listener closes over holder, so the animation targets the panel of the
					// row that owns the box.
					animateView(holder.view_progress, 0);
				}else {
					animateView(holder.view_progress, 1);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ViewGroup view_progress;
		TextView tv_title,tv_all_count,tv_done_count,tv_all_done_count,tv_correct_count;
		CheckBox cb_close_open;
		RoundProgressBar rpb_progress,rpd_correct_rate;
	}
	
	/**
	 * Creates a new animation on each call, gives it the shared animationDuration, and starts it
	 * on target at once.
	 */
	private void animateView(View target, int type) {
		Animation anim = new ExpandCollapseAnimation(target, type);
		anim.setDuration(animationDuration);
		target.startAnimation(anim);
	}
}
