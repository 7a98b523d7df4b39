/*
 * Shows the user's collected media, read through Dmm_DbUtils and limited to entries whose
 * video_from is not "tovideo". A row can be deleted by swiping or opened by tapping. initViews
 * inflates the layout, installs the swipe menu and listeners, then loads the data. The listeners
 * read data only when a row is clicked, so setting them up first is harmless. The data list is
 * passed to the adapter and read by both listeners, which use list positions as indexes into it.
 */
package com.minovex.app.dmm.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.minovex.app.R;
import com.minovex.app.dmm.adapter.VideoCollectAdapter;
import com.minovex.app.dmm.delete.SwipeMenu;
import com.minovex.app.dmm.delete.SwipeMenuCreator;
import com.minovex.app.dmm.delete.SwipeMenuItem;
import com.minovex.app.dmm.delete.SwipeMenuListView;
import com.minovex.app.dmm.info.MediaCollectEntity;
import com.minovex.app.dmm.ui.VideoPlayActivity;
import com.minovex.app.dmm.utils.Dmm_DbUtils;
import com.minovex.app.dmm.utils.Mj_Util_Screen;

import java.util.ArrayList;
import java.util.List;

public class AudioCollectFragment extends Fragment {
	private View rootView;
	private SwipeMenuListView listView;
	/**
	 * Filtered collection rows, in list order; null until addData runs.
	 */
	private List<MediaCollectEntity> data;
	private VideoCollectAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initViews(inflater);
		return rootView;
	}

	private void initViews(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.media_collect_fragment, null);
		listView = (SwipeMenuListView) rootView
				.findViewById(R.id.media_collect_listview);// 获得视图
		addMenu();// 设置滑動刪除
		addData();// 数据
	}

	/**
	 * 添加菜单
	 */
	private void addMenu() {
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
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item the creator adds, the delete button.
				switch (index) {
				case 0:
					try {
						// Deletes the database row by its id first, then removes the list row and
						// refreshes; if the database call throws, the row stays on screen.
						Dmm_DbUtils.getInstance().deleteMediaCollectById(
								getActivity(), data.get(position).id);
						data.remove(position);
						adapter.notifyDataSetChanged();
						// 取消收藏数据库的操作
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
					Intent intent = new Intent(getActivity(),
							VideoPlayActivity.class);
					// Passes the player the tapped entry's all_id, source, image url, comment item
					// id and vu, with from_type fixed to "other".
					intent.putExtra("id", data.get(position).all_id);
					intent.putExtra("tovideo", data.get(position).video_from);
					intent.putExtra("image_url", data.get(position).image_url);
					intent.putExtra("from_type", "other");
					intent.putExtra("comment_item_id",
							data.get(position).comment_item_id);
					intent.putExtra("vu", data.get(position).getVideo_vu());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 添加数据
	 */
	private void addData() {
		// Starts empty, so a failed database read still leaves a non-null list for the listeners.
		data = new ArrayList<MediaCollectEntity>();
		try {
			List<MediaCollectEntity> media_data = Dmm_DbUtils.getInstance().getMediaCollect(getActivity());
			// A null result is treated as having no collections.
			if (media_data == null) {
				media_data = new ArrayList<MediaCollectEntity>();
			}
			for(int i=0;i<media_data.size();i++){
				MediaCollectEntity entity =media_data.get(i);
				// Entries whose video_from is "tovideo" are left out. A null video_from throws
				// here, the catch below takes it, and no adapter is set.
				if(!entity.video_from.equals("tovideo")){
					data.add(entity);
				}
			}
			
			addAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加adapter
	 */
	private void addAdapter() throws Exception {
		// Created only after filtering finishes, so the adapter is given the complete filtered
		// list.
		adapter = new VideoCollectAdapter(getActivity(), data);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
	}

}
