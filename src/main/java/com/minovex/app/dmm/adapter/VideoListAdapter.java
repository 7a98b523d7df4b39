/*
 * Feeds an expandable list in which each MediaListParentEntity is a group that expands into its
 * MediaListChildEntity items. Group rows show the name, a child count and an arrow that depends on
 * the expanded state. Child rows reuse the videolist_item_child layout with a position-numbered
 * count. Tapping a child opens VideoPlayActivity with from_type "list" and picks the cover image
 * field by whether fromWhere is "tovideo". Group and child views are each recycled through their
 * own holder class kept in the view's tag.
 */
package com.minovex.app.dmm.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.info.MediaListChildEntity;
import com.minovex.app.dmm.info.MediaListParentEntity;
import com.minovex.app.dmm.ui.VideoPlayActivity;
import com.minovex.app.dmm.utils.UILLoadingImage;

import java.util.List;

public class VideoListAdapter extends BaseExpandableListAdapter {
	public static final String tag = "VideoListAdapter";
	private List<MediaListParentEntity> data;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Used twice: forwarded as the "tovideo" extra, and tested to choose between the video and
	 * audio image fields.
	 */
	private String fromWhere;

	public VideoListAdapter(Context context, List<MediaListParentEntity> data,
			String fromWhere) {
		super();
		this.context = context;
		this.data = data;
		this.fromWhere = fromWhere;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getChildEntity().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the index within its group, so children in different groups share ids;
		// hasStableIds reports false to match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewholder holder;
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
			convertView.setTag(holder);
		} else {
			holder = (ChildViewholder) convertView.getTag();
		}
		// A bind failure, for example a group whose child list is shorter than childPosition, is
		// printed and the reused view is returned as it stands.
		try {
			final MediaListChildEntity childEntity = data.get(groupPosition).childEntity
					.get(childPosition);
			UILLoadingImage.displayImage(holder.iv_video_image,
					AppConfig.SERVER + "/" + childEntity.img_url);
			holder.tv_name.setText(childEntity.mname);
			holder.tv_level.setText(childEntity.desc);
			holder.tv_updata_time.setText("最后更新 :"
					+ childEntity.last_update_time);
			// Shows the step count and the child's 1-based position; a step_count of 20 at
			// childPosition 2 gives "( 20-3 )".
			holder.tv_video_num
					.setText("( " + String.valueOf(childEntity.step_count)
							+ "-" + (childPosition + 1) + " )");
			holder.ll_intent
					.setOnClickListener(new MyChildOnclickListener(childEntity,
							childPosition));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Keeps the child entity bound at bind time; onClick does not read childPosition.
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
			switch (v.getId()) {
			case R.id.videolist_item_child_ll_intent:

				Intent intent = new Intent(context, VideoPlayActivity.class);
				intent.putExtra("id", childEntity.groupid);
				intent.putExtra("tovideo", fromWhere);
				// The title extra here comes from cname, whereas search rows send mname.
				intent.putExtra("title", childEntity.cname);
				// "list" separates taps from this grouped view from the "other" sent by the search
				// and play-record adapters.
				intent.putExtra("from_type", "list");
				intent.putExtra("vu", childEntity.getVu());
				intent.putExtra("comment_item_id", childEntity.id);
				Log.d("mj", "childEntity.getVu()=" + childEntity.getVu());
				// Any value other than exactly "tovideo" selects audio_img_url. This runs outside
				// any try, so a null fromWhere would throw a NullPointerException on tap.
				if (fromWhere.equals("tovideo")) {
					intent.putExtra("image_url", AppConfig.SERVER + "/"
							+ childEntity.img_url);
				} else {
					intent.putExtra("image_url", AppConfig.SERVER + "/"
							+ childEntity.audio_img_url);
				}
				context.startActivity(intent);
				break;

			default:
				break;
			}
		}

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is null reports zero children instead of throwing.
		return data.get(groupPosition).childEntity != null ? data
				.get(groupPosition).childEntity.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.videolist_parent_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.videolist_item_tv_name);
			holder.num = (TextView) convertView
					.findViewById(R.id.videolist_item_tv_videonum);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.videolist_item_iv_arrows);

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		try {
			// Both branches set the arrow, so a recycled group row always matches its current
			// expanded state.
			if (isExpanded) {
				holder.iv.setImageResource(R.drawable.videolist_down_arrow);
			} else {
				holder.iv.setImageResource(R.drawable.icon_more);
			}
			holder.name.setText(data.get(groupPosition).cname);
			// The child count goes in parentheses, so a group with 5 children shows "(5)".
			holder.num.setText("("
					+ String.valueOf(data.get(groupPosition).getChildEntity()
							.size()) + ")");
		} catch (Exception e) {
			e.printStackTrace();

		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they do not stay with a group when the groups change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true marks every child row as selectable for the expandable list.
		return true;
	}

	/**
	 * Caches a child row's views; unlike the other adapters' holders, it has no line view.
	 */
	class ChildViewholder {
		TextView tv_name;
		TextView tv_updata_time;
		TextView tv_video_num;
		TextView tv_level;
		ImageView iv_video_image;
		LinearLayout ll_intent;
	}

	/**
	 * Caches a group row's name, count and arrow views.
	 */
	class GroupViewHolder {
		TextView name;
		TextView num;
		ImageView iv;
	}
}
