/*
 * Plays one media item, named by two intent extras, through a VODPlayCenter whose view sits in a
 * container shrunk to a sliver, with back, play/pause and download buttons. onCreate has to read
 * the extras, bind the views, build the player and then start playback, because each step uses
 * fields the previous one set. Once playback reaches state 2, a one-second background task posts
 * message 0 to the main-thread handler, which copies the player position into the seek bar and the
 * elapsed-time label. onPause pauses and marks the activity as backgrounded, onResume then resumes
 * or replays, and onDestroy stops the task and tears the player down.
 */
package com.minovex.app.dmm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lecloud.common.base.util.LogUtils;
import com.lecloud.common.base.util.Logger;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;
import com.minovex.app.R;
import com.minovex.app.dmm.utils.MinuToSFM;
import com.minovex.app.dmm.utils.Mj_Util_Screen;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CachingMusicActivity extends Activity implements	View.OnClickListener {

	private Context context;
	
	private RelativeLayout mPlayerLayoutView;
	/**
	 * Created in init and set to null in onDestroy; onPause and onResume check for null, but the
	 * other callers do not.
	 */
	private VODPlayCenter mPlayerView;
	/**
	 * Set by every onPause, so onResume acts only after a real pause; the first onResume after
	 * onCreate does nothing because initPlayer has already started playback.
	 */
	private boolean isBackgroud = false;
	private TextView tv_curr_duration;
	private TextView tv_total_duration;
	private TextView tv_title;
	private ImageView videoplay_iv_back;
	private String	userId;
	private String	videoId;
	private ImageView iv_music_photo;
	private ImageView iv_st;
	private ImageView iv_load;
	private SeekBar seekBar;
	/**
	 * Stays null until the first state 2, which is why onDestroy checks it before shutting it
	 * down.
	 */
	private ScheduledExecutorService exec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caching_music_activity);
		getDataFromOther();
		initViews();
		init();
		initPlayer();
	}

	private void initViews() {
		context=this;
		videoplay_iv_back=(ImageView) findViewById(R.id.videoplay_iv_back);
		mPlayerLayoutView = (RelativeLayout) findViewById(R.id.videoplay_rl_video);
		iv_music_photo=(ImageView) findViewById(R.id.videoplay_iv_music_photo);
		iv_st=(ImageView) findViewById(R.id.videoplay_iv_st_new);
		iv_load=(ImageView) findViewById(R.id.videoplay_iv_load_new);
		seekBar=(SeekBar) findViewById(R.id.seekbar_def);
		tv_curr_duration=(TextView) findViewById(R.id.videoplay_tv_current_duration);
		tv_total_duration=(TextView) findViewById(R.id.videoplay_tv_total_duration);
		tv_title=(TextView) findViewById(R.id.videoplay_tv_title_type);
		tv_curr_duration.setText("00:00:00 /");
		tv_total_duration.setText("00:00:00");
		tv_title.setText("\u97f3\u9891\u64ad\u653e");
		videoplay_iv_back.setOnClickListener(this);
		iv_st.setOnClickListener(this);
		iv_load.setOnClickListener(this);
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		userId=intent.getStringExtra("caching_uu");
		videoId=intent.getStringExtra("caching_vu");
	}

	private void init() {
		// A 1 dp height converted to pixels; together with a width of 1 it leaves the player
		// container about one pixel in each direction.
		int videoHeight = Mj_Util_Screen.dip2px(context, 1);
		// audio only: the video area is shrunk to a tiny size
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, videoHeight);
		iv_st.setImageResource(R.drawable.pause);
		iv_load.setImageResource(R.drawable.loading);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
			public void onStopTrackingTouch(SeekBar arg0) {
				// The progress is already in the player's position unit because the maximum was
				// set from getTotalDuration, so it can be passed straight to seekTo.
				mPlayerView.seekTo(arg0.getProgress());
				iv_st.setImageResource(R.drawable.pause);
				 // Resets the toggle, so the next tap on the play/pause button pauses again.
				 isPause = false;
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		mPlayerLayoutView.setLayoutParams(params);
		mPlayerView = new VODPlayCenter(this, true);
		// The player renders only once its view is attached to the container.
		mPlayerLayoutView.addView(mPlayerView.getPlayerView());
	}
	
	private void initPlayer() {
		mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {

			public void onStateChange(int playState, Object... data) {
				if (playState == 3) {
					System.out.println("##########PLAYER_VIDEO_PAUSE");
				} else if (playState == 2) {
					Logger.e("onStateChange", "PLAYER_VIDEO_PLAY");
					System.out.println("##########PLAYER_VIDEO_PLAY");
					// On the first state 2, a single-thread scheduler starts running FrameTask once
					// per second after a one-second delay; restarts keep it and onDestroy stops it.
					// The seek bar maximum is the player's total duration, in the same unit as
					// getCurrentPosition.
					if (exec == null) {
						exec = Executors
								.newSingleThreadScheduledExecutor();
						exec.scheduleAtFixedRate(new FrameTask(), 1, 1, TimeUnit.SECONDS);
					}
					seekBar.setMax((int) mPlayerView.getTotalDuration());
					tv_curr_duration.setText("00:00:00 ");
					// The formatter is given the duration times 1000; a duration of 245 is passed
					// as 245000.
					tv_total_duration.setText(" /"+MinuToSFM.getInstance().formatLongToTimeStr(mPlayerView.getTotalDuration()*1000));
				} else if (playState == 7) {
					Logger.e("onStateChange", "PLAYER_VIDEO_RESUME");
					System.out.println("##########PLAYER_VIDEO_RESUME");
				} else if (playState == 6) {
					Logger.e("onStateChange", "PLAYER_STOP position:" + mPlayerView.getCurrentPosition());
					System.out.println("##########PLAYER_STOP");
				}
				
				else if (playState == 5) {
					// State 5 replays the same ids with a final argument of false, where the first
					// start in initPlayer passes true.
					mPlayerView.playVideo(userId, videoId, "", "", "", false);
				} 
				
				else if (playState == -1) {
					Toast.makeText(context, "\u89c6\u9891\u64ad\u653e\u51fa\u9519", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The download center is bound and its messages are turned off before playback starts.
		mPlayerView.bindDownload(DownloadCenter.getInstances(this));
		DownloadCenter.getInstances(this).allowShowMsg(false);
		mPlayerView.playVideo(userId, videoId, "", "", "", true);
	}
	/**
	 * Starts as false, which matches the pause icon set in init; onClick flips it, and the seek
	 * listener sets it back to false.
	 */
	boolean isPause = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videoplay_iv_back://back
			finish();
			break;
		case R.id.videoplay_iv_st_new://pause and start
			  if (!isPause) {
                  iv_st.setImageResource(R.drawable.start);
                  mPlayerView.pauseVideo();
                  isPause = true;
              } else {
                  iv_st.setImageResource(R.drawable.pause);
                  mPlayerView.resumeVideo();
                  isPause = false;
              }
			break;
		case R.id.videoplay_iv_load_new://load
			downloadClick(userId, videoId);
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("SdCardPath")
	private void downloadClick(String _userid, String _videoId) {
		DownloadCenter downloadCenter = DownloadCenter.getInstances(this);
		downloadCenter.allowShowMsg(false);
		// The toast is shown right after the request is made, whatever the download center then
		// does with it.
		downloadCenter.downloadVideo("",_userid, _videoId);
		Toast.makeText(context, "\u5f00\u59cb\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		if (mPlayerView != null && isBackgroud) {
			// State 3 is the one the callback logs as a pause, so playback resumes in place; any
			// other state starts playback again from the ids.
			if (mPlayerView.getCurrentPlayState()==3) {
				mPlayerView.resumeVideo();
			} else {
				mPlayerView.playVideo(userId, videoId, "", "", "");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPlayerView != null) {
			mPlayerView.pauseVideo();
			isBackgroud = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The progress task stops. The player is destroyed before its view is removed from the
		// container.
		if (exec != null) {
			exec.shutdown();
		}
		// Runs after the executor has been told to shut down, but a tick already queued in the
		// handler can still reach mPlayerView.
		mPlayerView.destroyVideo();
		mPlayerLayoutView.removeAllViews();
		mPlayerView = null;
		Logger.e("VODActivity", "onDestroy");
		super.onDestroy();
		isBackgroud = false;
		LogUtils.clearLog();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * views.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// A position of 75 puts the seek bar at 75 and formats 75000 for the label;
					// any exception, such as after teardown, is only printed.
					int pro = (int) mPlayerView.getCurrentPosition();
					seekBar.setProgress(pro);
					String date =  MinuToSFM.getInstance().formatLongToTimeStr((long) (pro * 1000));
					tv_curr_duration.setText(date + " ");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}

	};

	class FrameTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread, so it only posts a message and never touches views; a
			// position of -1 skips the update.
			if (mPlayerView.getCurrentPosition() != -1) {
				handler.sendEmptyMessage(0);
			}
		}
	}
	
}
