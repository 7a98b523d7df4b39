/*
 * Binds a list of MyExamFaultZhentiDetail items to listitem_cuoti_zhentimokao rows, each showing a
 * year and the counts for three rolls. The constructor casts the context to RollClickLisener and
 * calls init, which fills three position-keyed visibility maps. getView reads those maps to hide
 * rolls with a zero count. A tap on a roll's view calls the listener with the item's year and the
 * roll number "01", "02" or "03".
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

public class MyExamFaultZhentiExamAdapter extends BaseAdapter {

	private List<MyExamFaultZhentiDetail> list;
	private LayoutInflater mInflater = null;
	/**
	 * Obtained by casting the constructor's context, so the context must implement
	 * RollClickLisener or construction throws ClassCastException.
	 */
	private RollClickLisener rollClickLisener;
	/**
	 * Each maps a list position to View.VISIBLE or View.GONE for the first, second or third roll's
	 * view, and init fills them only when the adapter is built.
	 */
	private SparseIntArray juan1Visible, juan2Visible, juan3Visible;

	/**
	 * year is the item's getYear() value and rollNo is the two-digit string "01", "02" or "03".
	 */
	public interface RollClickLisener {
		void click(String year, String rollNo);
	}

	public MyExamFaultZhentiExamAdapter(Context context, List<MyExamFaultZhentiDetail> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		rollClickLisener = (RollClickLisener) context;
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
			// Example: if position 3 has counts 5, 0 and 2, roll 1 and roll 3 stay VISIBLE and
			// roll 2 is set to GONE.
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
		// The row id is the position itself, so ids follow list order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a new row is inflated and has its child views looked up; a recycled row takes the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_cuoti_zhentimokao, null);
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
		// Counts are shown in parentheses, so 12 becomes "(12)".
		holder.tv_zhenti_count_juan1.setText("(" + list.get(position).getCount_roll_1() + ")");
		holder.tv_zhenti_count_juan2.setText("(" + list.get(position).getCount_roll_2() + ")");
		holder.tv_zhenti_count_juan3.setText("(" + list.get(position).getCount_roll_3() + ")");
		// Visibility is set on every bind because a recycled row may still be GONE from another
		// position; SparseIntArray.get returns 0 for an absent key, and 0 equals View.VISIBLE.
		holder.view_juan1.setVisibility(juan1Visible.get(position));
		holder.view_juan2.setVisibility(juan2Visible.get(position));
		holder.view_juan3.setVisibility(juan3Visible.get(position));
		// A new listener is built on each bind so that it captures this call's position, and a
		// recycled row then reports the year of the item it now shows.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves all three roll views and tells them apart by view id; any
				// other id does nothing.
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
