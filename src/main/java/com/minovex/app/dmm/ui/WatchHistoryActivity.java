/*
 * Lists locally stored play records in a swipe-menu list, with a back button in the header.
 * onCreate sets up the views, then getData loads the records through Dmm_DbUtils and binds them
 * with PlayRecordAdapter. getData then calls addDelete to attach the swipe menu and the row
 * listeners. The data list is shared by the adapter and both listeners. Deleting a row removes it
 * from the database and from that list before refreshing the adapter. Tapping a row opens
 * VideoPlayActivity with that record's fields.
 */
package com.minovex.app.dmm.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.dmm.adapter.PlayRecordAdapter;
import com.minovex.app.dmm.delete.SwipeMenu;
import com.minovex.app.dmm.delete.SwipeMenuCreator;
import com.minovex.app.dmm.delete.SwipeMenuItem;
import com.minovex.app.dmm.delete.SwipeMenuListView;
import com.minovex.app.dmm.info.VideoPlayRecordEntity;
import com.minovex.app.dmm.utils.Dmm_DbUtils;
import com.minovex.app.dmm.utils.Mj_Util_Screen;

import java.util.List;

public class WatchHistoryActivity extends Activity implements View.OnClickListener {
	
	private SwipeMenuListView listView;
	private List<VideoPlayRecordEntity> data;
	private PlayRecordAdapter adapter;
	private ImageView iv_back;
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playrecord_fragment);
		initViews();
		getData();
	}
	private void initViews(){
		listView = (SwipeMenuListView) findViewById(R.id.playrecord_listview);
		tv_title = (TextView) findViewById(R.id.back_top_tv_title);
		tv_title.setText(R.string.str_play_record_wsk);
		iv_back = (ImageView) findViewById(R.id.back_top_iv_back);
		iv_back.setOnClickListener(this);
	}
	/**
	 * addDelete runs only after the adapter is set. Any exception here, including one from the
	 * database read, skips it, leaving the list without a swipe menu or item clicks.
	 */
	private void getData(){
		try {
			data = Dmm_DbUtils.getInstance().getPlayRecord(this);
			adapter = new PlayRecordAdapter(data, this);
			listView.setAdapter(adapter);	
			listView.setDividerHeight(0);
			addDelete();	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_top_iv_back:
			finish();
			break;

		default:
			break;
		}
	}
	private void addDelete(){
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu){
				SwipeMenuItem openItem = new SwipeMenuItem(WatchHistoryActivity.this);
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
						0xC9, 0xCE)));
				openItem.setWidth(Mj_Util_Screen.dip2px(WatchHistoryActivity.this, 90));
				openItem.setTitle("删除");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					try {
						// The database row is removed first, then the list entry at the same
						// position. If the database delete throws, remove is never reached and the
						// list stays unchanged.
						Dmm_DbUtils.getInstance().deleteById(WatchHistoryActivity.this, data.get(position));
						data.remove(position);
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
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					// tovideo carries the record's getVideo_from value, the same key
					// VideoListActivity reads as its source; from_type is always "other" from this
					// screen.
					Intent intent = new Intent(WatchHistoryActivity.this, VideoPlayActivity.class);
					intent.putExtra("tovideo",data.get(position).getVideo_from());
					intent.putExtra("image_url",
							data.get(position).getImage_url());
					intent.putExtra("id", data.get(position).all_id);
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
	
}
