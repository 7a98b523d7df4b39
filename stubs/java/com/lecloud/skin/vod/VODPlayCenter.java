// Stand-in for the LeCloud VOD player: decodes and shows nothing; its states follow the calls and the clock.
package com.lecloud.skin.vod;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.PlayerStateCallback;

/**
 * 状态：0 未播放，2 开始播放，3 暂停，7 由暂停转到播放，6 播放结束，-1 出错（vu 为空）。
 * 时长与位置以秒计；每段媒体长 DURATION 秒，播放时位置随时钟前进，到头报 6。
 * 回调都在主线程。
 */
public class VODPlayCenter {
	public static final long DURATION = 600;

	private final Context context;
	private final View view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlayerStateCallback callback;
	private int state;
	private long durMs;
	private long posMs = -1000;
	private long startAt;
	private boolean destroyed;

	private final Runnable end = new Runnable() {
		public void run() {
			synchronized (VODPlayCenter.this) {
				posMs = durMs;
				state = 6;
			}
			emit(6);
		}
	};

	public VODPlayCenter(Context context, boolean flag) {
		this.context = context;
		// A blank View that draws nothing, unlike the SDK's player view, which shows the video.
		view = new View(context);
	}

	public View getPlayerView() {
		return view;
	}

	public void setPlayerStateCallback(PlayerStateCallback callback) {
		this.callback = callback;
	}

	/** 不解码，下载与否不影响播放 */
	public void bindDownload(DownloadCenter center) {
	}

	public void playVideo(String uu, String vu, String a, String b, String title, boolean flag) {
		playVideo(uu, vu, a, b, title);
	}

	public synchronized void playVideo(String uu, String vu, String a, String b, String title) {
		if (destroyed) {
			return;
		}
		handler.removeCallbacks(end);
		if (vu == null || vu.length() == 0) {
			state = -1;
			posMs = -1000;
			emit(-1);
			return;
		}
		// Every media gets the fixed DURATION of 600 seconds rather than its own length.
		durMs = DURATION * 1000;
		posMs = 0;
		start(2);
		emit(2);
	}

	public synchronized void pauseVideo() {
		if (state == 2 || state == 7) {
			posMs = now();
			handler.removeCallbacks(end);
			state = 3;
			emit(3);
		}
	}

	public synchronized void resumeVideo() {
		if (state == 3) {
			start(7);
			emit(7);
		}
	}

	public synchronized void seekTo(long pos) {
		if (state == 2 || state == 3 || state == 7) {
			posMs = Math.max(0, Math.min(durMs, pos * 1000));
			if (state != 3) {
				handler.removeCallbacks(end);
				start(state);
			}
		}
	}

	public synchronized long getTotalDuration() {
		return durMs / 1000;
	}

	/** 秒；尚无媒体时为 -1 */
	public synchronized long getCurrentPosition() {
		return now() / 1000;
	}

	public synchronized int getCurrentPlayState() {
		return state;
	}

	public synchronized void destroyVideo() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		state = 0;
	}

	/** 1 竖屏，2 横屏 */
	public void changeOrientation(int orientation) {
		if (context instanceof Activity) {
			((Activity) context).setRequestedOrientation(orientation == 2
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private long now() {
		if (state == 2 || state == 7) {
			return Math.min(durMs, posMs + SystemClock.uptimeMillis() - startAt);
		}
		return posMs;
	}

	private void start(int newState) {
		startAt = SystemClock.uptimeMillis();
		state = newState;
		handler.postDelayed(end, durMs - posMs);
	}

	private void emit(final int s) {
		handler.post(new Runnable() {
			public void run() {
				if (!destroyed && callback != null) {
					callback.onStateChange(s);
				}
			}
		});
	}
}
