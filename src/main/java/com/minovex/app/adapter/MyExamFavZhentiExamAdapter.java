/*
 * Shows the same per-year, three-roll rows as the fault adapter but inflates
 * listitem_fav_zhentimokao. It reuses that adapter's RollClickLisener type, so one host can
 * implement a single callback for both lists. init runs from the constructor and records, for each
 * position, whether each roll's view is shown. getView applies those flags and wires taps on the
 * roll views to the callback with the year and a roll number from "01" to "03".
 */
package com.minovex.app.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.entity.MyExamFaultZhentiDetail;

import java.util.List;

public class MyExamFavZhentiExamAdapter extends BaseAdapter {

	private List<MyExamFaultZhentiDetail> list;
	private LayoutInflater mInflater = null;
	/**
	 * Taken from the constructor's context by cast; a context that does not implement
	 * MyExamFaultZhentiExamAdapter.RollClickLisener makes construction throw ClassCastException.
	 */
	private MyExamFaultZhentiExamAdapter.RollClickLisener rollClickLisener;
	/**
	 * These flags are keyed by position and hold View.VISIBLE or View.GONE; init computes them
	 * once, when the adapter is built.
	 */
	private SparseIntArray juan1Visible, juan2Visible, juan3Visible;

	public MyExamFavZhentiExamAdapter(Context context, List<MyExamFaultZhentiDetail> list) {
		mInflater = LayoutInflater.from(context);
		rollClickLisener = (MyExamFaultZhentiExamAdapter.RollClickLisener) context;
		this.list = list;
		// init has to run after list is assigned because it iterates the list.
		init();
	}

	// Hides a roll's entry for every item that has no questions in that roll
	private void init() {
		if (juan1Visible == null) {
			juan1Visible = new SparseIntArray();
		}
		if (juan2Visible == null) {
			juan2Visible = new SparseIntArray();
		}
		if (juan3Visible == null) {
			juan3Visible = new SparseIntArray();
		}
		for (int i = 0; i < list.size(); i++) {
			// A roll with any questions stays shown.
			juan1Visible.put(i, View.VISIBLE);
			juan2Visible.put(i, View.VISIBLE);
			juan3Visible.put(i, View.VISIBLE);
			// Example: an item with counts 0, 3 and 0 ends with roll 1 and roll 3 GONE and only
			// roll 2 VISIBLE.
			if (list.get(i).getCount_roll_1() == 0) {
				juan1Visible.put(i, View.GONE);
			}
			if (list.get(i).getCount_roll_2() == 0) {
				juan2Visible.put(i, View.GONE);
			}
			if (list.get(i).getCount_roll_3() == 0) {
				juan3Visible.put(i, View.GONE);
			}
		}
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// The ViewHolder is created only when there is no row to recycle; a recycled row brings
		// its holder back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_fav_zhentimokao, null);
			holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			holder.tv_zhenti_count_juan1 = (TextView) convertView.findViewById(R.id.tv_zhenti_count_juan1);
			holder.tv_zhenti_count_juan2 = (TextView) convertView.findViewById(R.id.tv_zhenti_count_juan2);
			holder.tv_zhenti_count_juan3 = (TextView) convertView.findViewById(R.id.tv_zhenti_count_juan3);
			holder.view_juan1 = (ViewGroup) convertView.findViewById(R.id.view_juan1);
			holder.view_juan2 = (ViewGroup) convertView.findViewById(R.id.view_juan2);
			holder.view_juan3 = (ViewGroup) convertView.findViewById(R.id.view_juan3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_year.setText(list.get(position).getYear());
		holder.tv_zhenti_count_juan1.setText("(" + list.get(position).getCount_roll_1() + ")");
		holder.tv_zhenti_count_juan2.setText("(" + list.get(position).getCount_roll_2() + ")");
		holder.tv_zhenti_count_juan3.setText("(" + list.get(position).getCount_roll_3() + ")");
		// This is applied on every bind so that a recycled row drops the visibility of its
		// previous position; a position missing from the map reads as 0, which is View.VISIBLE.
		holder.view_juan1.setVisibility(juan1Visible.get(position));
		holder.view_juan2.setVisibility(juan2Visible.get(position));
		holder.view_juan3.setVisibility(juan3Visible.get(position));
		// The listener is created on each bind and captures the current position, so a tap reports
		// the year of the item now shown in the row.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Roll views are identified by id, and the switch ignores any other view.
				switch (v.getId()) {
				case R.id.view_juan1:
					rollClickLisener.click(list.get(position).getYear(), "01");
					break;
				case R.id.view_juan2:
					rollClickLisener.click(list.get(position).getYear(), "02");
					break;
				case R.id.view_juan3:
					rollClickLisener.click(list.get(position).getYear(), "03");
					break;

				default:
					break;
				}
			}
		};
		holder.view_juan1.setOnClickListener(onClickListener);
		holder.view_juan2.setOnClickListener(onClickListener);
		holder.view_juan3.setOnClickListener(onClickListener);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_year, tv_zhenti_count_juan1, tv_zhenti_count_juan2, tv_zhenti_count_juan3;
		ViewGroup view_juan1, view_juan2, view_juan3;
	}

}
