/*
 * Shows one row per exam point in the caller's list: the point, the law it belongs to, and how
 * many times it was tested. Rows are recycled through a ViewHolder kept in the view's tag. Because
 * the list is shared with the caller, the caller changes it and calls notifyDataSetChanged to
 * refresh.
 */
package com.minovex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.entity.ExamPointDistribute;

import java.util.List;

/**
 * 考点分布列表的适配器: 考点、所属法律、考查次数
 */
public class ExamPointDistributeAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	// 考点分布,与调用者是同一个列表
	private List<ExamPointDistribute> list;

	public ExamPointDistributeAdapter(Context context, List<ExamPointDistribute> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout params of the row's XML root are not
			// applied.
			convertView = mInflater.inflate(R.layout.listitem_exam_point, null);
			holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
			holder.tv_law = (TextView) convertView.findViewById(R.id.tv_law);
			holder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
			// Keeping the holder in the tag lets a recycled row skip the three findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is written on each bind, so a recycled row never shows the previous entity's
		// text.
		ExamPointDistribute entity = list.get(position);
		holder.tv_point.setText(entity.getExamed_point());
		holder.tv_law.setText(entity.getExamed_law());
		holder.tv_times.setText(entity.getExamed_times());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_point; // 考点
		TextView tv_law; // 所属法律
		TextView tv_times; // 考查次数
	}
}
