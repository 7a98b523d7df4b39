/*
 * Grid of exam records in which each cell shows a number taken from the record id. Its background
 * and text color mark whether the record is done, and a wrong-answer icon appears on done records
 * that are not correct. init computes these per-position resources, and getView only looks them
 * up.
 */
package com.minovex.app.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.entity.ExamRecord;
import com.minovex.common.TStringUtils;

import java.util.List;

public class ZhentiExamAssignAdapter extends BaseAdapter {
	
	//用于将layout初始化为ListView
	private LayoutInflater mInflater;
	private Context mContext;
	// 试题显示内容
	private List<ExamRecord> list;
	
	/**
	 * Background drawable per position.
	 */
	private SparseIntArray notDoneArray;
	/**
	 * Text color resource id per position, resolved with getColor in getView.
	 */
	private SparseIntArray fontArray;
	/**
	 * Visibility constant per position for the wrong-answer icon.
	 */
	private SparseIntArray correctArray;
	
	public ZhentiExamAssignAdapter(Context context, List<ExamRecord> listItems) {
		this.mContext=context;
		this.mInflater=LayoutInflater.from(context);
		this.list = listItems;
		init();
	}
	
	/**
	 * init must run before notifyDataSetChanged so the redrawn cells read arrays built from the
	 * new list.
	 */
	public void setList(List<ExamRecord> listItems) {
		this.list = listItems;
		init();
		notifyDataSetChanged();
	}
	
	/**
	 * Not done gives btn_jjiaojuan_wz and blue text with the icon hidden; done and correct gives
	 * btn_jiaojuan_yz and white text with the icon hidden; done and wrong is the same with the
	 * icon visible.
	 */
	private void init() {
		correctArray=new SparseIntArray();
		notDoneArray=new SparseIntArray();
		fontArray=new SparseIntArray();
		for (int i = 0; i < list.size(); i++) {
			correctArray.put(i, View.GONE);
			notDoneArray.put(i, R.drawable.btn_jiaojuan_yz);
			if (!list.get(i).isDone()) {
				notDoneArray.put(i, R.drawable.btn_jjiaojuan_wz);
				fontArray.put(i, R.color.color_text_blue);
			}else {
				fontArray.put(i, R.color.white);
				if (!list.get(i).isCorrect()) {
					correctArray.put(i, View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}
	/**
	 * Returns null here and 0 in getItemId; cells are bound from list directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.griditem_exam_assign_all,null);
			holder.tv_item_position = (TextView) convertView.findViewById(R.id.tv_item_position);
			holder.iv_item_wrong = (ImageView) convertView.findViewById(R.id.iv_item_wrong);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Characters 6 to 8 of the id go to TStringUtils.toInt with 0 as its second argument; an
		// id shorter than nine characters makes substring throw.
		holder.tv_item_position.setText(TStringUtils.toInt(list.get(position).getId().substring(6, 9),0)+"");
		holder.tv_item_position.setTextColor(mContext.getResources().getColor(fontArray.get(position)));
		holder.tv_item_position.setBackgroundResource(notDoneArray.get(position));
		holder.iv_item_wrong.setVisibility(correctArray.get(position));
		return convertView;
	}
	
	private class ViewHolder {
		ImageView iv_item_wrong ;
		TextView tv_item_position;
	}
	
}
