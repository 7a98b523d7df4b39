/*
 * Builds shortcut cells, each an icon and a name from a DeskTopGvInfo, one third of the screen
 * wide and sized in height from the screen dimensions. fromWhere picks one of two styles. "top"
 * gives taller cells with larger icons whose clicks go through DeskTopClick. Any other value gives
 * shorter cells with position-based borders whose clicks go through DeskTopBottomClick. Both click
 * handlers turn the cell's position into an Intent started on the stored context, so what each
 * cell opens depends only on its place in the data list.
 */
package com.minovex.app.dmm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.activity.FenleiResolveActivity;
import com.minovex.app.activity.RawsMainListActivity;
import com.minovex.app.activity.ZhentiExamActivity;
import com.minovex.app.dmm.info.DeskTopGvInfo;
import com.minovex.app.dmm.ui.BoxActivityDetails;
import com.minovex.app.dmm.ui.MediaTypeActivity;
import com.minovex.app.dmm.utils.Mj_Util_Screen;

import java.util.List;

public class DeskTopSortAdapter extends BaseAdapter {
	/**
	 * Used as given with no null check; getCount needs it non-null.
	 */
	private List<DeskTopGvInfo> data;
	private LayoutInflater inflater;
	private Context context;
	private String fromWhere;
	/**
	 * Used only to read the display width and height.
	 */
	private Activity activity;

