/*
 * Lists the download tasks held by the shared DownloadCenter and lets the user cancel one by
 * swiping its row. onCreate first runs initView, which binds views, obtains the DownloadCenter and
 * registers an observer. It then runs getData, which loads the task list into a
 * DownloadListAdapter and installs the swipe menu. Every task callback on the observer calls
 * notifyData, which re-reads the whole list from the center and pushes it to the adapter. The
 * observer is unregistered in onDestroy, so its registration lasts only as long as the activity.
 */
package com.minovex.app.dmm.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lecloud.common.base.util.Logger;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.download.exception.HttpException;
import com.lecloud.download.info.LeDownloadInfo;
import com.lecloud.download.observer.LeDownloadObserver;
import com.minovex.app.R;
import com.minovex.app.dmm.adapter.DownloadListAdapter;
import com.minovex.app.dmm.delete.SwipeMenu;
import com.minovex.app.dmm.delete.SwipeMenuCreator;
import com.minovex.app.dmm.delete.SwipeMenuItem;
import com.minovex.app.dmm.delete.SwipeMenuListView;
import com.minovex.app.dmm.utils.Mj_Util_Screen;
import com.minovex.app.dmm.utils.RamUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadListActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "CachingFragment";

	private SwipeMenuListView listView;
	private DownloadListAdapter adapter;
	private DownloadCenter mDownloadCenter;
	/**
	 * Rows shown by the adapter. notifyData replaces this list as a whole, so swipe positions
	 * index whichever list was loaded last.
	 */
	private List<LeDownloadInfo> mDownloadInfos;
    private Context context;
    private ImageView iv_back;
    private TextView tv_title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caching_fragment);
		// initView must run first, because getData reads mDownloadCenter and listView and initView
		// assigns both.
		initView();
		getData();
	}

	private void getData(){
		try {
			context = this;
			mDownloadInfos = mDownloadCenter.getDownloadInfoList();
			// A null list from the center becomes an empty list, so the adapter and later position
			// lookups still have a list to work on.
			if(mDownloadInfos == null){
				mDownloadInfos = new ArrayList<LeDownloadInfo>();
			}
			adapter = new DownloadListAdapter(context, mDownloadInfos, mDownloadCenter);
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
			// The swipe menu is set up only after the adapter is attached. An exception anywhere
			// in this block is printed and leaves the screen without an adapter or menu.
			addDelete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void addDelete(){
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(DownloadListActivity.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
						0xC9, 0xCE)));
				// The width is given in dp and converted to pixels for the current screen, so the
				// delete button keeps the same physical size on any density.
				deleteItem.setWidth(Mj_Util_Screen.dip2px(DownloadListActivity.this, 90.0F));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		// listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The creator adds a single item to each menu, so index 0 is the delete action.
				switch (index) {
				case 0:
					try {
						// Cancels the task in the download center first, then drops the same row
						// from the local list so it disappears without waiting for a reload.
						mDownloadCenter.cancelDownload(
								mDownloadInfos.get(position), true);
						mDownloadInfos.remove(position);
						adapter.setData(mDownloadInfos);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});

	}
	private void initView() {
		listView = (SwipeMenuListView) findViewById(R.id.caching_fragment_listView);

		iv_back = (ImageView) findViewById(R.id.back_top_iv_back);
		tv_title = (TextView) findViewById(R.id.back_top_tv_title);
		tv_title.setText(R.string.str_my_cache_wsk);

		iv_back.setOnClickListener(this);

		setMemory();

		// The center is fetched before its message display is switched off and the observer is
		// registered. onDestroy removes that same observer instance.
		mDownloadCenter = DownloadCenter.getInstances(this);

		// 不显示下载模块的提示信息
		mDownloadCenter.allowShowMsg(false);
		// 注册监听，在onDestroy时注销此监听。
		mDownloadCenter.registerDownloadObserver(observer);
	}

	/**
	 * Each task callback logs the file name and refreshes through notifyData. The two message
	 * callbacks show their text as a short Toast, using the context that getData assigns.
	 */
	private LeDownloadObserver observer = new LeDownloadObserver() {

		/**
		 * 下载进度回调
		 */
		public void onDownloadProgress(LeDownloadInfo leDownloadInfo) {
			Log.e(TAG, "onDownloadProgress" + leDownloadInfo.getFileName()
					+ ",progress:" + leDownloadInfo.getProgress());
			notifyData();// 必须调用这个方法，才可以在适配器监听里刷新
		}

		/**
		 * 下载开始回调
		 */
		public void onDownloadStart(LeDownloadInfo leDownloadInfo) {
			Log.e(TAG, "onDownloadStart" + leDownloadInfo.getFileName());
			notifyData();// 必须调用这个方法，才可以在适配器监听里刷新
		}

		/**
		 * 下载失败回调
		 */
		public void onDownloadFailed(LeDownloadInfo leDownloadInfo,
				HttpException error) {
			// 下载失败，处理错误信息
			Logger.e(TAG, "onDownloadFailed" + leDownloadInfo.getFileName() + "," + error);
			Logger.e(TAG, "error:" + error.getMessage() + "," + error.getCause());
			notifyData();
		}

		/**
		 * 下载停止回调
		 */
		public void onDownloadStop(LeDownloadInfo leDownloadInfo) {
			Log.e(TAG, "onDownloadStop" + leDownloadInfo.getFileName());
			notifyData();// 必须调用这个方法，才可以在适配器监听里刷新
		}

		/**
		 * 下载成功回调
		 */
		public void onDownloadSuccess(LeDownloadInfo leDownloadInfo) {
			Log.e(TAG, "onDownloadSuccess" + leDownloadInfo.getFileName());
			notifyData();// 必须调用这个方法，才可以在适配器监听里刷新
		}

		/**
		 * 取消下载回调
		 */
		public void onDownloadCancel(LeDownloadInfo leDownloadInfo) {
			Log.e(TAG, "onDownloadFailed" + leDownloadInfo.getFileName());
			notifyData();// 必须调用这个方法，才可以在适配器监听里刷新
		}

		/**
		 * 下载模块提示信息
		 */
		@Override
		public void onDownloadMsg(String msg) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

		/**
		 * 请求下载地址失败
		 */
		@Override
		public void onRequestDownloadUrlFailed(String uu, String vu, String msg) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

	};
	private void setMemory() {
		// Queries available and total memory through RamUtils. This activity does not keep the
		// returned values.
		RamUtils.getInstance().getAvailableMemory(this);
		RamUtils.getInstance().getTotalMemory(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mDownloadCenter stays null if the activity is destroyed before initView assigns it, and
		// this check skips unregistering in that case.
		if (mDownloadCenter != null) {
			mDownloadCenter.unregisterDownloadObserver(observer);
		}
	}
	private void notifyData() {
		// Re-fetches the full list rather than patching single rows, so a change to any task shows
		// up after any callback.
		mDownloadInfos = mDownloadCenter.getDownloadInfoList();
		adapter.setData(mDownloadInfos);
		adapter.notifyDataSetChanged();
	}
	/**
	 * 删除所有视频
	 */
	public void deleteAllMemory(){
		try {
			if (mDownloadCenter != null) {
				// Cancels every task in the current list, then refreshes once at the end. The loop
				// re-reads the list size on each pass.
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

	@Override
	public void onClick(View v) {
		// Only the back arrow is handled here; it closes this screen.
		switch (v.getId()) {
		case R.id.back_top_iv_back:
			finish();
			break;

		default:
			break;
		}
		
	}

}
