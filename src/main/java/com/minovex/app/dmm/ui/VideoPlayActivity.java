/*
 * Plays one item of a media group, as video or as audio according to the mode passed in the
 * intent, through a VODPlayCenter placed in a layout container, and shows the group's numbered
 * episode tabs, up to four recommendations and a paged comment list on the same screen. onCreate
 * reads the intent, builds the player and then the header and comment list. Each JSON response
 * from a JsonRequestUtils callback fills shared lists (step_data, recommend_data, comment_data)
 * and the current-item fields uu, vu, id, groupid and comment_item_id. Playback, collecting,
 * sharing, downloading and comment posting all read those fields, so choosing a tab or a
 * recommendation rewrites them and calls refreshData, which replaces the player. For audio, a
 * one-second scheduled task posts to the handler, which moves the seek bar on the main thread, and
 * a popup with a text field posts new comments and shows them at the top of the list at once.
 */
package com.minovex.app.dmm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lecloud.common.base.util.LogUtils;
import com.lecloud.common.base.util.Logger;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.download.exception.HttpException;
import com.lecloud.download.info.LeDownloadInfo;
import com.lecloud.download.observer.LeDownloadObserver;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.adapter.VideoCommentAdapter;
import com.minovex.app.dmm.in.JsonRequestCallback;
import com.minovex.app.dmm.info.MediaCollectEntity;
import com.minovex.app.dmm.info.MediaListChildEntity;
import com.minovex.app.dmm.info.MediaListChildEntityResponse;
import com.minovex.app.dmm.info.RecommendResponse;
import com.minovex.app.dmm.info.VideoCommentEntity;
import com.minovex.app.dmm.info.VideoCommentParentEntity;
import com.minovex.app.dmm.info.VideoPlayRecordEntity;
import com.minovex.app.dmm.utils.Dmm_DbUtils;
import com.minovex.app.dmm.utils.JsonRequestUtils;
import com.minovex.app.dmm.utils.JudgeNetWorkType;
import com.minovex.app.dmm.utils.MinuToSFM;
import com.minovex.app.dmm.utils.Mj_Util_Screen;
import com.minovex.app.dmm.utils.MobShared;
import com.minovex.app.dmm.utils.SaveLoginStateUtils;
import com.minovex.app.dmm.utils.UILLoadingImage;
import com.minovex.app.widget.AlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VideoPlayActivity extends BaseActivity implements OnClickListener{
	
	/** 播放所需的 uu */
	private String uu = "";
	/** 视频id*/
	private String vu = "";
	/** isBackgroud 是否是后台播放状态 */
	private boolean isBackgroud = false;
	/* 播放器跟布局 */
	private RelativeLayout mPlayerLayoutView;
	/** 乐视播放器 */
	private VODPlayCenter mPlayerView;
	
	private ListView listView;
	/**上拉下拉组件 */
	 private PullToRefreshListView ptrlv;
	
	 private TextView tv_curr_duration;
	 private TextView tv_total_duration;
	 
	 /**
	  * Static so the inner listener classes can reach it as VideoPlayActivity.context; init sets
	  * it to this activity, and the toasts, requests and database calls in this class pass it.
	  */
	 private static Context context;
	 
	 private ImageView videoplay_iv_back;
	 
	 /** 开始和暂停按钮 */
	 private ImageView iv_st;
	 /** 下载按钮 */
	 private ImageView iv_load;
	 /** 收藏按钮音频*/
	 private ImageView iv_collect_audio;
	 /** 用户收藏*/
	 private ImageView iv_collect;
	 /** 音频周围的 整体*/
	 private LinearLayout ll_music;
	 /** 音频的seekbar*/
	 private SeekBar seekBar;
	 /** 音频图片*/
	 private ImageView iv_music_photo;
	 /** 类型显示*/
	 private TextView tv_title_type;
	 /** 点击视频出现的布局*/
	 private LinearLayout ll_play;
	 /** 点击播放*/
	 private ImageView iv_play;
	 
	 private ImageView iv_download;
	 /** 全品屏按钮*/
	 private ImageView iv_max;
	 
	/**
	 * Playback mode read from the intent extra named tovideo: "tovideo" for video, "tomusic" for
	 * audio. It decides the player size, the request paths, the type suffix, autoplay and the
	 * share link; a missing extra leaves it null, and the first equals call then throws inside
	 * init's try block.
	 */
	private String fromWhere = "";
	
	/**
	 * Cover image url from the intent; shown as the audio picture and stored in play records,
	 * collect rows and the share call. Choosing another episode or recommendation does not change
	 * it.
	 */
	private String imageUrl = "";
	/** 传过来的标题 */
	private String mTitle = "";
	/**
	 * Group id from the intent, appended after mId or mGroupId in the group, recommendation and
	 * comment paths; RefreshAllData replaces it with the chosen recommendation's group id.
	 */
	private String id = "";
	/** 传过来的来自哪个界面 */
	private String fromType = "";
	/** 传过来的 vu */
	private String otherVu;
	/** 数据Id 用于保存 */
	private String groupid = "";
	
	/** 提示对话框*/
	private AlertDialog dialog;
	/** 保存收藏用*/
	private String mName = "";
	/** 最后更新时间, 用来保存收藏*/
	private String last_updata_time = "";
	
	/**
	 * Server id of the current item; sent as record_id when a comment is posted and stored with
	 * play records and collect rows.
	 */
	private String comment_item_id = "";
	
	private View activityRootView;
	
	
	private LinearLayout ll_bottom_navbar;
	
	@InjectView(id = R.id.ll_bottom_nav_bar1)
	private LinearLayout ll_navbar1;
	
	@InjectView(id = R.id.ll_bottom_nav_bar2)
	private LinearLayout ll_navbar2;
	
	@InjectView(id = R.id.ll_bottom_nav_bar3)
	private LinearLayout ll_navbar3;
	
	@InjectView(id = R.id.ll_bottom_nav_bar4)
	private LinearLayout ll_navbar4;
	/** 底部调整布局*/
	private LinearLayout  ll_adjust;

	/**
	 * The order matters: init reads the intent and sets fromWhere and mPlayerView, addPopupwindow
	 * creates pop before addHeader registers the keyboard listener that dismisses it, and
	 * addHeader sets the type suffix through addHeaderData before initCommentData builds its path.
	 * An exception thrown out of one step skips the steps after it and is only printed.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay_activity);
		try {
			initViews();
			init();
			addPopupwindow();
			addHeader();
			initCommentData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/** 点击播放*/
	private void playVideo(){
		mPlayerLayoutView.setVisibility(View.VISIBLE);
		ll_play.setVisibility(View.GONE);
		// A video that is already fully downloaded plays without any network check; otherwise
		// Wi-Fi plays at once and any other connection asks first through judgeNetWork.
		if(cen.isDownloadCompleted(vu)){
			//当前该视频存在
			initPlayer();
		}else {
			if(JudgeNetWorkType.getInstance().isWifi(context)){
				initPlayer();
			}else {
				judgeNetWork();
			}
		}
	}
	
	/**
	 * Asks before playing over a mobile connection; the confirm button starts playback, while the
	 * cancel button only closes the dialog and starts nothing.
	 */
	private void judgeNetWork(){
		dialog = new AlertDialog(this).builder()
		.setTitle("网络类型")
		.setMsg("您现在使用的运营商网络，继续观看可能产生超额流量费")
		.setPositiveButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initPlayer();
			}
		})
		.setNegativeButton("取消", new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setCancelable(false);
	}
	/**
	 * 初始化所有空见 
	 * 
	 */
	public void initViews(){
		activityRootView =  findViewById(R.id.videoplay_rootview);
		
		videoplay_iv_back = (ImageView) findViewById(R.id.videoplay_iv_back);
		mPlayerLayoutView = (RelativeLayout) findViewById(R.id.videoplay_rl_video);
		ll_top = (LinearLayout) findViewById(R.id.videoplay_ll_top);
		ptrlv = (PullToRefreshListView) findViewById(R.id.videoplay_ptrlv);
		listView = ptrlv.getRefreshableView();
		
		tv_curr_duration = (TextView) findViewById(R.id.videoplay_tv_current_duration);
		tv_total_duration = (TextView) findViewById(R.id.videoplay_tv_total_duration);
		
		
		iv_load = (ImageView) findViewById(R.id.videoplay_iv_load_new);
		iv_collect_audio = (ImageView) findViewById(R.id.audioplay_iv_collect);
		ll_music = (LinearLayout) findViewById(R.id.videoplay_ll_music_top);
		seekBar = (SeekBar) findViewById(R.id.seekbar_def);
		iv_music_photo = (ImageView) findViewById(R.id.videoplay_iv_music_photo);
		iv_st = (ImageView) findViewById(R.id.videoplay_iv_st_new);
		tv_title_type = (TextView) findViewById(R.id.videoplay_tv_title_type);
		ll_play = (LinearLayout) findViewById(R.id.videoplay_rl_video_click);
		iv_play = (ImageView) findViewById(R.id.videoplay_iv_play);
		iv_download = (ImageView) findViewById(R.id.videoplay_iv_download);
		iv_collect = (ImageView) findViewById(R.id.videoplay_iv_collect);
		iv_max = (ImageView) findViewById(R.id.videoplay_iv_max);
		
		ll_bottom_navbar = (LinearLayout) findViewById(R.id.ll_navbar_bottom);
		ll_adjust = (LinearLayout) findViewById(R.id.ll_adjust_screen);
		
		iv_play.setOnClickListener(this);
		iv_download.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
		iv_max.setOnClickListener(this);
		// Placeholder times shown until an item starts; at state 2 initPlayer rewrites both labels
		// and moves the slash from the end of the current label to the start of the total label.
		tv_curr_duration.setText("00:00:00 /");
		tv_total_duration.setText("00:00:00");
		
		ll_navbar1.setOnClickListener(this);
		ll_navbar2.setOnClickListener(this);
		ll_navbar3.setOnClickListener(this);
		ll_navbar4.setOnClickListener(this);
		
		// One touch listener instance serves all four bar buttons; it only swaps backgrounds and
		// returns false, so the click listeners set above still fire.
		MyTouch Touch = new MyTouch();
		ll_navbar1.setOnTouchListener(Touch);
		ll_navbar2.setOnTouchListener(Touch);
		ll_navbar3.setOnTouchListener(Touch);
		ll_navbar4.setOnTouchListener(Touch);
	}

	/** 
	 * 添加应该监听软键盘弹出事件 
	 */
	private void addInputListener(){
		 activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
	            @Override 
	            public void onGlobalLayout() { 
	                // Compares the window's root height with the content root height: while the
	                // keyboard is open the content shrinks and the gap grows. For example a
	                // 1920-pixel root and an 1100-pixel content view give 820, so the popup stays;
	                // a gap of 100 pixels or less means the keyboard is closed and the popup is
	                // dismissed. It runs on every layout pass, so pop must already exist.
	                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight(); 
	                if (heightDiff <= 100) { // 软键盘收起时关闭评论框
	                   pop.dismiss();
	                } 
	             } 
	        }); 
	}
	
	private void addHeader(){
		try {
			ll_data = new ArrayList<LinearLayout>();
			tv_data = new ArrayList<TextView>();
			header_view = LayoutInflater.from(context).inflate(R.layout.videoplay_header, null);
			ll_header_root_view = (LinearLayout) header_view.findViewById(R.id.header_root_view);
			tv_header_content = (TextView) header_view.findViewById(R.id.videoplay_header_tv_content);
			
			ll_bottom = (LinearLayout) header_view.findViewById(R.id.videoplay_ll_bottom);
			ll_addview = (LinearLayout) header_view.findViewById(R.id.videoplay_header_addview);
			iv_head_image = (ImageView) header_view.findViewById(R.id.iv_head_image);
			
			iv_left = (ImageView) header_view.findViewById(R.id.videoplay_header_iv_left);
			iv_right = (ImageView) header_view.findViewById(R.id.videoplay_header_iv_right);
			
			hScrollView = (HorizontalScrollView) header_view.findViewById(R.id.videoplay_header_hscrollview);
			tv_header_fromwhere = (TextView) header_view.findViewById(R.id.videoplay_header_tv_fromwhere);
			recommend_iv1 = (ImageView) header_view.findViewById(R.id.recommend_iv01);
			recommend_iv2 = (ImageView) header_view.findViewById(R.id.recommend_iv02);
			recommend_iv3 = (ImageView) header_view.findViewById(R.id.recommend_iv03);
			recommend_iv4 = (ImageView) header_view.findViewById(R.id.recommend_iv04);
			// Thumbnails are sized from the screen width: a width of 1080 pixels gives 216 by 154
			// pixels, from integer division by 5 and by 7. The first image also gets a 10-pixel
			// left margin, and all four get a 10-pixel right margin.
			int display_width = Mj_Util_Screen.getInstence(getParent()).getDisPlayWidthInt();
			int image_width = display_width/5;
			int image_heigth = display_width/7;
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(image_width,image_heigth);
			params.rightMargin = 10;
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(image_width,image_heigth);
			params1.rightMargin = 10;
			params1.leftMargin = 10;
			recommend_iv1.setLayoutParams(params1);
			recommend_iv2.setLayoutParams(params);
			recommend_iv3.setLayoutParams(params);
			recommend_iv4.setLayoutParams(params);
			
			myOnTouchListener ontouch = new myOnTouchListener();
			recommend_iv1.setOnTouchListener(ontouch);
			recommend_iv2.setOnTouchListener(ontouch);
			recommend_iv3.setOnTouchListener(ontouch);
			recommend_iv4.setOnTouchListener(ontouch);
			
			recommend_iv1.setOnClickListener(this);
			recommend_iv2.setOnClickListener(this);
			recommend_iv3.setOnClickListener(this);
			recommend_iv4.setOnClickListener(this);
			
			iv_left.setOnClickListener(new VideoStepOnclickListener());
			iv_right.setOnClickListener(new VideoStepOnclickListener());
			// 根据登录状态显示头像
			if(SaveLoginStateUtils.isLogin){
				iv_head_image.setImageBitmap(getTAApplication().getUserInfo().getUserBitmap());
			}else {
				iv_head_image.setImageResource(R.drawable.icon_people);
			}
			
			// addHeaderData runs here because it sets the type field that initCommentData appends
			// to the comment path afterwards. parseRecommend indexes iv_recommend, so that array
			// has to be filled before the recommendation response is handled.
			addHeaderData("newdata");
		
			recommend_data = new ArrayList<MediaListChildEntity>();
			addRecommendNet("newdata");
			iv_recommend = new ImageView[4];
			iv_recommend[0] = recommend_iv1;
			iv_recommend[1] = recommend_iv2;
			iv_recommend[2] = recommend_iv3;
			iv_recommend[3] = recommend_iv4;
			// The header is added before the list gets an adapter; addCommentAdapter sets the
			// adapter only when the first comment response arrives.
			listView.addHeaderView(header_view);
			ll_bottom.setOnClickListener(this);
			addInputListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void addRecommendNet(final String fromType) {
		try {
			String path;
			// Video and audio use different recommendation endpoints; the query is mId followed by
			// the group id, for example "id=12" after the endpoint for group 12.
			if(fromWhere.equals("tovideo")){
				path = AppConfig.MEDIAGROUP_RECOMMEND_VIDEO+mId+id;
			}else {
				path = AppConfig.MEDIAGROUP_RECOMMEND_AUDIO+mId+id;
			}
			JsonRequestUtils.getInstance().getJsonData(context, path, new JsonRequestCallback() {
				
				@Override
				public void onResponse(String response) {
					parseRecommend(response, fromType);
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseRecommend(String json,String fromType) {
		try {
			Gson g = new Gson();
			RecommendResponse response = g.fromJson(json, RecommendResponse.class);
			if(response.errorCode==0){
				// A refresh hides all four thumbnails and empties the list so that only the new
				// results show; with "newdata" the results are appended to the empty list made in
				// addHeader. A non-zero errorCode leaves the current thumbnails as they are.
				if(fromType.equals("refreshdata")){
					iv_recommend[0].setVisibility(View.GONE);
					iv_recommend[1].setVisibility(View.GONE);
					iv_recommend[2].setVisibility(View.GONE);
					iv_recommend[3].setVisibility(View.GONE);
					recommend_data.clear();
				}
				recommend_data.addAll(response.content);
				disPlayImage();
			}else {
				Log.d(tag, "解析json出现错误 parseRecommend");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows at most the first four recommendations, loading each image from AppConfig.SERVER plus
	 * "/" plus the item's img_url and making that slot visible. After a refresh that returns two
	 * items, slots 0 and 1 are shown and slots 2 and 3 stay hidden.
	 */
	private void disPlayImage() throws Exception{
		if(fromWhere.equals("tovideo")){
			for (int i = 0; i < recommend_data.size(); i++) {
				if(i<4){
					UILLoadingImage.displayImage(iv_recommend[i], AppConfig.SERVER+"/"+recommend_data.get(i).img_url);
					iv_recommend[i].setVisibility(View.VISIBLE);
				}
			}
		}else {
			for (int i = 0; i < recommend_data.size(); i++) {
				if(i<4){
					UILLoadingImage.displayImage(iv_recommend[i], AppConfig.SERVER+"/"+recommend_data.get(i).img_url);
					iv_recommend[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void RefreshAllData(int index){
		try {
			// 打开所点推荐所在的专辑，播放、收藏和评论都换成该推荐项
			id = recommend_data.get(index).getGroupid();
			uu = recommend_data.get(index).getUu();
			vu = otherVu = recommend_data.get(index).getVu();
			comment_item_id = recommend_data.get(index).getId();
			// Comment paging starts over for the new group.
			mCurrent = 0;
			addHeaderData("refreshdata");
			refreshData();
			hScrollView.fullScroll(View.FOCUS_LEFT);
			addRecommendNet("refreshdata");
			// recommend_data is cleared only when the new recommendation response is parsed, so
			// this read still sees the list that held the tapped item.
			tv_header_content.setText(recommend_data.get(index).desc);
			
			//调用接口 刷新评论数据
			refreshComment();
			
			// Restores full opacity on all four thumbnails, undoing any dimming that
			// myOnTouchListener left on the pressed one.
			for (int i = 0; i < 4; i++) {
				iv_recommend[i].setAlpha((float) 1.0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void refreshComment(){
		// Same path form as initCommentData, with the new id and the current type suffix, so it
		// loads the first page of the new group's comments.
		String path = AppConfig.MEDIAGROUP_COMMENT+mGroupId+id+type;
		Log.d(tag, "refreshcomment path="+path);
		JsonRequestUtils.getInstance().getJsonData(context, path, new JsonRequestCallback() {
			
			@Override
			public void onResponse(String response) {
				parseRefCommentJson(response);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
	
	private void parseRefCommentJson(String json) {
		try {
			Gson g = new Gson();
			VideoCommentParentEntity response = g.fromJson(json, VideoCommentParentEntity.class);
			if(response.errorCode==0){
				// Unlike parseCommentJson, this replaces the list instead of appending, then calls
				// notifyDataSetChanged on the adapter made by addCommentAdapter.
				comment_data.clear();
				comment_data.addAll(response.content);
				adapter.notifyDataSetChanged();
			}else {
				Log.d(tag, "请求json 出错");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	class VideoStepOnclickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The arrow buttons move the horizontal tab row one focus step left or right.
			switch (v.getId()) {
			case R.id.videoplay_header_iv_left:
				hScrollView.arrowScroll(View.FOCUS_LEFT);
				break;
			case R.id.videoplay_header_iv_right:
				hScrollView.arrowScroll(View.FOCUS_RIGHT);
				break;
			default:
				break;
			}
		}
	}
	
	private LinearLayout addTextView(List<MediaListChildEntity> step){
		LinearLayout ll = new LinearLayout(context);
		for (int i = 0; i < step.size(); i++) {
			LinearLayout ll_addTv = new LinearLayout(context);
			TextView tv = new TextView(context);
			// Tabs are numbered from 1, so step index 0 shows "1".
			tv.setText(i+1+"");
			tv.setTextSize(15);
			tv.setTextColor(getResources().getColor(R.color.black));
			// Each tab is 45 by 30 dp with weight 1 and a 10 dp right margin, converted to pixels
			// by Mj_Util_Screen.dip2px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Mj_Util_Screen.dip2px(context, 45),Mj_Util_Screen.dip2px(context, 30));
			params.weight = 1;
			params.rightMargin = Mj_Util_Screen.dip2px(context, 10);
			ll_addTv.setGravity(Gravity.CENTER);
			ll_addTv.setLayoutParams(params);
			ll_addTv.addView(tv);
		
			// 设置上方position需要显示的位置颜色 
			if(otherVu!=null){
				// With otherVu set, the tab whose vu matches it is highlighted and its index saved
				// in text_Location; if no vu matches, no tab is highlighted. With otherVu null the
				// first tab is highlighted.
				if(step.get(i).getVu().equals(otherVu)){
					ll_addTv.setBackgroundResource(R.drawable.horizontal_add_textview);
					tv.setTextColor(getResources().getColor(R.color.horizontal_add_textview_focus));
					text_Location = i;
				}else {
					ll_addTv.setBackgroundColor(getResources().getColor(R.color.horizontal_add_textview_normal));
					tv.setTextColor(getResources().getColor(R.color.horizontal_add_text_color));
				}
			}else {
				if(i==0){
					ll_addTv.setBackgroundResource(R.drawable.horizontal_add_textview);
					tv.setTextColor(getResources().getColor(R.color.horizontal_add_textview_focus));
				}else {
					ll_addTv.setBackgroundColor(getResources().getColor(R.color.horizontal_add_textview_normal));
					tv.setTextColor(getResources().getColor(R.color.horizontal_add_text_color));
				}
			}
			// ll_data and tv_data are appended in the same order as step, so the index given to
			// ItemOnclickListener addresses the same entry in all three lists; refreshDesc clears
			// them together to keep that true.
			ll_addTv.setOnClickListener(new ItemOnclickListener(i));
			ll_data.add(ll_addTv);
			tv_data.add(tv);
			ll.addView(ll_addTv);
		}
		return ll;
	}
	
	class ItemOnclickListener implements OnClickListener{
		int index;
		public ItemOnclickListener(int index) {
			this.index = index;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Walks every tab: the tapped one gets the focus colours and all others the normal
			// ones, so one tab stays highlighted.
			for (int i = 0; i < ll_data.size(); i++) {
				if(index==i){
					tv_data.get(index).setTextColor(getResources().getColor(R.color.horizontal_add_textview_focus));
					ll_data.get(index).setBackgroundResource(R.drawable.horizontal_add_textview);
					
					// Copies the chosen item into the shared current-item fields before
					// refreshData and judgeCollect read uu and vu. The share link uses executeurl
					// and orignl_image_url, the latter taken from img_url for video and from
					// audio_img_url for audio.
					uu = step_data.get(index).getUu();
					vu = step_data.get(index).getVu();
					mName = step_data.get(index).getMname();
					mTitle = step_data.get(index).getDesc();
					last_updata_time = step_data.get(index).getLast_update_time();
					if(fromWhere.equals("tovideo")){
						orignl_image_url = step_data.get(index).img_url;
					}else {
						orignl_image_url = step_data.get(index).audio_img_url;
					}
					executeurl = step_data.get(index).getUrl();
					groupid = step_data.get(index).getGroupid();
					comment_item_id = step_data.get(index).getId();
					// The old player is destroyed and a new one built; video then waits for the
					// play button, while audio starts at once.
					refreshData();
					judgeCollect();
				}else {
					tv_data.get(i).setTextColor(getResources().getColor(R.color.horizontal_add_text_color));
					ll_data.get(i).setBackgroundColor(getResources().getColor(R.color.horizontal_add_textview_normal));
				}
			}
			
		}
		
	}
	/** 给顶部数据赋值*/
	private void addHeaderData(String type){
		try {
			// The parameter type ("newdata" or "refreshdata") shadows the field: this.type gets
			// the query suffix "&type=1" for video or "&type=0" for audio, and the parameter goes
			// on to getStepData to choose between append and replace.
			if(fromWhere.equals("tovideo")){
				this.type = "&type=1";
				tv_header_fromwhere.setText("视频介绍");
				String path = AppConfig.MEDIAGROUP_VIDEO+mId+id;
				System.out.println("path="+path);
				
				getStepData(path,type);
			}else {
				this.type = "&type=0";
				String path = AppConfig.MEDIAGROUP_AUDIO+mId+id;
				System.out.println("########path="+path);
				getStepData(path, type);
				tv_header_fromwhere.setText("音频介绍");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 获取下方listview数据
	private void initCommentData(){
		try {
			// For example video group 12 requests AppConfig.MEDIAGROUP_COMMENT followed by
			// "groupid=12&type=1". The list is created here, but the adapter only after the first
			// response, so later appends and notifyDataSetChanged calls depend on that response
			// having arrived.
			String path = AppConfig.MEDIAGROUP_COMMENT+mGroupId+id+type;
			Log.d(tag, "initCommentData path="+path);
			comment_data = new ArrayList<VideoCommentEntity>();
			JsonRequestUtils.getInstance().getJsonData(context, path, new JsonRequestCallback() {
				
				@Override
				public void onResponse(String response) {
					parseCommentJson(response);
					addCommentAdapter();
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the next page with offset mCurrent and length 20. For example, mCurrent 2 gives
	 * "...&offset=2&length=20" followed by type. parseCommentJson appends the results, and the
	 * list is then refreshed here, on the main thread.
	 */
	private void getCommentData(){
		try {
			String path = AppConfig.MEDIAGROUP_COMMENT+mGroupId+id+offset+mCurrent+length+type;
			Log.d(tag, "getCommentData path="+path);
			JsonRequestUtils.getInstance().getJsonData(context, path, new JsonRequestCallback() {
				
				@Override
				public void onResponse(String response) {
					parseCommentJson(response);
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void parseCommentJson(String json){
		try {
			Gson g = new Gson();
			VideoCommentParentEntity response = g.fromJson(json, VideoCommentParentEntity.class);
			// Appends, so each page loaded by getCommentData adds to the earlier ones; a non-zero
			// errorCode leaves the list unchanged.
			if(response.errorCode==0){
				comment_data.addAll(response.content);
				Log.d(tag, "parseCommentJson comment_data="+comment_data.toString());
			}else {
				Log.d(tag, "请求json 出错");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private VideoCommentAdapter adapter;
	private void addCommentAdapter(){
		// Set on the pull-to-refresh view, which hands it to the inner list; dividers are then
		// removed.
		adapter = new VideoCommentAdapter(context, comment_data);
		ptrlv.setAdapter(adapter);
		listView.setDividerHeight(0);
	}

	public void refreshData(){
		// The old player must be destroyed and its view removed before addVideoView adds a fresh
		// VODPlayCenter to the same container; initPlayer later binds its callback and the
		// download center to that new instance.
		mPlayerView.destroyVideo();
		mPlayerLayoutView.removeAllViews();
		addVideoView();
		// Video shows the click overlay and hides the player until the user taps play; audio plays
		// at once, and any other mode leaves the new player idle.
		if(fromWhere.equals("tovideo")){
			ll_play.setVisibility(View.VISIBLE);
			mPlayerLayoutView.setVisibility(View.GONE);
		}else if(fromWhere.equals("tomusic")){
			initPlayer();
		}
	}
	/** 音频进度的定时任务，整个界面只有一个 */
	private ScheduledExecutorService scheduled;
	private void initPlayer(){
		// 绑定状态回调事件
		mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {

			// 播放状态
			// -1表示播放出错
			// 2表示开始播放
			// 3暂停
			// 6停止
			// 7由暂停转到播放
			@Override
			public void onStateChange(int state, Object... extra) {
				// State 5 replays the same uu and vu with the last argument false, unlike the true
				// used for the first start below.
				if (state == 3) {
					Log.d(tag, "暂停");
				} else if (state == 2) {
					// When playback starts (state 2), a play record is saved. For audio, the
					// one-second progress task is started at the first start (later episodes and
					// replays keep it; onDestroy stops it) and the seek bar is set up.
					savePlay();
					if(!fromWhere.equals("tovideo")){
						if(fromWhere.equals("tomusic")){
							if (scheduled == null) {
								scheduled = Executors.newSingleThreadScheduledExecutor();
								scheduled.scheduleAtFixedRate(new FrameTask(), 1, 1, TimeUnit.SECONDS);
							}
							// The seek bar's max is the player's total duration, and the handler
							// and onStopTrackingTouch use the same units for progress and seeking.
							seekBar.setMax((int) mPlayerView.getTotalDuration());
							
							tv_curr_duration.setText("00:00:00 ");
							tv_total_duration.setText(" /"+MinuToSFM.getInstance().formatLongToTimeStr(mPlayerView.getTotalDuration()*1000));
							
							iv_st.setImageResource(R.drawable.pause);
							isPause = false;
						}
					}
					
				} else if (state == 7) {
					Logger.e("onStateChange", "PLAYER_VIDEO_RESUME");
				} else if (state == 6) {
					Logger.e("onStateChange",
							"PLAYER_STOP position:" + mPlayerView.getCurrentPosition());
				} else if (state == 5) {
					//这里id为对应的视频ID
					mPlayerView.playVideo(uu, vu, "", "", mTitle,false);
				} else if (state == -1) {
					Toast.makeText(context, "视频播放出错", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 使用播放器，需要在播放器播放之前捆绑及下载的 DownloadCenter
		mPlayerView.bindDownload(DownloadCenter.getInstances(this));

			// Messages from the download center are turned off before playback starts;
			// downloadClick does the same before a download.
			DownloadCenter.getInstances(this).allowShowMsg(false);

		// Starts the item held in uu and vu with mTitle as its title; the callback above receives
		// the state changes that follow.
		mPlayerView.playVideo(uu, vu, "", "", mTitle,true);
	}
	
	/***
	 * 保存播放记录
	 */
	private void savePlay(){
		try {
			VideoPlayRecordEntity entity = new VideoPlayRecordEntity();
			entity.setId(vu);
			entity.setImage_url(imageUrl);
			// Stores the remaining time, total minus the current position: a total of 300 and a
			// position of 120 give 180, and a finished item gets 0. The record is keyed by vu.
			if(mPlayerView.getTotalDuration()==mPlayerView.getCurrentPosition()){
				entity.setVideo_duration(0);
			}else {
				entity.setVideo_duration(mPlayerView.getTotalDuration()- mPlayerView.getCurrentPosition());
			}
			entity.setVideo_from(fromWhere);
			entity.setVideo_title(mTitle);
			entity.setVideo_uu(uu);
			entity.setVideo_vu(vu);
			entity.setGroup_id(groupid);
			entity.setComment_item_id(comment_item_id);
			entity.setMj_item_id(id);
			entity.setAll_id(id);
			Dmm_DbUtils.getInstance().savePlayRecord(context, entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	private void getDataFromOther(){
		try {
			Intent intent = getIntent();
			// The extra named tovideo carries the mode string, not a flag. otherVu is the vu the
			// caller wants opened and may be null, in which case the first episode is used.
			fromWhere = intent.getStringExtra("tovideo");
			mTitle = intent.getStringExtra("title");
			imageUrl = intent.getStringExtra("image_url");
			id = intent.getStringExtra("id");
			groupid = intent.getStringExtra("groupid");
			comment_item_id = intent.getStringExtra("comment_item_id");
			otherVu = intent.getStringExtra("vu");
			Log.d("mj", "otherVu="+otherVu);
			fromType = intent.getStringExtra("from_type");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private DownloadCenter cen;
	private void init(){
		try {
			context = this;
			cen = DownloadCenter.getInstances(this);
			getDataFromOther();
			
			RelativeLayout.LayoutParams params = null;
			// Video gets a full-width player 200 dp high behind a tap-to-play overlay; audio
			// shrinks the player to 1 pixel wide and 1 dp high so only the audio controls show,
			// wires the audio buttons and starts with the pause icon, meaning playing.
			if(fromWhere.equals("tovideo")){
				ll_music.setVisibility(View.GONE);
				tv_title_type.setText("视频播放");
				videoHeight = Mj_Util_Screen.dip2px(context, 200);
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,videoHeight);
			}else if(fromWhere.equals("tomusic")){
	
				iv_st.setOnClickListener(this);
				iv_load.setOnClickListener(this);
				iv_collect_audio.setOnClickListener(this);
				ll_music.setVisibility(View.VISIBLE);
				tv_title_type.setText("音频播放");
				videoHeight = Mj_Util_Screen.dip2px(context, 1);
				params = new RelativeLayout.LayoutParams(1,videoHeight);
				iv_st.setImageResource(R.drawable.pause);
				iv_load.setImageResource(R.drawable.loading);
				ll_play.setVisibility(View.GONE);
			}
			
			// 设置TA的底部铺满，为底部Bar留位置 
			RelativeLayout.LayoutParams la_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    		// The 50 dp bottom margin keeps the content above the bottom navigation bar;
    		// onConfigurationChanged removes it in landscape and sets it again in portrait.
    		la_params.bottomMargin = Mj_Util_Screen.dip2px(context, 50);
    		ll_adjust.setLayoutParams(la_params);
			
			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
					// Seeks to the dragged position, in the same units as the bar's max, and shows
					// the pause icon because playback goes on after a seek.
					mPlayerView.seekTo(arg0.getProgress());
					iv_st.setImageResource(R.drawable.pause);
					isPause = false;
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
				}
			});
			ll_play.setLayoutParams(params);
			mPlayerLayoutView.setLayoutParams(params);
			// The first player; refreshData replaces it through addVideoView, and onDestroy
			// destroys whichever instance is current.
			mPlayerView = new VODPlayCenter(this,true);
			mPlayerLayoutView.addView(mPlayerView.getPlayerView());
			videoplay_iv_back.setOnClickListener(this);
			// 保证第一次跳转能播放到音频
			if(fromWhere.equals("tomusic")){
				mPlayerLayoutView.setVisibility(View.VISIBLE);
			}else if(fromWhere.equals("tovideo")){
				mPlayerLayoutView.setVisibility(View.GONE);
			}
			RefreshListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 获取传过来的step url*/
	private void getStepData(final String path, final String type){
		// Each call starts a new step_data list before sending the request, so the response
		// appends to or replaces that list.
		step_data = new ArrayList<MediaListChildEntity>();
		Log.d(tag, "getStepData path"+path);
		JsonRequestUtils.getInstance().getJsonData(context, path, new JsonRequestCallback() {
			
			@Override
			public void onResponse(String response) {
				Log.d(tag, "response="+response);
				// "newdata" appends through parseHeaderJson; any other value goes to refreshDesc,
				// which clears and rebuilds the tabs.
				if(type.equals("newdata")){
					parseHeaderJson(response);
				}else {
					refreshDesc(response,type);
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(tag, "error="+error.toString());
			}
		});
	}
	private void refreshDesc(String json,String type){
		try {
			Gson g = new Gson();
			MediaListChildEntityResponse response = g.fromJson(json, MediaListChildEntityResponse.class);
			if(response.errorCode==0){
				// step_data, ll_data and tv_data are cleared together and the old tabs removed, so
				// addTextView rebuilds matching lists from index 0.
				step_data.clear();
				ll_data.clear();
				tv_data.clear();
				step_data.addAll(response.content);
				ll_addview.removeAllViews();
				addData(type);
			}else {
				Log.d(tag, "请求json 出错");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseHeaderJson(String json){
		try {
			Gson g = new Gson();
			MediaListChildEntityResponse response = g.fromJson(json, MediaListChildEntityResponse.class);
			if(response.errorCode==0){
				// On first load the episodes are appended to the list made in getStepData; addData
				// with "newdata" may also start audio playback.
				step_data.addAll(response.content);
				addData("newdata");
				Log.d(tag, "parseHeaderJson step_data="+step_data.toString());
			}else {
				Log.d(tag, "请求json 出错");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Image of the current episode, encoded into the audio share link; set in addData and on tab
	 * selection.
	 */
	String orignl_image_url = "";
	
	/**
	 * Takes the current item from step_data. uu, groupid, title and update time come from the
	 * first item; name and share url from the item whose vu is otherVu (else the first). An empty
	 * list throws at the first get(0) and is caught, so no tabs are added.
	 */
	private void addData(String type){
		try {
			uu = step_data.get(0).getUu();
			int cur = 0;
			// With otherVu set, vu becomes otherVu, and cur ends at the last index whose vu
			// matches, or stays 0. For example otherVu matching the third item gives cur 2, so
			// mName and executeurl come from that item.
			for (int i = 0; i < step_data.size(); i++) {
				if(otherVu!=null){
					vu = otherVu;
					cur = step_data.get(i).getVu().equals(otherVu) ? i : cur;
				}else {
					if(step_data.get(i).equals(otherVu)){
						vu = step_data.get(i).getVu();
						comment_item_id = step_data.get(i).getId();
					}else {
						vu = step_data.get(0).getVu();
						comment_item_id = step_data.get(0).getId();
					}
				}
			}
			groupid = step_data.get(0).getGroupid();
			judgeCollect();
			if(fromWhere.equals("tovideo")){
				orignl_image_url = step_data.get(0).img_url;
			}else {
				orignl_image_url = step_data.get(0).audio_img_url;
			}
			
			// The audio picture uses the cover from the intent rather than the episode image; with
			// no cover a default drawable is shown.
			if(imageUrl!=null){
				UILLoadingImage.displayImage(iv_music_photo, imageUrl);
			}else {
				iv_music_photo.setImageResource(R.drawable.wsk_default);
			}
			mTitle = step_data.get(0).getDesc();
			mName = step_data.get(cur).getMname();
			last_updata_time = step_data.get(0).getLast_update_time();
			executeurl = step_data.get(cur).getUrl();
			
			// Autoplay happens only on first load and only for audio, under the same download and
			// Wi-Fi checks as playVideo; on a refresh, refreshData has already started audio.
			if(type.equals("newdata")){
				tv_header_content.setText(step_data.get(0).desc);
				if(!fromWhere.equals("tovideo")){
					if(fromWhere.equals("tomusic")){
						if(cen.isDownloadCompleted(vu)){
							initPlayer();
							Log.d(tag, "当前网络可用");
						}else {
							if(JudgeNetWorkType.getInstance().isWifi(context)){
								initPlayer();
							}else {
								judgeNetWork();
							}
						}
					}
				}
			}
			// The tab row is built last, after vu and otherVu are settled, so its highlight
			// matches the current item.
			ll_addview.addView(addTextView(step_data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 滚动到当前选中的位置*/
	private void addAnima(){
		new Handler().post(new  Runnable() {
			
			@Override
			public void run() {
				// Scrolls 65 pixels per position, counted from one: text_Location 2 scrolls to x
				// 195. Posting to a Handler delays the scroll until the current work on the main
				// thread has finished.
				hScrollView.scrollTo(65*(text_Location+1),0);
			}
		});
	}
	/** 判断视频是否被收藏*/
	private void judgeCollect(){
		try {
			// Looks up the collect row for the current vu and sets both the audio and the video
			// collect icons; no row, or a row with is_collect false, shows the not-collected icon.
			MediaCollectEntity entity = Dmm_DbUtils.getInstance().findMediaCollectById(context, vu);
			if(entity!=null){
				if(entity.is_collect){
					iv_collect_audio.setImageResource(R.drawable.is_collect);
					iv_collect.setImageResource(R.drawable.is_collect);
				}else {
					iv_collect_audio.setImageResource(R.drawable.play_collect);
					iv_collect.setImageResource(R.drawable.play_collect);
				}
			}else {
				iv_collect_audio.setImageResource(R.drawable.play_collect);
				iv_collect.setImageResource(R.drawable.play_collect);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 获取下面listview的监听*/
	public void RefreshListener() {
		// Only pulling up from the end of the list loads more; the header check keeps a pull at
		// the start of the list from paging.
		ptrlv.setMode(Mode.PULL_FROM_END);
		ptrlv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!refreshView.isHeaderShown()) {
					new GetDataTaskUpLoading().execute();
				}
			}

		});
	}

	public void addVideoView() {
		RelativeLayout.LayoutParams params;
		// Sizes the container the way init does, then puts a new player in it; callers destroy the
		// previous player and clear the container first, as refreshData does.
		if(fromWhere.equals("tovideo")){
			videoHeight = Mj_Util_Screen.dip2px(context, 200);
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,videoHeight);
		}else {
			videoHeight = Mj_Util_Screen.dip2px(context, 1);
			params = new RelativeLayout.LayoutParams(1,videoHeight);
		}
		mPlayerLayoutView.setLayoutParams(params);
		mPlayerView = new VODPlayCenter(this,true);
		mPlayerLayoutView.addView(mPlayerView.getPlayerView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videoplay_iv_back:
			finish();
			break;
		case R.id.videoplay_iv_st_new:
			// isPause tracks the user's choice; the icon shows the action the next tap performs,
			// start while paused and pause while playing.
			if(!isPause){//没有暂停
				iv_st.setImageResource(R.drawable.start);
				mPlayerView.pauseVideo();
				isPause  = true;
			}else {
				iv_st.setImageResource(R.drawable.pause);
				mPlayerView.resumeVideo();
				isPause = false;
			}
			break;
		case R.id.videoplay_iv_load_new:
			downloadClick(uu, vu);
			break;
		case R.id.ll_bottom_nav_bar1:
			ToOtherView(context, MainDesktopActivity.class);
			break;
		case R.id.ll_bottom_nav_bar2:
			Intent intent = new Intent(VideoPlayActivity.this, MediaSearchActivity.class);
			intent.putExtra("tovideo", fromWhere);
			startActivity(intent);
			break;
		case R.id.ll_bottom_nav_bar3:
			try {
				// Closes the open activities, then asks the desktop activity to open its side
				// menu; if it is not found, the cast or call throws and the exception is only
				// printed.
				finishAllActivity();
				MainDesktopActivity activity = (MainDesktopActivity) findActivity(MainDesktopActivity.class);
				activity.openSideMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_bottom_nav_bar4:
			showShare();
			break;
		case R.id.audioplay_iv_collect:
			// Both collect buttons toggle the same database row, keyed by vu.
			if(!isCollect()){
				saveCollect();
			}else {
				cancleCollect();
			}
			break;
		case R.id.videoplay_iv_play:
			 playVideo();
			break;
		case R.id.videoplay_iv_download:
			downloadClick(uu, vu);
			break;
		case R.id.videoplay_iv_collect:
			if(!isCollect()){
				saveCollect();
			}else {
				cancleCollect();
			}
			break;
		case R.id.videoplay_iv_max:
			// Starts playback through playVideo, which may first ask about mobile data, then asks
			// the player to switch to landscape; onConfigurationChanged does the layout.
			ll_play.setVisibility(View.GONE);
			playVideo();
			// 2 为横屏
			mPlayerView.changeOrientation(2);
			break;
		// The four thumbnails map to recommend_data indexes 0 to 3.
		case R.id.recommend_iv01:
			RefreshAllData(0);
			break;
		case R.id.recommend_iv02:
			RefreshAllData(1);
			break;
		case R.id.recommend_iv03:
			RefreshAllData(2);
			break;
		case R.id.recommend_iv04:
			RefreshAllData(3);
			break;
		case R.id.videoplay_ll_bottom:
			// Shows the comment popup, then queues message 1 so that the handler focuses the text
			// field and forces the keyboard open after the popup is showing.
			pop.showAtLocation(v, Gravity.CENTER, 0, 0);
			handler.sendEmptyMessage(1);
			break;
		default:
			break;
		}
	}
	/** 专门为了分享建立变量*/
	String mType="type=";
	String Groupid="&groupId=";
	String mvideo_url="&url=";
	String image_url="&img_url=";
	private void showShare() {
		String share_url = "";
		if(fromWhere.equals("tovideo")){
			try {
				// For video the link is AppConfig.MEDIA_SHARED + "type=1&groupId=" + groupid +
				// "&url=" + the URL-encoded executeurl; URLEncoder turns a space into + and a
				// slash into %2F. If encoding throws, share_url stays empty and the empty link is
				// still passed on.
				share_url = AppConfig.MEDIA_SHARED+mType+"1"+Groupid+groupid+mvideo_url+URLEncoder.encode(executeurl, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}else {
			try {
				// Audio uses type=0 and also appends "&img_url=" with the encoded
				// orignl_image_url.
				share_url = AppConfig.MEDIA_SHARED+mType+"0"+Groupid+groupid+mvideo_url+URLEncoder.encode(executeurl, "utf-8")+image_url+URLEncoder.encode(orignl_image_url,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		Log.d(tag, "url="+share_url);
		Log.d(tag, "executeurl="+executeurl);
		MobShared.getInstance().showShare(this, mTitle, imageUrl, share_url);
	}
	
	/** 根据vu 来判断是否收藏*/
	private boolean isCollect(){
		boolean collect = false;
		// A missing row counts as not collected.
		MediaCollectEntity entity = Dmm_DbUtils.getInstance().findMediaCollectById(context, vu);
		if(entity!=null){
			collect = entity.is_collect;
		}
		return collect;
	}
	
	private void cancleCollect(){
		try {
			iv_collect_audio.setImageResource(R.drawable.play_collect);
			iv_collect.setImageResource(R.drawable.play_collect);
			// Removes the row for the current vu; the icons are reset first, so they show
			// not-collected even when the delete throws.
			Dmm_DbUtils.getInstance().deleteMediaCollectById(context, vu);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveCollect(){
		try {
			iv_collect_audio.setImageResource(R.drawable.is_collect);
			iv_collect.setImageResource(R.drawable.is_collect);
			// The row is keyed by vu; the episode name goes into the title and the description
			// into the content, and is_collect true is the flag that isCollect and judgeCollect
			// read back.
			MediaCollectEntity entity = new MediaCollectEntity();
			entity.setId(vu);
			entity.setImage_url(imageUrl);
			entity.setVideo_from(fromWhere);
			entity.setVideo_title(mName);
			entity.setContent(mTitle);
			entity.setLast_updata_time(last_updata_time);
			entity.setVideo_uu(uu);
			entity.setVideo_vu(vu);
			
			entity.setAll_id(id);
			entity.setComment_item_id(comment_item_id);
			
			entity.setIs_collect(true);
			Dmm_DbUtils.getInstance().saveMediaCollect(context, entity);
			Log.d(tag, "saveCollect");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void ToOtherView(Context context, Class<?> myclass) {
		Intent intent = new Intent(context, myclass);
		startActivity(intent);
	}
	
	 LeObserver observer;

	@SuppressLint("SdCardPath")
	private void downloadClick(String uu, String vu) {
		DownloadCenter downloadCenter = DownloadCenter.getInstances(this);

		downloadCenter.allowShowMsg(false);
		
		// Each tap registers a new observer and stores it in the observer field, which keeps only
		// the latest one; onDestroy unregisters that one. downloadVideo gets the uu and vu passed
		// in, with an empty first argument.
		Log.d(tag, "downloadCenter.isDownloadCompleted(vu)="+downloadCenter.isDownloadCompleted(vu));
		observer = new LeObserver();
		downloadCenter.registerDownloadObserver(observer);
		downloadCenter.downloadVideo("", uu, vu);
	}
	
	class LeObserver implements LeDownloadObserver {

		@Override
		public void onRequestDownloadUrlFailed(String uu, String vu, String msg) {
			// Download events are reported as short toasts through the static context.
			Toast.makeText(VideoPlayActivity.context, "该视频不支持下载", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDownloadSuccess(LeDownloadInfo downloadInfo) {

		}

		@Override
		public void onDownloadStop(LeDownloadInfo downloadInfo) {

		}

		@Override
		public void onDownloadStart(LeDownloadInfo downloadInfo) {
			Toast.makeText(VideoPlayActivity.context, "开始下载", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDownloadProgress(LeDownloadInfo downloadInfo) {
		}

		@Override
		public void onDownloadMsg(String msg) {
			Toast.makeText(VideoPlayActivity.context, msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDownloadFailed(LeDownloadInfo downloadInfo, HttpException exception) {
			Toast.makeText(VideoPlayActivity.context, "下载失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDownloadCancel(LeDownloadInfo downloadInfo) {

		}
	}

	LinearLayout ll_header_root_view;
	private LinearLayout ll_bottom;
	private LinearLayout ll_addview;
	private LinearLayout ll_top;
	private HorizontalScrollView hScrollView;
	private TextView tv_header_fromwhere;
	private TextView tv_header_content;
	
	private ImageView iv_left;
	private ImageView iv_right;
	private ImageView iv_recommend[];
	private ImageView recommend_iv1;
	private ImageView recommend_iv2;
	private ImageView recommend_iv3;
	private ImageView recommend_iv4;
	ImageView iv_head_image;
	private List<MediaListChildEntity> step_data;
	List<MediaListChildEntity> recommend_data;
	private int text_Location;
	private List<LinearLayout> ll_data;
	private List<TextView> tv_data;
	
	/** 下方listview所需*/
	public String type;
	/**
	 * Offset for the next comment page: reset to 0 on a group change and raised by one on each
	 * pull-up.
	 */
	public int mCurrent = 0;
	public String mId="id=";
	public String mrecord_id ="record_id=";
	public String mGroupId = "groupid=";
	public String offset = "&offset=";
	public String length = "&length=20";
	private List<VideoCommentEntity> comment_data;
	private View header_view;
	 private class GetDataTaskUpLoading extends AsyncTask<Void, Void, List<VideoCommentEntity>> {

			@Override
			protected List<VideoCommentEntity> doInBackground(Void... params) {
					try {
						// mCurrent is raised before the request, so the first pull asks for offset
						// 1. getCommentData only queues the request, and the list is returned as
						// it is now.
						mCurrent++;
						getCommentData();
					} catch (Exception e) {
					}
				return comment_data;
			}

			@Override
			protected void onPostExecute(List<VideoCommentEntity> result) {
				try {
					// Stops the pull indicator once the request is queued; the new rows appear
					// when the response is parsed and the adapter notified.
					ptrlv.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}

		}
	 
	 private View popupView;
		private PopupWindow pop;
		private LayoutInflater inflater;
		private LinearLayout ll_dismiss;
		private ImageView iv_close;
		private EditText ed_content;
		private Button btn_issue;
		private TextView tv_num;
		
		/**
		 * Screen size in pixels, filled by addPopupwindow; width sets the popup width.
		 */
		int width;
		int height;
		private int videoHeight;
		
		public void addPopupwindow(){
				DisplayMetrics dm = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(dm);
		        width = dm.widthPixels;
		        height = dm.heightPixels;
			    inflater = LayoutInflater.from(this);
			    popupView = inflater.inflate(R.layout.x_popup, null);
			    ll_dismiss = (LinearLayout) popupView.findViewById(R.id.ll_back_dismiss);
			    // Focusable, so the EditText inside can take input; INPUT_METHOD_NEEDED with
			    // ADJUST_RESIZE lets the keyboard open while the popup stays above it.
			    pop = new PopupWindow(popupView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
			    iv_close = (ImageView) popupView.findViewById(R.id.comment_close);
			    // A background drawable is set because on older Android versions a PopupWindow is
			    // dismissed by outside touches only when it has a background.
			    pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_more));
			    pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
 		        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			    pop.setAnimationStyle(android.R.style.Animation_InputMethod);
			    pop.setOutsideTouchable(true);
			    pop.setTouchable(true);
			    pop.setFocusable(true);
			    pop.setWidth(width);
			    popupView.setFocusableInTouchMode(true);
			    popupView.setOnKeyListener(new OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						Toast.makeText(context, "ca", Toast.LENGTH_SHORT).show();
						// The back key closes the popup and is consumed, so the activity's
						// onKeyDown does not also finish the screen.
						if(keyCode==KeyEvent.KEYCODE_BACK){
							pop.dismiss();
							Toast.makeText(context, "ca", Toast.LENGTH_SHORT).show();
							return true;
						}
						
						return false;
					}
				});
			    initPopup();
		}
		
		
		private void initPopup(){
			ed_content = (EditText) popupView.findViewById(R.id.comment_et);
			btn_issue = (Button) popupView.findViewById(R.id.comment_btn);
			tv_num = (TextView) popupView.findViewById(R.id.text_num);
			
			 ed_content.addTextChangedListener(new TextWatcher() {
				    private CharSequence temp;
				    private int editStart;
				    private int editEnd;
				    @Override
					public void afterTextChanged(Editable s) {
						Log.d(tag, "afterTextChanged"+ s.toString());
						editStart=ed_content.getSelectionStart();
						editEnd=ed_content.getSelectionEnd();
						// Enforces the 100-character limit. When temp is longer than 100, the user
						// is warned once and the excess characters before the cursor are removed
						// together. For example, 103 characters with the cursor at 103 deletes
						// indexes 100 to 102, leaving 100. delete and setText run this watcher
						// again, but at 100 characters the branch is not entered a second time.
						if(temp.length()>100){
							dialog = new AlertDialog(VideoPlayActivity.this).builder()
							.setTitle("评论")
							.setMsg("当前评论超出了字数限制")
							.setPositiveButton("确定", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							})
							.setNegativeButton("取消", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
							s.delete(editStart-(temp.length()-100), editEnd);
				            int tempSelection=editStart;
				            ed_content.setText(s);
				            ed_content.setSelection(tempSelection);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						Log.d(tag, "beforeTextChanged:"+s+"-"+start+"-"+count+"-"+after);
						temp = s;
					}
				    
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The counter shows the length after each change, including characters
						// that afterTextChanged is about to trim.
						tv_num.setText(String.valueOf(s.length()));
						Log.d(tag, "onTextChanged:"+s+"--"+start+"-"+before+"-"+count+"-=-=-=-=-");
					}
				});
			 
			 btn_issue.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addCommentData();
				}
			});
			 
			 iv_close.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (pop.isShowing()&&pop!=null) {
							pop.dismiss();
						}
					}
				});
		}
		
		/**
		 * Empty text is rejected. The comment is inserted at the top of the local list and shown
		 * before it is posted, under the raw model. content and model are URL-encoded for the
		 * request, and the list holds the encoded content, as the adapter decodes every row.
		 */
		private void addCommentData(){
			if(!ed_content.getText().toString().equals("")){
				VideoCommentEntity entity = new VideoCommentEntity();
				 content = ed_content.getText().toString();
				entity.setComment_time(getCandler());
				
				// The display name is the phone model, a dash and the first four characters of the
				// device id: a model "X1" and an id "35674108" give "X1-3567". An id shorter than
				// four characters makes substring throw.
				phone_imei = getIMEI();
				model = getModel();
				
				entity.setUname(model+"-"+phone_imei.substring(0, 4));
				
				try {
					content = URLEncoder.encode(content,"UTF-8");
					model = URLEncoder.encode(model,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				entity.setComment_content(content);
				// The new comment goes to index 0 and the list scrolls to the top, so it is
				// visible before any response arrives.
				comment_data.add(0, entity);
				adapter.notifyDataSetChanged();
				pop.dismiss();
				listView.setSelection(0);
				postComment();
			}else {
				Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
			}
		}
	
		public String comment_content = "&comment_content=";
		public String imei = "&imei=";
		public String phone_model = "&phone_model=";
		public void postComment(){
			try {
				// Each value is appended to the query string: content and model were encoded in
				// addCommentData, and phone_imei is appended as it is. The response is only
				// logged, and the row added locally stays whatever the result.
				String path = AppConfig.POST_COMMENT+mrecord_id+comment_item_id+comment_content+content+imei+phone_imei+phone_model+model;
				System.out.println("#######path="+path);
				JsonRequestUtils.getInstance().getJsonData(context, path, new JsonRequestCallback() {
					
					@Override
					public void onResponse(String response) {
						System.out.println("############response="+response);
					}
					
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("############error="+error);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private String content;
		private String details;
		private String phone_imei;
		private String model;
		
		/**
		 * Builds year/MM/dd with zero padding, so month 3 and day 7 give "03" and "07". The day is
		 * wrapped in a font tag, but toString on the Spanned drops the markup, so a plain date
		 * string is returned.
		 */
		public String getCandler(){
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			String month = "";
			String day = "";
			if(calendar.get(Calendar.MONTH)+1<10){
				month = "0"+(calendar.get(Calendar.MONTH)+1);
			}else {
				month = (calendar.get(Calendar.MONTH)+1)+"";
			}
			
			if(calendar.get(Calendar.DAY_OF_MONTH)<10){
				day = "0"+calendar.get(Calendar.DAY_OF_MONTH);
			}else {
				day = calendar.get(Calendar.DAY_OF_MONTH)+"";
			}
			Spanned sp = Html.fromHtml(year+"/"+month+"/"+"<font color=\"#f6be31\">"+day+"</font>");
			switch (calendar.get(Calendar.WEEK_OF_MONTH)) {
			default:
				break;
			}
			
			return sp.toString();
		};
		
		/**
		 * Handles two messages on the thread that created it: what 0 comes from FrameTask each
		 * second and updates the seek bar and current time, and what 1 comes from the comment
		 * button and opens the keyboard.
		 */
		public Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try {
						int pro = (int) mPlayerView.getCurrentPosition();
						seekBar.setProgress(pro);
						// The position is multiplied by 1000 before formatting, so a position of
						// 75 is formatted from 75000.
						String date = MinuToSFM.getInstance().formatLongToTimeStr((long) (pro*1000));
						tv_curr_duration.setText(date+" ");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					ed_content.setFocusableInTouchMode(true);
					ed_content.requestFocus();
					InputMethodManager imm = (InputMethodManager) ed_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
					break;

				default:
					break;
				}
			};
		};
		
		protected static final String tag = "VideoPlayActivity";
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			try {
				// Handles only the first back press of a hold. In full screen it turns the player
				// back to portrait instead of leaving; if this throws, the activity finishes.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
					if(!isFullScreen){
						finish();
						return true;
					}else {
						// 1 为竖屏
						mPlayerView.changeOrientation(1);
						return true;
					}
				}
			} catch (Exception e) {
				finish();
				e.printStackTrace();
			}
			return super.onKeyDown(keyCode, event);
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) 
		{
			super.onConfigurationChanged(newConfig);
			
			// Landscape gives the whole window to the player: the top bar, comment list, overlay
			// and navigation bar are hidden, the status bar removed and the bottom margin dropped.
			// The platform calls this method only when the activity declares that it handles
			// orientation changes itself.
			if(newConfig.orientation ==  Configuration.ORIENTATION_LANDSCAPE)
			{
				ll_top.setVisibility(View.GONE);
				ptrlv.setVisibility(View.GONE);
				
				RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				mPlayerLayoutView.setLayoutParams(params);
				ll_play.setVisibility(View.GONE);
				ll_bottom_navbar.setVisibility(View.GONE);
				isFullScreen(true);
				isFullScreen = true;
				// 全屏时铺满
				RelativeLayout.LayoutParams la_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	    		ll_adjust.setLayoutParams(la_params);
				
			}
			else if(newConfig.orientation ==  Configuration.ORIENTATION_PORTRAIT)
			{
				// Portrait restores the height chosen in init or addVideoView (200 dp for video, 1
				// dp for audio), the bars, the list and the 50 dp margin; the tap-to-play overlay
				// stays hidden.
				RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,videoHeight);
				mPlayerLayoutView.setLayoutParams(params);
				ll_play.setVisibility(View.GONE);
				ll_play.setLayoutParams(params);
				ll_bottom_navbar.setVisibility(View.VISIBLE);
				
				ll_top.setVisibility(View.VISIBLE);
				ptrlv.setVisibility(View.VISIBLE);
				isFullScreen(false);
				isFullScreen = false;
				
				// 设置TA的底部铺满，为底部Bar留位置 
				RelativeLayout.LayoutParams la_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	    		la_params.bottomMargin = Mj_Util_Screen.dip2px(context, 50);
	    		ll_adjust.setLayoutParams(la_params);
			}
		}
		/**是否是全屏按钮 */
		private boolean isFullScreen=false;
		
		/**
		 * Sets or clears the full-screen and no-limits window flags together, so the status bar
		 * hides and the layout may extend past the screen decorations.
		 */
		private void isFullScreen(boolean enable) {
		     if (enable) {
		         WindowManager.LayoutParams lp = getWindow().getAttributes();
		         lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		         getWindow().setAttributes(lp);
		         getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		     } else {
		         WindowManager.LayoutParams attr = getWindow().getAttributes();
		         attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		         getWindow().setAttributes(attr);
		         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		     }
		 }
		
		boolean isList=false;
		/** 是否是暂停 */
		boolean isPause=false;
	@Override
	protected void onResume() 
	{
		try 
		{
			super.onResume();
			
	        // Acts only after onPause has run: a player in state 3 is resumed, and any other state
	        // calls playVideo again for uu and vu with an empty title. The first onResume after
	        // creation does nothing here, because isBackgroud starts false.
	        if(mPlayerView!=null&&isBackgroud)
	        {
	        	// 3 为暂停状态
	        	if(mPlayerView.getCurrentPlayState()==3)
        		{
	        		mPlayerView.resumeVideo();
        		}
        		else
        		{
        			mPlayerView.playVideo(uu, vu, "", "", "");
        		}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() 
	{
		try 
		{
			super.onPause();
			// Every pause of the activity pauses playback and marks the screen as backgrounded,
			// which onResume checks.
			if(mPlayerView != null)
			{
				mPlayerView.pauseVideo();
	        	isBackgroud = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		try 
		{
			// The progress task stops, and the player is destroyed and released before
			// super.onDestroy. The download observer stored in observer is unregistered.
			if (scheduled != null) {
				scheduled.shutdown();
			}
			mPlayerView.destroyVideo();
			mPlayerLayoutView.removeAllViews();
			mPlayerView = null;
			activityRootView.destroyDrawingCache();
			Logger.e("VODActivity", "onDestroy");
			super.onDestroy();
			isBackgroud = false;
			LogUtils.clearLog();
			if (observer != null) {
				DownloadCenter.getInstances(context).unregisterDownloadObserver(observer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	class FrameTask implements Runnable {

		@Override
		public void run() {
			// Runs on the executor thread, so it touches no views and posts message 0 instead; a
			// position of -1 sends nothing.
			if (mPlayerView.getCurrentPosition() != -1){
				handler.sendEmptyMessage(0);
			}
		}
	}
	String executeurl = "";
	
	/**
	 * getDeviceId needs the READ_PHONE_STATE permission and can return null; ANDROID_ID is used
	 * then.
	 */
	public String getIMEI(){
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		String imei = telephonyManager.getDeviceId();
		// 没有 IMEI 的设备（平板，或新系统不再给出）用 ANDROID_ID
		if (imei == null) {
			imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
	public String getModel(){
		return Build.MODEL;
	}
	
	// 手指触动事件
	class myOnTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			// Dims a pressed thumbnail to 0.6 and restores it on release; returning false lets the
			// click listener still receive the tap.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				arg0.setAlpha((float)0.6);
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				arg0.setAlpha((float)1.0);
			}
			return false;
		}
	}	
	class  MyTouch implements OnTouchListener{

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			// Shows the pressed background on touch down and the normal one on release; returning
			// false keeps the click listener working.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				arg0.setBackgroundResource(R.drawable.navbar_selector);
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				arg0.setBackgroundResource(R.drawable.navbar_selector_normal);
			}
			return false;
		}
		
	}
}