	public DeskTopSortAdapter(Context context, List<DeskTopGvInfo> data, String fromWhere, Activity activity) {
		this.data = data;
		this.context = context;
		this.fromWhere = fromWhere;
		this.activity = activity;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderDeskTopAdapter holder;
		// A new cell inflates its views once and keeps them in a holder on the tag; a recycled
		// cell reuses that holder.
		if (convertView == null) {
			holder = new ViewHolderDeskTopAdapter();
			convertView = inflater.inflate(R.layout.desk_top_sort_item, null);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.desk_top_item_iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.desk_top_item_tv_name);
			holder.ll_frame = (LinearLayout) convertView.findViewById(R.id.desk_top_item_ll_frame);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolderDeskTopAdapter) convertView.getTag();
		}
		try {

			// A null fromWhere throws here; the catch below prints it and leaves the cell unsized
			// and unbound.
			if (fromWhere.equals("top")) {

				final int mWid = Mj_Util_Screen.getInstence(activity).getDisPlayWidthInt();
				// On a 1080-pixel-wide screen each cell is 360 pixels wide.
				int frameWidth = mWid / 3;

				int screen_height = Mj_Util_Screen.getInstence(activity).getDisPlayHeightInt();
				// For a 1080 by 1920 screen where dip2px returns 330: 1080 * 7 / 16 is 472
				// (multiplied first, then integer division), 1920 - 330 - 472 is 1118, and 1118 *
				// 4 / 14 is 319 pixels.
				int mHeight = (screen_height - Mj_Util_Screen.dip2px(context, 110)
						- (mWid * 7 / 16)) * 4 / 14;
				LinearLayout.LayoutParams paramsFrame = new LinearLayout.LayoutParams(frameWidth, mHeight);
				holder.ll_frame.setLayoutParams(paramsFrame);

				int width = Mj_Util_Screen.dip2px(context, 65);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
				holder.iv_photo.setLayoutParams(params);
				// A new listener on every bind, so a recycled cell opens the target for the
				// position it now shows.
				holder.ll_frame.setOnClickListener(new DeskTopClick(position));
				holder.tv_name.setTextSize(13);

			} else {

				final int mWid = Mj_Util_Screen.getInstence(activity).getDisPlayWidthInt();
				int frameWidth = mWid / 3;

				int screen_height = Mj_Util_Screen.getInstence(activity).getDisPlayHeightInt();
				// Same sum with 130 dp and 3 / 14: with dip2px returning 390 on that screen, 1920
				// - 390 - 472 is 1058, and 1058 * 3 / 14 is 226 pixels.
				int mHeight = (screen_height - Mj_Util_Screen.dip2px(context, 130)
						- (mWid * 7 / 16)) * 3 / 14;
				LinearLayout.LayoutParams paramsFrame = new LinearLayout.LayoutParams(frameWidth, mHeight);
				holder.ll_frame.setLayoutParams(paramsFrame);

				int width = Mj_Util_Screen.dip2px(context, 30);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
				holder.iv_photo.setLayoutParams(params);

				// Positions 0 and 2 share one border, 1 and 4 each have their own, and every other
				// position, 3 and 5 included, gets the last one.
				if (position == 0 || position == 2) {
					holder.ll_frame.setBackgroundResource(R.drawable.layer_list_top_bottom);
				} else if (position == 1) {
					holder.ll_frame.setBackgroundResource(R.drawable.layer_list_center_top);
				} else if (position == 4) {
					holder.ll_frame.setBackgroundResource(R.drawable.layer_list_center);
				} else {
					holder.ll_frame.setBackgroundResource(R.drawable.layer_list_bottom);
				}
				holder.ll_frame.setOnClickListener(new DeskTopBottomClick(position));
				holder.tv_name.setTextSize(13);

			}
			// Bound after either style, so both share the same name and icon binding.
			holder.tv_name.setText(data.get(position).resourceName);
			holder.iv_photo.setImageResource(data.get(position).resourceId);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class DeskTopBottomClick implements View.OnClickListener {

		/**
		 * Built once per listener. Repeat clicks put the same keys again, which overwrites the
		 * earlier values.
		 */
		Intent intent = null;
		int position;

		public DeskTopBottomClick(int position) {
			this.position = position;
			intent = new Intent(context, MediaTypeActivity.class);
		}

		@Override
		public void onClick(View v) {
			// Positions 0 to 5 send a learn_type one above the position, so position 3 sends 4,
			// each with the same tovideo value. Any other position starts the activity with no
			// extras.
			if (position == 0) {
				intent.putExtra("learn_type", 1);
				intent.putExtra("tovideo", "tovideo");
			} else if (position == 1) {
				intent.putExtra("learn_type", 2);
				intent.putExtra("tovideo", "tovideo");
			} else if (position == 2) {
				intent.putExtra("learn_type", 3);
				intent.putExtra("tovideo", "tovideo");
			} else if (position == 3) {
				intent.putExtra("learn_type", 4);
				intent.putExtra("tovideo", "tovideo");
			} else if (position == 4) {
				intent.putExtra("learn_type", 5);
				intent.putExtra("tovideo", "tovideo");
			} else if (position == 5) {
				intent.putExtra("learn_type", 6);
				intent.putExtra("tovideo", "tovideo");
			}
			context.startActivity(intent);
		}

	}

	class DeskTopClick implements View.OnClickListener {
		Intent intent_music;
		/**
		 * Reused across clicks; putExtras adds its entries to the intent each time.
		 */
		Bundle bundle_music;
		int position;

		public DeskTopClick(int position) {
			this.position = position;
			intent_music = new Intent(context, MediaTypeActivity.class);
			bundle_music = new Bundle();
		}

		@Override
		public void onClick(View v) {
			// Positions 0 and 1 both send learn_type 0 and differ only in the tovideo value.
			// Position 2 opens the box screen with BOX_TYPE 0, and 3 to 5 open screens with no
			// extras. Any other position does nothing.
			switch (position) {
			// 影视
			case 0:
				bundle_music.putString("tovideo", "tovideo");
				intent_music.putExtras(bundle_music);
				intent_music.putExtra("learn_type", 0);
				context.startActivity(intent_music);
				break;
			// 听力
			case 1:
				bundle_music.putString("tovideo", "tomusic");
				intent_music.putExtras(bundle_music);
				intent_music.putExtra("learn_type", 0);
				context.startActivity(intent_music);
				break;

			// 宝箱
			case 2:
				Intent intent = new Intent(context, BoxActivityDetails.class);
				intent.putExtra("BOX_TYPE", 0);
				context.startActivity(intent);
				break;
			case 3:

				context.startActivity(getIntentType(context, ZhentiExamActivity.class));
				break;
			case 4:
				context.startActivity(getIntentType(context, FenleiResolveActivity.class));
				break;
			case 5:
				context.startActivity(getIntentType(context, RawsMainListActivity.class));
				break;

			}
		}
	}

	/**
	 * A plain explicit Intent for the given class, with no extras or flags.
	 */
	public Intent getIntentType(Context packageContext, Class<?> cls) {
		return new Intent(packageContext, cls);
	}

	/**
	 * Swaps the background on press and on release. Returning false leaves the event to the view's
	 * own handling, such as clicks.
	 */
	class myOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.navbar_selector);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.navbar_selector_normal);
			}
			return false;
		}
	}

	class ViewHolderDeskTopAdapter {
		ImageView iv_photo;
		TextView tv_name;
		LinearLayout ll_frame;
	}

}
