/*
 * Shows the finished downloads that CachingAdapter.completedOfType selects with a false flag, and
 * keeps that list current as the download center reports events. onCreateView runs initView first,
 * which inflates the layout, fetches the DownloadCenter and registers the observer. It then runs
 * getData, which builds the filtered list, the adapter and the swipe and tap listeners. Every
 * observer callback that carries a download goes through notifyData, which refetches the full list
 * and filters it again. Two lists are kept: mDownloadInfos holds every download and is what
 * deleteAllMemory cancels, while videoList holds the rows on screen.
 */
package com.minovex.app.dmm.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lecloud.common.base.util.Logger;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.download.exception.HttpException;
import com.lecloud.download.info.LeDownloadInfo;
import com.lecloud.download.observer.LeDownloadObserver;
import com.minovex.app.R;
import com.minovex.app.dmm.adapter.CachingAdapter;
import com.minovex.app.dmm.delete.SwipeMenu;
import com.minovex.app.dmm.delete.SwipeMenuCreator;
import com.minovex.app.dmm.delete.SwipeMenuItem;
import com.minovex.app.dmm.delete.SwipeMenuListView;
import com.minovex.app.dmm.ui.CachingMusicActivity;
import com.minovex.app.dmm.ui.CachingPlayActivity;
import com.minovex.app.dmm.utils.Mj_Util_Screen;
import com.minovex.app.dmm.utils.RamUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioCachingFragment extends Fragment {
	private View rootView;
	private SwipeMenuListView listView;
	private LinearLayout ll_top;
	private DownloadCenter mDownloadCenter;
	private static final String TAG = "VideoCachingFragment";
	private CachingAdapter adapter;
	/**
	 * Full list returned by DownloadCenter, replaced on each filterCompleted call; deleteAllMemory
	 * cancels its entries, not only the rows shown.
	 */
	private List<LeDownloadInfo> mDownloadInfos;
	private static final String tag = "VideoCachingFragment";
	/**
	 * Assigned in getData, which runs after initView has registered the observer, so the
	 * observer's toasts see null until then.
	 */
	private Context context;
	/**
	 * Rows on screen, in adapter order; both click listeners index it by list position.
	 */
	private List<LeDownloadInfo> videoList;

	/**
	 * Registered in initView and unregistered in onDestroy. Each download event rebuilds the whole
	 * filtered list through notifyData rather than updating one row, so every progress tick
	 * filters again.
	 */
	private LeDownloadObserver observer = new LeDownloadObserver() {
		@Override
		public void onDownloadSuccess(LeDownloadInfo info) {
			Log.e(tag,
					"onDownloadSuccess" + info.getFileName());
			notifyData();

		}

		@Override
		public void onDownloadStop(LeDownloadInfo info) {
			Log.e(tag,
					"onDownloadStop" + info.getFileName());
			notifyData();
		}

		@Override
		public void onDownloadStart(LeDownloadInfo info) {
			Log.e(tag,
					"onDownloadStart" + info.getFileName());
			notifyData();
		}

		@Override
		public void onDownloadProgress(LeDownloadInfo info) {
			Log.e(tag,
					"onDownloadProgress" + info.getFileName() + ",progress:" + info.getProgress());
			notifyData();
		}

		@Override
		public void onDownloadFailed(LeDownloadInfo info, HttpException error) {

			Logger.e(TAG,
					"onDownloadFailed" + info.getFileName() + "," + error);
			Logger.e(TAG, "error:" + error.getMessage() + "," + error.getCause());
			notifyData();
		}

		@Override
		public void onDownloadCancel(LeDownloadInfo info) {
			Log.e(tag,
					"onDownloadFailed" + info.getFileName());
			notifyData();
		}

		// Callbacks that carry no download info only show a toast and leave the list as it is.
		@Override
		public void onDownloadMsg(String msg) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onRequestDownloadUrlFailed(String uu, String vu, String msg) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * initView must run before getData, because getData uses listView and mDownloadCenter, which
	 * initView assigns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initView(inflater);
		getData();
		return rootView;
	}
	
	private void getData(){
		// Any exception here is printed and swallowed, which leaves the list without an adapter or
		// listeners.
		try {
			context=getActivity();
			filterCompleted();
			adapter = new CachingAdapter(context, videoList,mDownloadCenter);
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
			addDelete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds videoList from the full download list, keeping its finished audio downloads only.
	 */
	private void filterCompleted() {
		mDownloadInfos = mDownloadCenter.getDownloadInfoList();
		// A null list from the download center is treated as empty, so the filter and
		// deleteAllMemory can still loop over it.
		if (mDownloadInfos == null) {
			mDownloadInfos = new ArrayList<LeDownloadInfo>();
		}
		videoList = CachingAdapter.completedOfType(mDownloadCenter, mDownloadInfos, false);
	}

	private void addDelete() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(Mj_Util_Screen.dip2px(getActivity(), 90));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

			}
		};
		listView.setMenuCreator(creator);
		listView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The creator adds a single item, so index 0 is that delete button.
						switch (index) {
						case 0:
							try {
								// Looks the download up again by its vu and cancels it with true,
								// then drops the row locally so it disappears without waiting for
								// a reload.
								mDownloadCenter.cancelDownload(
										mDownloadCenter.findDownloadInfo(videoList.get(position).getVu()),
										true);
								videoList.remove(position);
								adapter.setData(videoList);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
						}
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = null;
					// the list shows videoList, so positions index into it
					String title=videoList.get(position).getFileName();
					// Strips the extension, so "clip7V.mp4" becomes "clip7V". A name with no dot
					// makes substring throw, and the catch below absorbs it, so nothing opens.
					String mTitle=title.substring(0, title.lastIndexOf("."));
					// A last character of "V" opens the video player ("clip7V" does); any other
					// character opens the music player ("clip7A" does).
					if(mTitle.substring(mTitle.length()-1, mTitle.length()).equals("V")){
						intent = new Intent(context,
										CachingPlayActivity.class);		
					}else{
						intent = new Intent(context,
								CachingMusicActivity.class);
					}
					// Both activities receive the same caching_uu and caching_vu extras.
					intent.putExtra("caching_uu", videoList
							.get(position).getUu());
					intent.putExtra("caching_vu", videoList
							.get(position).getVu());
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void initView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.caching_fragment, null);
		listView = (SwipeMenuListView) rootView
				.findViewById(R.id.caching_fragment_listView);
		ll_top=(LinearLayout) rootView.findViewById(R.id.back_top_rootview);
		ll_top.setVisibility(View.GONE);
		setMemory();
		// 注册下载观察者
		mDownloadCenter = DownloadCenter
				.getInstances(getActivity());
		mDownloadCenter.allowShowMsg(false);
		mDownloadCenter.registerDownloadObserver(observer);

	}

	private void setMemory() {
		RamUtils.getInstance().getAvailableMemory(getActivity());
		RamUtils.getInstance().getTotalMemory(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This is null only if initView never ran. Unregistering stops download events from
		// reaching this fragment after it is destroyed.
		if (mDownloadCenter != null) {
			mDownloadCenter.unregisterDownloadObserver(observer); // 及时注销下载观察者接口
		}
	}

	/**
	 * Reloads the full download list, which deleteAllMemory walks through, and shows its finished
	 * downloads.
	 */
	private void notifyData() {
		// Must run before setData, because it replaces videoList with a newly filtered list.
		filterCompleted();
		adapter.setData(videoList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除全部缓存
	 */
	public void deleteAllMemory() {
		try {
			if (mDownloadCenter != null) {
				// Walks the full list, so it cancels every download the center returned, including
				// unfinished ones and ones not shown here. It does nothing before onCreateView,
				// while mDownloadCenter is still null.
				for (int i = 0; i < mDownloadInfos.size(); i++) {
					LeDownloadInfo info = mDownloadInfos.get(i);
					mDownloadCenter.cancelDownload(info, true);
				}
				notifyData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
