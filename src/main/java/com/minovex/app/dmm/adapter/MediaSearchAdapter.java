/*
 * Backs a flat list of search results in which each MediaListChildEntity becomes one row of the
 * videolist_item_child layout, showing its image, name, description, last update time and step
 * count. Rows are recycled through a ChildViewholder stored as the view's tag, so the findViewById
 * lookups run only when a fresh row is inflated. Tapping a row's ll_intent area opens
 * VideoPlayActivity with the entity's identifiers and the fromWhere value given to the
 * constructor. RefreshData swaps the backing list and asks the list view to redraw.
 */
package com.minovex.app.dmm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.info.MediaListChildEntity;
import com.minovex.app.dmm.ui.VideoPlayActivity;
import com.minovex.app.dmm.utils.UILLoadingImage;

import java.util.List;

public class MediaSearchAdapter extends BaseAdapter {

	private List<MediaListChildEntity> data;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Not read while binding rows; only forwarded unchanged as the "tovideo" extra when a row is
	 * tapped.
	 */
	private String fromWhere;;
	public MediaSearchAdapter(Context context, List<MediaListChildEntity> data,
			String fromWhere) {
		super();
		this.context = context;
		this.data = data;
		this.fromWhere = fromWhere;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference instead of copying it, so getCount and getView read that
	 * list from now on.
	 */
	public void RefreshData(List<MediaListChildEntity> data) {
		this.data = data;
		notifyDataSetChanged();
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
		// The id is just the position, so it does not follow an entity when the list is refreshed
		// or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChildViewholder holder;
		// A null convertView means no row is available for reuse, so the layout is inflated and
		// its child views are cached once in a new holder.
		if (convertView == null) {
			holder = new ChildViewholder();
			convertView = inflater.inflate(R.layout.videolist_item_child, null);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.videolist_item_child_tv_name);
			holder.tv_level = (TextView) convertView
					.findViewById(R.id.videolist_item_child_tv_level);
			holder.tv_updata_time = (TextView) convertView
					.findViewById(R.id.videolist_item_child_tv_last_updata_time);
			holder.tv_video_num = (TextView) convertView
					.findViewById(R.id.videolist_item_child_tv_video_num);
			holder.iv_video_image = (ImageView) convertView
					.findViewById(R.id.videolist_item_child_iv_image);
			holder.ll_intent = (LinearLayout) convertView
					.findViewById(R.id.videolist_item_child_ll_intent);
			holder.ll_line = (LinearLayout) convertView
					.findViewById(R.id.videolist_item_child_ll_line);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewholder) convertView.getTag();
		}
		// Binding runs inside a try, so an exception for one row only prints its stack trace and
		// the row is still returned.
		try {
			// Both colours are set on every bind rather than only on inflate, so a recycled row
			// always ends up with the same background and line colour.
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.color_text_focus));
			holder.ll_line.setBackgroundColor(context.getResources().getColor(
					R.color.color_videolist_child_line));
			final MediaListChildEntity childEntity = data.get(position);
			// The image address joins AppConfig.SERVER, a slash and the relative img_url; for
			// example, img_url "a/b.jpg" gives SERVER + "/a/b.jpg".
			UILLoadingImage.displayImage(holder.iv_video_image,
					AppConfig.SERVER + "/" + childEntity.img_url);
			holder.tv_name.setText(childEntity.mname);
			holder.tv_level.setText(childEntity.desc);
			holder.tv_updata_time.setText("最后更新 :"
					+ childEntity.last_update_time);
			// Wraps the step count in parentheses, so 12 is shown as "(12)".
			holder.tv_video_num.setText("("
					+ String.valueOf(childEntity.step_count) + ")");
			// A new listener is attached on each bind so that a recycled row opens the entity it
			// now shows, not the one it was first built for.
			holder.ll_intent
					.setOnClickListener(new MyChildOnclickListener(childEntity,
							position));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Captures the entity and its position at bind time; onClick reads only the entity.
	 */
	class MyChildOnclickListener implements View.OnClickListener {
		MediaListChildEntity childEntity;
		int childPosition;

		public MyChildOnclickListener(MediaListChildEntity childEntity,
				int childPosition) {
			super();
			this.childEntity = childEntity;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			// The listener is attached only to ll_intent, so this case handles the tap and any
			// other id does nothing.
			switch (v.getId()) {
			case R.id.videolist_item_child_ll_intent:
				Intent intent = new Intent(context, VideoPlayActivity.class);
				intent.putExtra("vu", childEntity.vu);
				intent.putExtra("id", childEntity.groupid);
				intent.putExtra("tovideo", fromWhere);
				intent.putExtra("title", childEntity.mname);
				intent.putExtra("comment_item_id", childEntity.id);
				// "other" is the from_type sent from search rows; VideoListAdapter sends "list" to
				// the same activity.
				intent.putExtra("from_type", "other");
				intent.putExtra("image_url", AppConfig.SERVER + "/"
						+ childEntity.img_url);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Caches a row's child views so that reused rows skip the lookups.
	 */
	class ChildViewholder {
		TextView tv_name;
		TextView tv_updata_time;
		TextView tv_video_num;
		TextView tv_level;
		ImageView iv_video_image;
		LinearLayout ll_intent;
		LinearLayout ll_line;
	}

}
