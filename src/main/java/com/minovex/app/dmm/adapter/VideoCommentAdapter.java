/*
 * Renders a video's comments, with each VideoCommentEntity shown as a row holding the commenter
 * name, comment time, decoded comment text and an avatar loaded through UILLoadingImage. Rows are
 * reused through a CommentViewHolder held in the view's tag, and any exception while binding is
 * printed and the row returned.
 */
package com.minovex.app.dmm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.dmm.info.VideoCommentEntity;
import com.minovex.app.dmm.utils.UILLoadingImage;

import java.net.URLDecoder;
import java.util.List;

public class VideoCommentAdapter extends BaseAdapter {
	
	private List<VideoCommentEntity> data;
	private LayoutInflater inflater;
	private Context context;
	
	
	public VideoCommentAdapter(Context context, List<VideoCommentEntity> data) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = inflater.inflate(R.layout.video_comment_item, null);
			holder.tv_com_name = (TextView) convertView
					.findViewById(R.id.video_comment_tv_name);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.video_comment_tv_date);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.video_comment_tv_content);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_head_image);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		
		try {
			VideoCommentEntity entity = data.get(position);
			holder.tv_com_name.setText(entity.uname);
			// The time is shown as stored, without any formatting.
			holder.tv_date.setText(entity.comment_time);
			// Comment text arrives URL-encoded: "+" becomes a space and %XX escapes become bytes
			// in the platform charset, so "hi+there%21" becomes "hi there!". A malformed escape
			// throws IllegalArgumentException, which the catch below absorbs, and the content text
			// is then left as it was.
			holder.tv_content.setText(URLDecoder.decode(entity.comment_content));
			UILLoadingImage.displayImage(holder.iv_photo, entity.user_photo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	class CommentViewHolder {
		TextView tv_date;
		TextView tv_com_name;
		TextView tv_content;
		ImageView iv_photo;
	}

}
