/*
 * Shows finished downloads in a list, one row per LeDownloadInfo, with a type icon, a title,
 * sizes, a progress ring and a state label. The rows come from the constructor or from setData.
 * Each getView call asks the DownloadCenter whether that entry is complete before it fills the
 * row. The static completedOfType builds such lists by filtering on completion and on the letter
 * before the extension, the same letter getView reads to pick the video or music icon.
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

import com.lecloud.download.control.DownloadCenter;
import com.lecloud.download.info.LeDownloadInfo;
import com.minovex.app.R;
import com.minovex.app.dmm.utils.RamUtils;
import com.minovex.app.widget.AlertDialog;
import com.minovex.app.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class CachingAdapter extends BaseAdapter {
	/**
	 * Held as given, with no copy, so changes to the caller's list appear on the next redraw.
	 */
	private List<LeDownloadInfo> data;
	private LayoutInflater inflater;
	private Context context;
	private DownloadCenter mDownloadCenter;
	AlertDialog dialog;

	public CachingAdapter(Context context, List<LeDownloadInfo> data, DownloadCenter mDownloadCenter) {

		this.context = context;
		// A null list becomes an empty one so getCount returns 0 instead of throwing; setData does
		// no such check.
		this.data = judgeData(data);
		this.mDownloadCenter = mDownloadCenter;
		inflater = LayoutInflater.from(context);

	}

	private List<LeDownloadInfo> judgeData(List<LeDownloadInfo> data) {
		if (data == null) {
			data = new ArrayList<LeDownloadInfo>();
		}
		return data;
	}

	/**
	 * Picks the finished downloads of one type from the full download list. The file name marks
	 * the type by its last letter before the extension: "clipV.mp4" is a video, "songA.mp3" (any
	 * other letter) is audio. A name with no "." or nothing before it has no type marker and is
	 * left out.
	 */
	public static List<LeDownloadInfo> completedOfType(DownloadCenter center,
			List<LeDownloadInfo> infos, boolean video) {
		// A new list on each call; the input list is only read.
		List<LeDownloadInfo> list = new ArrayList<LeDownloadInfo>();
		for (LeDownloadInfo info : infos) {
			// An entry the center does not report as complete is skipped before its name is read.
			if (!center.isDownloadCompleted(info.getVu())) {
				continue;
			}
			String title = info.getFileName();
			// lastIndexOf is -1 with no dot and 0 for a name such as ".mp4", so both are skipped
			// and the substring below never sees an empty base.
			if (title.lastIndexOf(".") < 1) {
				continue;
			}
			// For "lessonV.mp4" the base "lessonV" ends with V, so the entry is kept only when
			// video is true.
			if (title.substring(0, title.lastIndexOf(".")).endsWith("V") == video) {
				list.add(info);
			}
		}
		return list;
	}

	public void setData(List<LeDownloadInfo> data) {
		this.data = data;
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
		// The id is the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates its child views once and caches them in a holder on the tag; a
		// recycled row takes the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.caching_fragment_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.caching_item_tv_title);
			holder.tv_load_size = (TextView) convertView.findViewById(R.id.caching_item_tv_loading);
			holder.tv_total = (TextView) convertView.findViewById(R.id.caching_item_tv_total);
			holder.tv_current_pro = (TextView) convertView.findViewById(R.id.caching_item_tv_current_pro);
			holder.rPro = (RoundProgressBar) convertView.findViewById(R.id.caching_item_rb_pro);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.caching_item_iv_type);
			holder.ll_intent = (LinearLayout) convertView.findViewById(R.id.caching_item_ll_intent);
			holder.tv_state = (TextView) convertView.findViewById(R.id.caching_item_tv_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any exception, such as substring failing on a name without a dot, is printed, and the
		// row is returned only partly filled.
		try {
			final LeDownloadInfo info = data.get(position);
			if (mDownloadCenter.isDownloadCompleted(info.getVu())) {
				final String title = info.getFileName();
				// For "lessonV.mp4", mTitle is "lessonV", the shown title is "lesson", and the
				// last letter V picks the video icon; any other last letter picks the music icon.
				String mTitle = title.substring(0, title.lastIndexOf("."));
				String mcurr_title = mTitle.substring(0, mTitle.length() - 1);
				if (mTitle.substring(mTitle.length() - 1, mTitle.length()).equals("V")) {
					holder.iv_type.setImageResource(R.drawable.type_video);
				} else {
					holder.iv_type.setImageResource(R.drawable.type_music);
				}
				holder.tv_title.setText(mcurr_title);
				// The current size ends in " / " so that, next to tv_total, the row reads as
				// current over total.
				holder.tv_load_size.setText(RamUtils.getInstance().getFormatter(context, info.getProgress()) + " / ");
				holder.tv_total.setText(RamUtils.getInstance().getFormatter(context, info.getFileLength()));
				// 进度
				holder.rPro.setMax(100);
				// Integer percentage for the ring: 30 of 120 gives 25; 0 for a zero length.
				holder.rPro.setProgress(info.getFileLength() > 0 ? (int) (info.getProgress() * 100 / info.getFileLength()) : 0);

				// Float percentage for the text: 1 of 3 gives 33.33, shown as "33%" after the int
				// cast; it stays 0 for a zero length.
				float p = 0f;
				if (info.getFileLength() > 0) {
					p = (float) info.getProgress() / (float) info.getFileLength() * 100f;
				}
				// 下载完成 还是下载
				DownloadStateJump(info, holder);
				// DownloadStateJump has already set the label. An unequal progress shows the label
				// with the percentage. An equal one, 0 of 0 included, hides the label, recolours
				// the ring and clears the current size.
				if (info.getFileLength() != info.getProgress()) {
					holder.tv_state.setVisibility(View.VISIBLE);
					holder.tv_current_pro.setText(String.valueOf((int) p) + "%");

					// Both state branches write the same percentage as the line above.
					if (info.getDownloadState() == 2) {
						holder.tv_current_pro.setText(String.valueOf((int) p) + "%");
					} else if (info.getDownloadState() == 1) {
						holder.tv_current_pro.setText(String.valueOf((int) p) + "%");
					}
				} else {
					holder.tv_current_pro.setText("完成");
					holder.tv_state.setVisibility(View.GONE);
					holder.rPro.setCricleProgressColor(context.getResources().getColor(R.color.color_loading_bg));
					holder.tv_load_size.setText("");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds one row's entry and holder, and acts only when the clicked view has the ring's id.
	 */
	class MyDownloadOnclickListener implements View.OnClickListener {
		LeDownloadInfo info;
		ViewHolder holder;

		public MyDownloadOnclickListener(LeDownloadInfo info, ViewHolder holder) {
			this.info = info;
			this.holder = holder;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.caching_item_rb_pro:

				DownloadState(info, holder);
				break;
			}
		}
	}

	/**
	 * Download states 0, 1 and 2 each get their own label. State 3 instead writes the percentage
	 * text and hides the label, and any other value gets the last label.
	 */
	private void DownloadStateJump(LeDownloadInfo info, ViewHolder holder) {
		if (info.getDownloadState() == 0) {
			holder.tv_state.setText("等待中");
		} else if (info.getDownloadState() == 1) {
			holder.tv_state.setText("暂停");
		} else if (info.getDownloadState() == 2) {
			holder.tv_state.setText("继续");
		} else if (info.getDownloadState() == 3) {
			holder.tv_current_pro.setText("完成");
			holder.tv_state.setVisibility(View.GONE);
		} else {
			holder.tv_state.setText("失败");
		}
	}

	/**
	 * State 1 stops the download and state 2 resumes it through the DownloadCenter, and each also
	 * sets a label; any other state does nothing.
	 */
	private void DownloadState(LeDownloadInfo info, ViewHolder holder) {
		if (info.getDownloadState() == 1) {
			holder.tv_state.setText("暂停");
			mDownloadCenter.stopDownload(info);
		} else if (info.getDownloadState() == 2) {
			mDownloadCenter.resumeDownload(info);
			holder.tv_state.setText("继续");
		}
	}

	class ViewHolder {
		TextView tv_title, tv_load_size, tv_total, tv_current_pro, tv_state;
		RoundProgressBar rPro;
		ImageView iv_type;
		LinearLayout ll_intent;
	}
}
