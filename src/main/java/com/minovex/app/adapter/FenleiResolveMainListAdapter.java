/*
 * Lists exercise catalog entries, each as its title plus name, with one to three stars for the
 * emphasis level. Rows are recycled through a ViewHolder kept in the tag. The list is shared with
 * the caller, which appends pages and calls notifyDataSetChanged.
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
import com.minovex.app.entity.FenleiResolveCatalogAll;

import java.util.List;

/**
 * 分类解析目录列表的适配器: 标题加名称,以及重点程度的星数
 */
public class FenleiResolveMainListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	// 目录,与调用者是同一个列表(加载更多时调用者追加后刷新)
	private List<FenleiResolveCatalogAll> list;

	/**
	 * 下标0、1、2对应一、二、三颗星
	 */
	private int[] icon_stars = { R.drawable.ico_1star, R.drawable.ico_2strars, R.drawable.ico_3stars };

	public FenleiResolveMainListAdapter(Context context, List<FenleiResolveCatalogAll> list) {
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
			// Inflated with a null parent, so the root's XML layout params are ignored.
			convertView = mInflater.inflate(R.layout.listitem_raws_mainlist, null);
			holder.tv_raws_title = (TextView) convertView.findViewById(R.id.tv_raws_title);
			holder.iv_stars = (ImageView) convertView.findViewById(R.id.iv_stars);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FenleiResolveCatalogAll entity = list.get(position);
		// A null title becomes "" so the text does not start with "null".
		String title = entity.getExercise_catalog_titles() == null ? "" : entity.getExercise_catalog_titles();
		// The joined text goes through Html.fromHtml, so tags in the title or name render as
		// markup and entities are decoded.
		holder.tv_raws_title.setText(Html.fromHtml(title + " " + entity.getExercise_catalog_name()));
		// 重点程度"1"到"3",超出范围的取最近的值,不是数字时不显示星
		try {
			// Emphasis "1" to "3" maps to index 0 to 2. "5" gives min(2, 4) = 2 (three stars) and
			// "0" gives max(0, -1) = 0 (one star). A null or non-numeric string makes parseInt
			// throw NumberFormatException.
			int starLevel = Math.max(0, Math.min(2, Integer.parseInt(entity.getExercise_catalog_emphasis()) - 1));
			holder.iv_stars.setBackgroundResource(icon_stars[starLevel]);
		} catch (NumberFormatException e) {
			// Cleared explicitly, because otherwise a recycled row would keep the previous row's
			// stars.
			holder.iv_stars.setBackgroundDrawable(null);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_raws_title; // 标题及名称
		ImageView iv_stars; // 星数
	}
}
