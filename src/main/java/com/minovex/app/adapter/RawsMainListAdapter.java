/*
 * Binds law catalog entries to list rows. Each row shows the entry's title and name joined by a
 * space and rendered through Html.fromHtml. When the constructor's flag is set, the row also gets
 * a one- to three-star image chosen from the entry's emphasis value.
 */
package com.minovex.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.entity.ExamLawCatalogAll;

import java.util.List;

/**
 * 法规使用的ListView的适配器
 *
 */
public class RawsMainListAdapter extends BaseAdapter{
	
	//用于将layout初始化为ListView
	private LayoutInflater mInflater = null;
	// 法规显示内容
	private List<ExamLawCatalogAll> list;
	
	/**
	 * Fixed at construction; when false, getView never touches the star image.
	 */
	private boolean isShowStar = false;
	
	/**
	 * Indexed by star level 0 to 2.
	 */
	private int[] icon_stars =  {R.drawable.ico_1star,R.drawable.ico_2strars,R.drawable.ico_3stars};

	/**
	 * 
	 * @param context
	 * @param listItems
	 * @param isShowStar 是否显示三星
	 */
	public RawsMainListAdapter(Context context,
			List<ExamLawCatalogAll> listItems,boolean isShowStar) {
		mInflater = LayoutInflater.from(context);
		this.list = listItems;
		this.isShowStar=isShowStar;
	}

	/**
	 * 列表的行数
	 * 
	 */
	@Override
	public int getCount() {
		return this.list.size();
	}

	/**
	 * 返回单条List内容
	 */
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
			// 根据listitem_raws_mainlist.xml对ListView的每一行进行定义
			convertView = mInflater.inflate(R.layout.listitem_raws_mainlist,
					null);
			holder.tv_raws_title = (TextView) convertView
					.findViewById(R.id.tv_raws_title);
			holder.iv_stars = (ImageView) convertView
					.findViewById(R.id.iv_stars);
			// 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception in binding, such as a non-numeric emphasis value, is printed, and the row
		// is returned with whatever was bound before it.
		try {
			
			// A null title becomes an empty string, so the text then starts with the space before
			// the name.
			String title = "";
			if (list.get(position).getLaw_catalog_title()!=null) {
				title = list.get(position).getLaw_catalog_title();
			}
			title = title + " " + list.get(position).getLaw_catalog_name();

			holder.tv_raws_title.setText(Html.fromHtml(title));
			if (isShowStar) {
				
				// is_emphasis is parsed as an integer, lowered by one and clamped to 0..2: "3"
				// gives 2, "5" gives 4 and then 2, "0" gives -1 and then 0.
				int starLevel=Integer.valueOf(list.get(position).getIs_emphasis())-1;
				if (starLevel > 2) {
					starLevel = 2;
				}else if(starLevel < 0){
					starLevel = 0;
				}
				
				if (starLevel >= 0) {
					holder.iv_stars.setBackgroundResource(icon_stars[starLevel]);
				}else {
					holder.iv_stars.setBackgroundDrawable(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	private class ViewHolder {
		TextView tv_raws_title; // 法规标题及内容
		ImageView iv_stars;     // 法规的星数
	}
}
