/*
 * Lists play-history records, with each VideoPlayRecordEntity shown as a row holding its title, a
 * time-left or finished label, an optional thumbnail and a type icon. A stored duration of zero
 * selects a fixed finished label; any other value is turned into milliseconds and formatted by
 * MinuToSFM. The icon depends on whether the record's source equals "tovideo". Rows are reused
 * through a PlayRecordViewHolder in the view's tag.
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
import com.minovex.app.dmm.info.VideoPlayRecordEntity;
import com.minovex.app.dmm.ui.VideoPlayActivity;
import com.minovex.app.dmm.utils.MinuToSFM;
import com.minovex.app.dmm.utils.UILLoadingImage;

import java.util.List;

public class PlayRecordAdapter extends BaseAdapter {
	private List<VideoPlayRecordEntity> data;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list reference, which getCount and getView read directly.
	 */
	public PlayRecordAdapter(List<VideoPlayRecordEntity> data, Context context) {
		super();
		this.data = data;
		this.context = context;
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
		PlayRecordViewHolder holder;
		if (convertView == null) {
			holder = new PlayRecordViewHolder();
			convertView = inflater.inflate(R.layout.playrecord_item, null);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.playrecord_item_tv_title);
			holder.tv_remind = (TextView) convertView
					.findViewById(R.id.playrecord_item_tv_remind);
			holder.iv_photo = (ImageView) convertView
					.findViewById(R.id.playrecord_item_iv_photo);
			holder.iv_type = (ImageView) convertView
					.findViewById(R.id.playrecord_item_iv_type);
			holder.ll_photo = (LinearLayout) convertView
					.findViewById(R.id.playrecord_item_ll_photo);
			holder.ll_intent = (LinearLayout) convertView
					.findViewById(R.id.playrecord_item_ll_intent);
			convertView.setTag(holder);
		} else {
			holder = (PlayRecordViewHolder) convertView.getTag();
		}

		try {

			VideoPlayRecordEntity entity = data.get(position);
			holder.tv_title.setText(entity.getVideo_title());
			// Only an exact 0 selects the fixed label; every other value, including a negative
			// one, goes to the formatter.
			if (entity.getVideo_duration() == 0L) {
				holder.tv_remind.setText("播放完");
			} else {
				// duration is stored in seconds, the formatter expects milliseconds
				String str = MinuToSFM.getInstance().formatLongToTimeStr(
						entity.getVideo_duration() * 1000L);
				// A fixed prefix is placed before the formatted time; for example, a stored 90
				// reaches the formatter as 90000 ms.
				holder.tv_remind.setText("剩余" + str);
			}
			// An empty image_url hides the whole photo container with GONE, so it takes no space.
			// Both branches set the visibility, so a recycled row never keeps the previous
			// record's state.
			if (!entity.image_url.equals("")) {
				holder.ll_photo.setVisibility(View.VISIBLE);
				UILLoadingImage.displayImage(holder.iv_photo,
						entity.image_url);
			} else {
				holder.ll_photo.setVisibility(View.GONE);
			}
			// Only a source exactly equal to "tovideo" gets the video icon; any other value gets
			// the music icon.
			if (entity.getVideo_from().equals("tovideo")) {
				holder.iv_type.setImageResource(R.drawable.type_video);
			} else {
				holder.iv_type.setImageResource(R.drawable.type_music);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Builds a VideoPlayActivity intent from one record: its source, image, all_id, vu and a
	 * from_type of "other".
	 */
	class MyItemOnclickListener implements View.OnClickListener {
		VideoPlayRecordEntity entity;
		PlayRecordViewHolder holder;

		public MyItemOnclickListener(VideoPlayRecordEntity entity,
				PlayRecordViewHolder holder) {
			super();
			this.entity = entity;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, VideoPlayActivity.class);
			intent.putExtra("tovideo", entity.getVideo_from());
			intent.putExtra("image_url", entity.getImage_url());
			intent.putExtra("id", entity.all_id);
			intent.putExtra("from_type", "other");
			intent.putExtra("vu", entity.getVideo_vu());
			context.startActivity(intent);
		}

	}

	/**
	 * Caches the row's child views for reuse across binds.
	 */
	class PlayRecordViewHolder {
		TextView tv_title;
		TextView tv_remind;
		ImageView iv_photo;
		ImageView iv_type;
		LinearLayout ll_intent;
		LinearLayout ll_photo;
	}

}
