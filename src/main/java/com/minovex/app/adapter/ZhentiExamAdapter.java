/*
 * Shows one row per exam year with a year image and three roll buttons. Each button's background
 * depends on whether the cache holds an object under the year followed by a two-digit roll code. A
 * tap reports the year, the roll number and that roll's count to the hosting context through
 * ExamItemCallBack. Year images are assigned by position once, in init.
 */
package com.minovex.app.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.entity.ZhentiEachYear;
import com.minovex.util.cache.CacheUtil;

import java.util.List;

/**
 * 试题ListView的适配器
 * 
 *
 */
public class ZhentiExamAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	// 图片背景集合
	private SparseIntArray array = null;

	// 试题显示内容
	private List<ZhentiEachYear> list;
	
	// 缓存
	private CacheUtil cacheUtil;
	
	private ExamItemCallBack callBack;

	/**
	 * Receives the year parsed as an int, the roll as "1", "2" or "3", and the count for that
	 * roll.
	 */
	public interface ExamItemCallBack { 
		void getItem(int year, String roll, int count);
	}

	public ZhentiExamAdapter(Context context, List<ZhentiEachYear> listItems) {
		cacheUtil = CacheUtil.get(context);
		// The context itself must implement ExamItemCallBack; if it does not, the cast throws
		// ClassCastException and the adapter is never built.
		this.callBack = (ExamItemCallBack) context; 
		this.mInflater = LayoutInflater.from(context);
		this.list = listItems;
		init();
	}

	// 背景图片元素
	private int[] icons = { R.drawable.years01, R.drawable.years02,R.drawable.years03, R.drawable.years04, R.drawable.years05,R.drawable.years06, R.drawable.years07 };

	/**
	 * The first seven positions each get their own image; position 7 and every later one reuse
	 * icons[6].
	 */
	private void init() {

		array = new SparseIntArray();

		for (int i = 0; i < list.size(); i++) {
			if (i < icons.length)
				array.put(i, icons[i]);
			else
				array.put(i, icons[6]);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return this.list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();

			// 根据listitem_zhentiexam.xml对ListView的每一行进行定义
			convertView = mInflater.inflate(R.layout.listitem_zhentiexam, null);

			holder.tv_zhenti_date = (TextView) convertView.findViewById(R.id.tv_zhenti_date);
			holder.iv_year = (ImageView) convertView.findViewById(R.id.iv_year);
			holder.btn_zhenti_juan1 = (Button) convertView.findViewById(R.id.btn_zhenti_juan1);
			holder.btn_zhenti_juan2 = (Button) convertView.findViewById(R.id.btn_zhenti_juan2);
			holder.btn_zhenti_juan3 = (Button) convertView.findViewById(R.id.btn_zhenti_juan3);

			// 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An exception while binding is printed, and the remaining steps for this row are skipped.
		try {
			holder.tv_zhenti_date.setText(list.get(position).getYear());
			holder.iv_year.setBackgroundResource(array.get(position));
			
			// The cache key is the year string plus "01", "02" or "03", so "2015" gives "201501";
			// a non-null entry selects the normal background, otherwise the null-state one is
			// used.
			if(cacheUtil.getAsObject(list.get(position).getYear() + "01") != null)
				holder.btn_zhenti_juan1.setBackgroundResource(R.drawable.btn_zhentiexam_juan);
			else
				holder.btn_zhenti_juan1.setBackgroundResource(R.drawable.btn_zhentiexam_juan_null);
			if(cacheUtil.getAsObject(list.get(position).getYear() + "02") != null)
				holder.btn_zhenti_juan2.setBackgroundResource(R.drawable.btn_zhentiexam_juan);
			else
				holder.btn_zhenti_juan2.setBackgroundResource(R.drawable.btn_zhentiexam_juan_null);
			if(cacheUtil.getAsObject(list.get(position).getYear() + "03") != null)
				holder.btn_zhenti_juan3.setBackgroundResource(R.drawable.btn_zhentiexam_juan);
			else
				holder.btn_zhenti_juan3.setBackgroundResource(R.drawable.btn_zhentiexam_juan_null);
			
			
			// Listeners are replaced on every bind, so a recycled row reports the position it now
			// shows.
			holder.btn_zhenti_juan1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Integer.parseInt runs at click time, outside the try around binding, so a
					// non-numeric year throws there.
					callBack.getItem(Integer.parseInt(list.get(position).getYear()), "1", list.get(position).getJuan1Count());		
				}
			});
			
			holder.btn_zhenti_juan2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callBack.getItem(Integer.parseInt(list.get(position).getYear()), "2", list.get(position).getJuan2Count());
				}
			});
			
			holder.btn_zhenti_juan3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callBack.getItem(Integer.parseInt(list.get(position).getYear()), "3", list.get(position).getJuan3Count());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_zhenti_date;
		ImageView iv_year;		
		Button btn_zhenti_juan1,btn_zhenti_juan2,btn_zhenti_juan3;
	}
}
