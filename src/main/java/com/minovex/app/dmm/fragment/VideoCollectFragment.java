/*
 * Shows the locally stored collection entries whose video_from equals "tovideo" in a swipe-menu
 * list. onCreateView inflates the layout, attaches a one-item swipe menu and the click listeners,
 * then loads rows from Dmm_DbUtils into data and builds the adapter. Tapping the swipe item
 * deletes that row from the database by its id and then from data. Tapping a row opens
 * VideoPlayActivity with that entry's fields as extras. Both listeners index data directly by the
 * list position they receive.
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

public class VideoCollectFragment extends Fragment {

	/**
	 * Built in initViews and returned from onCreateView.
	 */
	private View rootView;
	private SwipeMenuListView listView;
	private VideoCollectAdapter adapter;
	/**
	 * Filtered rows behind the list; the listeners read and remove entries by position before
	 * notifying the adapter.
	 */
	private List<MediaCollectEntity> data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initViews(inflater);
		return rootView;
	}

	private void initViews(LayoutInflater inflater) {
		// Inflated with a null parent, so it is not attached here; onCreateView returns it for the
		// fragment to attach.
		rootView = inflater.inflate(R.layout.media_collect_fragment, null);
		listView = (SwipeMenuListView) rootView
				.findViewById(R.id.media_collect_listview);
		// Listeners are set before addData creates data, which is safe because they read data only
		// when a click arrives.
		addMenu();
		addData();
	}

	/**
	 * 为listView添加了移动菜单和点击事件
	 */
	private void addMenu() {
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Only one item is added, so it is the item the click listener sees as index 0.
			@Override
			public void create(SwipeMenu menu) {
				// Delete
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
						206)));
				// set item width
				openItem.setWidth(Mj_Util_Screen.dip2px(getActivity(), 90.0F));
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
		// set creator
		listView.setMenuCreator(creator);
		// listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					try {
						// Deletes from the database first, then from data, then notifies the
						// adapter; if the database call throws, the later steps are skipped and
						// the row stays visible.
						Dmm_DbUtils.getInstance().deleteMediaCollectById(
								getActivity(), data.get(position).id);
						data.remove(position);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					break;
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any exception while reading the entry or starting the activity is caught and
				// printed, leaving the screen unchanged.
				try {
					Intent intent = new Intent(getActivity(),
							VideoPlayActivity.class);
					// all_id is sent under the key "id", not the database id field.
					intent.putExtra("id", data.get(position).all_id);
					intent.putExtra("tovideo", data.get(position).video_from);
					intent.putExtra("image_url", data.get(position).image_url);
					// Fixed to "other" for every entry.
					intent.putExtra("from_type", "other");// 表示来自其他
					intent.putExtra("vu", data.get(position).getVideo_vu());//视频vu
					intent.putExtra("comment_item_id",data.get(position).comment_item_id);//弹幕id
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 为listView添加数据
	 */
	private void addData() {
		// Replaced with a fresh list before the query, so data is non-null even if the database
		// call throws.
		data = new ArrayList<MediaCollectEntity>();
		try {
			List<MediaCollectEntity> media_data = Dmm_DbUtils.getInstance()
					.getMediaCollect(getActivity());
			// A null result is treated as empty, giving an empty list on screen.
			if (media_data == null) {
				media_data = new ArrayList<MediaCollectEntity>();
			}
			for (int i = 0; i < media_data.size(); i++) {
				MediaCollectEntity entity = media_data.get(i);
				if (entity.video_from.equals("tovideo")) {
					data.add(entity);
				}
			}
			// The adapter is set only after filtering finishes; an exception earlier leaves the
			// list without an adapter.
			addAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加adapter
	 */
	private void addAdapter() throws Exception {
		adapter = new VideoCollectAdapter(getActivity(), data);
		listView.setAdapter(adapter);
		// A divider height of 0 leaves no gap between rows.
		listView.setDividerHeight(0);
	}

}
