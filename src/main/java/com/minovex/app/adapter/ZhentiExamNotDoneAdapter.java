/*
 * Grid of exam records in which each cell shows a number taken from the record id. The cell is
 * colored by done state and carries a mark icon for marked records. init precomputes the
 * per-position resources from the list, and getView only reads them; setList swaps the list and
 * recomputes them before refreshing.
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

public class ZhentiExamNotDoneAdapter extends BaseAdapter{

	//用于将layout初始化为ListView
	private LayoutInflater mInflater;
	private Context mContext;
	// 试题显示内容
	private List<ExamRecord> list;
				
	private SparseIntArray notDoneArray;
	/**
	 * Color resource ids, resolved with getColor when a cell is bound.
	 */
	private SparseIntArray fontArray;
	/**
	 * Visibility constant per position for the mark icon.
	 */
	private SparseIntArray markArray;
	
	public ZhentiExamNotDoneAdapter(Context context, List<ExamRecord> listItems) {
		this.mContext=context;
		this.mInflater=LayoutInflater.from(context);
		this.list = listItems;
		init();
	}
	
	/**
	 * init runs before notifyDataSetChanged so the redrawn cells read arrays that match the new
	 * list.
	 */
	public void setList(List<ExamRecord> listItems) {
		this.list = listItems;
		init();
		notifyDataSetChanged();
	}
	
	/**
	 * The mark flag is set separately from the done state, so a record that is not done can still
	 * show the mark, and a done one may show it too.
	 */
	private void init() {
		notDoneArray=new SparseIntArray();
		fontArray=new SparseIntArray();
		markArray = new SparseIntArray();
		for (int i = 0; i < list.size(); i++) {
			ExamRecord examRecord = list.get(i);
			notDoneArray.put(i, R.drawable.btn_chakan_yz);	//默认已做按钮背景
			fontArray.put(i, R.color.white);				//默认已做字体色
			markArray.put(i, View.GONE);
			if (!examRecord.isDone()) {						//未做
				notDoneArray.put(i, R.drawable.btn_chakan_wz);
				fontArray.put(i, R.color.color_desktop_zhentimokao);
			}
			if (examRecord.isMarked())
				markArray.put(i, View.VISIBLE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.griditem_exam_notdone_all,null);
			holder.tv_item_position = (TextView) convertView.findViewById(R.id.tv_item_position);
			holder.iv_item_mark = (ImageView) convertView.findViewById(R.id.iv_item_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Characters 6 to 8 of the id go to TStringUtils.toInt with 0 as its second argument; an
		// id shorter than nine characters makes substring throw.
		holder.tv_item_position.setText(TStringUtils.toInt(list.get(position).getId().substring(6, 9),0)+"");
		holder.tv_item_position.setTextColor(mContext.getResources().getColor(fontArray.get(position)));
		holder.tv_item_position.setBackgroundResource(notDoneArray.get(position));
		holder.iv_item_mark.setVisibility(markArray.get(position));
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_item_position;
		ImageView iv_item_mark;
	}
	
}
