/*
 * Lists MyExamRecord entries in listitem_exam_record rows, each with a date, a year, a time and
 * two buttons labelled with the sizes of the record's zhenti and fenlei lists. A button whose list
 * is empty gets the btn_zhentiexam_juan_null background and ignores taps. Otherwise a tap passes
 * that list to the RecordClickListener taken from the context. The zhuanxiang button calls
 * fenleiClick and the zhenti button calls zhentiClick.
 */
package com.minovex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.entity.MyExamRecord;
import com.minovex.app.entity.db.ExamAnswerEntity;

import java.util.ArrayList;

public class MyExamRecordAdapter extends BaseAdapter {

	private ArrayList<MyExamRecord> list;
	private LayoutInflater mInflater = null;
	/**
	 * Cast from the constructor's context, so that context has to implement RecordClickListener.
	 */
	private RecordClickListener clickListener;

	/**
	 * fenleiClick receives the record's getFenleiExamIdList and zhentiClick its
	 * getZhentiExamIdList, and neither is called with an empty list.
	 */
	public interface RecordClickListener {
		void fenleiClick(ArrayList<ExamAnswerEntity> elist);

		void zhentiClick(ArrayList<ExamAnswerEntity> elist);
	}

	public MyExamRecordAdapter(Context context, ArrayList<MyExamRecord> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		clickListener= (RecordClickListener) context;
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
		// Views are looked up once per inflated row and cached in the holder, and recycled rows
		// reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_exam_record, null);
			holder.tv_record_date = (TextView) convertView.findViewById(R.id.tv_record_date);
			holder.tv_record_year = (TextView) convertView.findViewById(R.id.tv_record_year);
			holder.tv_record_time = (TextView) convertView.findViewById(R.id.tv_record_time);
			holder.btn_record_zhenti = (Button) convertView.findViewById(R.id.btn_myrecord_zhenti);
			holder.btn_record_zhuanxiang = (Button) convertView.findViewById(R.id.btn_myrecord_zhuanxiang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_record_date.setText(list.get(position).getDate());
		holder.tv_record_year.setText(list.get(position).getYear());
		holder.tv_record_time.setText(list.get(position).getTime());
		// The labels use full-width parentheses, so a zhenti list of size 4 reads 真题（4）.
		holder.btn_record_zhenti.setText("真题（" + list.get(position).getZhentiExamIdList().size() + "）");
		holder.btn_record_zhuanxiang.setText("专项（" + list.get(position).getFenleiExamIdList().size() + "）");
		
		// Each branch sets a background so that a recycled row never keeps the drawable left over
		// from the other state.
		if(list.get(position).getFenleiExamIdList().size()==0){
			holder.btn_record_zhuanxiang.setBackgroundResource(R.drawable.btn_zhentiexam_juan_null);
		}else {
			holder.btn_record_zhuanxiang.setBackgroundResource(R.drawable.btn_myexam_record_zhuanxiang);
		}
		
		if(list.get(position).getZhentiExamIdList().size()==0){
			holder.btn_record_zhenti.setBackgroundResource(R.drawable.btn_zhentiexam_juan_null);
		}else {
			holder.btn_record_zhenti.setBackgroundResource(R.drawable.btn_myexam_record_zhenti) ;
		}
		// The listener is built on each bind so it captures this position, and it checks the list
		// sizes again at tap time, reading the lists anew.
		View.OnClickListener onClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One listener serves both buttons and tells them apart by view id.
				switch (v.getId()) {
				case R.id.btn_myrecord_zhuanxiang:
					if(list.get(position).getFenleiExamIdList().size()!=0){
						clickListener.fenleiClick(list.get(position).getFenleiExamIdList());
					}
					
					break;
				case R.id.btn_myrecord_zhenti:
					if(list.get(position).getZhentiExamIdList().size()!=0){
						clickListener.zhentiClick(list.get(position).getZhentiExamIdList());
					}
					break;

				default:
					break;
				}
			}
		};
		
		holder.btn_record_zhenti.setOnClickListener(onClickListener);
		holder.btn_record_zhuanxiang.setOnClickListener(onClickListener);
		return convertView;
	}

	private class ViewHolder {
		Button btn_record_zhenti, btn_record_zhuanxiang;
		TextView tv_record_date, tv_record_year, tv_record_time;
	}
}
