/*
 * Displays collected media entries, one MediaCollectEntity per row, reusing the same
 * videolist_item_child layout as the search and list adapters. Only the image, title, content and
 * last-update text are bound here. The count text, line and click area are looked up into the
 * holder but never set, so they keep what the layout defines, and no click listener is attached.
 * Rows are recycled through a MediaViewholder stored in the view's tag.
 */
package com.minovex.app.dmm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.dmm.info.MediaCollectEntity;
import com.minovex.app.dmm.utils.UILLoadingImage;

import java.util.List;

public class VideoCollectAdapter extends BaseAdapter {

	private List<MediaCollectEntity> data;
	private LayoutInflater inflater;
	private Context context;

	public VideoCollectAdapter(Context context, List<MediaCollectEntity> data) {
		super();
		this.context = context;
		this.data = data;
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
	public View getView(int position, View convertView, final ViewGroup parent) {

		MediaViewholder holder;
		if (convertView == null) {
			holder = new MediaViewholder();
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
			holder = (MediaViewholder) convertView.getTag();
		}
		try {

			MediaCollectEntity entity = data.get(position);
			// image_url is passed as it stands, with no AppConfig.SERVER prefix as the other
			// adapters add, so the field has to hold a complete address.
			UILLoadingImage.displayImage(holder.iv_video_image,
					entity.image_url);
			// Prints the image address to standard output each time a row is bound.
			System.out.println("#######"+entity.image_url);
			holder.tv_name.setText(entity.video_title);
			holder.tv_level.setText(entity.content);
			// A fixed prefix is placed before the last-update text, the same prefix the search and
			// list adapters use.
			holder.tv_updata_time.setText("最后更新 :" + entity.last_updata_time);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Holder for the shared row layout; some of its fields are filled but not bound in this
	 * adapter.
	 */
	class MediaViewholder {
		TextView tv_name;
		TextView tv_updata_time;
		TextView tv_video_num;
		TextView tv_level;
		ImageView iv_video_image;
		LinearLayout ll_intent;
		LinearLayout ll_line;
	}

}
