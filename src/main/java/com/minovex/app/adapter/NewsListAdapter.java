/*
 * Shows one row per news item, with its picture and title, from a list shared with the caller. The
 * caller appends items when loading more and calls notifyDataSetChanged. Pictures are loaded
 * asynchronously by ImageLoader with the DisplayImageOptions passed in, which set placeholders and
 * caching for every row.
 */
package com.minovex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.entity.WeiNews;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 微新闻列表的适配器: 新闻图片和标题
 */
public class NewsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	// 新闻列表,与调用者是同一个列表(加载更多时调用者追加后刷新)
	private List<WeiNews> list;
	private DisplayImageOptions options;

	public NewsListAdapter(Context context, List<WeiNews> list, DisplayImageOptions options) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.options = options;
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
			convertView = mInflater.inflate(R.layout.listitem_news_list, null);
			holder.iv_news_icon = (ImageView) convertView.findViewById(R.id.iv_news_icon);
			holder.tv_news_title = (TextView) convertView.findViewById(R.id.tv_news_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WeiNews news = list.get(position);
		holder.tv_news_title.setText(news.getTitle());
		// Requires ImageLoader to be initialized, which BaseApplication does in onCreate. For a
		// recycled ImageView, displayImage replaces that view's pending load with the new URL, so
		// a row does not end up with an earlier row's picture.
		ImageLoader.getInstance().displayImage(news.getImg(), holder.iv_news_icon, options);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_news_icon; // 新闻图片
		TextView tv_news_title; // 新闻标题
	}
}
