/*
 * Plays one media item full screen, named by two intent extras, through a VODPlayCenter view added
 * to the layout's container. The state callback logs state changes, replays on state 5, shows a
 * toast on state -1 and closes the screen with an animation on state 6. onPause pauses and records
 * the pause; onResume then resumes or replays; onDestroy releases the player and empties the
 * container.
 */
package com.minovex.app.dmm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lecloud.common.base.util.LogUtils;
import com.lecloud.common.base.util.Logger;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;
import com.minovex.app.R;

public class CachingPlayActivity extends Activity {

	private Context context;
	
	public boolean isExit = false;
	
	private RelativeLayout mPlayerLayoutView;
	private VODPlayCenter mPlayerView;
	/**
	 * Set on every onPause so that onResume does nothing on the first start, when initPlayer has
	 * already begun playback.
	 */
	private boolean isBackgroud = false;
	
	private String	userId;
	private String	videoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caching_play_activity);
		getDataFromOther();
		init();
		initPlayer();
		// Applied after playback has been requested; only the full-screen branch of isFullScreen
		// is ever used.
		isFullScreen(true);//Set full screen
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		userId=intent.getStringExtra("caching_uu");
		videoId=intent.getStringExtra("caching_vu");
	}

	private void init() {
		context=this;
		mPlayerLayoutView = (RelativeLayout) findViewById(R.id.videoplay_rl_video);
		mPlayerView = new VODPlayCenter(this, true);
		mPlayerLayoutView.addView(mPlayerView.getPlayerView());
	}
	
	private void initPlayer() {
		mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {

			public void onStateChange(int playState, Object... data) {
				if (playState == 2) {
					Logger.e("onStateChange", "PLAYER_VIDEO_PLAY");
				} else if (playState == 7) {
					Logger.e("onStateChange", "PLAYER_VIDEO_RESUME");
				} else if (playState == 6) {
					Logger.e("onStateChange", "PLAYER_STOP position:" + mPlayerView.getCurrentPosition());
					// State 6, logged as a stop, ends the activity, which in turn leads to
					// onDestroy releasing the player.
					finish();
					overridePendingTransition(R.anim.push_left_out, R.anim.push_left_out);
				}
				else if (playState == 5) {
					// Replays with a final argument of false, unlike the initial call with true.
					mPlayerView.playVideo(userId, videoId, "", "", "", false);
				}else if (playState == -1) {
					Toast.makeText(context, "\u89c6\u9891\u64ad\u653e\u51fa\u9519", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mPlayerView.bindDownload(DownloadCenter.getInstances(this));
		DownloadCenter.getInstances(this).allowShowMsg(false);
		mPlayerView.playVideo(userId, videoId, "", "", "", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPlayerView != null && isBackgroud) {
			// State 3 resumes in place; any other state restarts playback through the
			// five-argument playVideo.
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
		// mPlayerView is used without a null check and is nulled afterwards, so onResume and
		// onPause skip it.
		mPlayerView.destroyVideo();
		mPlayerLayoutView.removeAllViews();
		mPlayerView = null;
		Logger.e("VODActivity", "onDestroy");
		super.onDestroy();
		isBackgroud = false;
		LogUtils.clearLog();
	}
	
	
	/**
	 * true ORs FLAG_FULLSCREEN into the window attributes and adds FLAG_LAYOUT_NO_LIMITS; false
	 * clears both flags again.
	 */
	private void isFullScreen(boolean isFull) {
	    if (isFull) {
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
	
}
