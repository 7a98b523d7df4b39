/*
 * Shows one row per chapter of wrong questions: its title and, in parentheses, its question count.
 * Rows are recycled through a ViewHolder in the tag. The caller owns the list, empties or changes
 * it, and then calls notifyDataSetChanged.
 */
package com.minovex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.entity.MyExamFaultFenlei;

import java.util.List;

/**
 * 章节练习错题列表的适配器: 每行一个章节及其题数
 */
public class MyExamFaultChapterAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	// 章节列表,与调用者是同一个列表(删除时调用者清空后刷新)
	private List<MyExamFaultFenlei> list;

	public MyExamFaultChapterAdapter(Context context, List<MyExamFaultFenlei> list) {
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
			// Inflated with a null parent, so the root's XML layout params are not applied.
			convertView = mInflater.inflate(R.layout.listitem_cuoti_zhangjielianxi, null);
			holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the holder created when the view was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_position.setText(list.get(position).getTitle());
		// The count is wrapped in parentheses, so 12 shows as "(12)".
		holder.tv_count.setText("(" + list.get(position).getCount() + ")");
		return convertView;
	}

	private class ViewHolder {
		TextView tv_position; // 章节名称
		TextView tv_count; // 题数
	}
}
