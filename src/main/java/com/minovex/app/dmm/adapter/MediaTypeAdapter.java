/*
 * Shows media categories as one text row per MediaTypeEntity, labelled with its cname. Tapping a
 * row opens VideoListActivity for that category, passing its id together with the fromWhere and
 * mType values fixed at construction, so every row of one adapter sends the same two values. Row
 * views are reused through a MediaTypeViewHolder kept in the view's tag, and binding errors are
 * printed and swallowed.
 */
package com.minovex.app.dmm.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.dmm.info.MediaTypeEntity;
import com.minovex.app.dmm.ui.VideoListActivity;

import java.util.List;

public class MediaTypeAdapter extends BaseAdapter {
	private List<MediaTypeEntity> data;
	private LayoutInflater inflater;
	private Context context;
	private String fromWhere;
	/**
	 * The adapter never branches on this value; it only forwards it as the "mType" extra.
	 */
	private int mType;

	public MediaTypeAdapter(Context context, List<MediaTypeEntity> data,
			String fromWhere, int mType) {
		super();
		this.context = context;
		this.data = data;
		this.fromWhere = fromWhere;
		this.mType = mType;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaTypeViewHolder holder;
		if (convertView == null) {
			holder = new MediaTypeViewHolder();
			convertView = inflater.inflate(R.layout.media_type_activity_item,
					null);
			holder.tv_type_name = (TextView) convertView
					.findViewById(R.id.media_type_item_tv_name);
			holder.ll_click = (LinearLayout) convertView
					.findViewById(R.id.media_type_item_ll_main_click);
			convertView.setTag(holder);
		} else {
			holder = (MediaTypeViewHolder) convertView.getTag();
		}

		try {
			// The entity is final so the anonymous listener can capture it, and a fresh listener
			// on each bind keeps a recycled row pointing at the category it currently shows.
			final MediaTypeEntity typ = data.get(position);
			holder.tv_type_name.setText(typ.cname);
			holder.ll_click.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, VideoListActivity.class);
					intent.putExtra("tovideo", fromWhere);
					intent.putExtra("id", typ.id);
					intent.putExtra("mType", mType);
					// Debug log of the category id under the tag "mj" on every tap.
					Log.d("mj", "id="+typ.id);
					context.startActivity(intent);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class MediaTypeViewHolder {
		TextView tv_type_name;
		LinearLayout ll_click;
	}

}
