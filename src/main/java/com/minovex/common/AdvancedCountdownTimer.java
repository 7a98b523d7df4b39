/*
 * Counts down with MSG_TICK messages on a main-looper Handler. start resets the remaining time and
 * ticks at once. Each tick reports seconds left and percent used, subtracts one interval and
 * schedules the next, and a tick that finds no time left calls onFinish. pause removes the pending
 * message, and resume schedules one after a full interval. handleMessage and the public methods
 * lock the same instance, so calls from other threads do not interleave with a tick.
 */
package com.minovex.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 可暂停、继续的倒计时，在主线程回调
 * 总时间以秒计，间隔以毫秒计
 */
public abstract class AdvancedCountdownTimer {

	private static final int MSG_TICK = 1;
	// 总时间（毫秒）
	private final long mTotalTime;
	// 回调间隔（毫秒）
	private final long mCountdownInterval;
	// 剩余时间（毫秒）
	private long mRemainTime;
	private boolean mPaused = true;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			synchronized (AdvancedCountdownTimer.this) {
				// Stops a tick that was already being handled when pause ran.
				if (mPaused) {
					return;
				}
				if (mRemainTime <= 0) {
					mPaused = true;
					onFinish();
					return;
				}
				// Reported before subtracting: 60 s with a 1000 ms interval first reports (60, 0),
				// the 60th report is (1, 98), and the next tick finishes, so onTick never sees 100
				// percent.
				onTick((int) (mRemainTime / 1000), (int) ((mTotalTime - mRemainTime) * 100 / mTotalTime));
				mRemainTime -= mCountdownInterval;
				sendEmptyMessageDelayed(MSG_TICK, mCountdownInterval);
			}
		}
	};

	/**
	 * @param seconds 总时间（秒）
	 * @param countDownInterval 回调间隔（毫秒）
	 */
	public AdvancedCountdownTimer(long seconds, long countDownInterval) {
		mTotalTime = seconds * 1000;
		mCountdownInterval = countDownInterval;
	}

	/**
	 * 从头开始计时，立即回调一次剩余时间
	 */
	public final synchronized AdvancedCountdownTimer start() {
		mHandler.removeMessages(MSG_TICK);
		mRemainTime = mTotalTime;
		mPaused = false;
		mHandler.sendEmptyMessage(MSG_TICK);
		return this;
	}

	/**
	 * 暂停计时
	 */
	public final synchronized void pause() {
		mPaused = true;
		mHandler.removeMessages(MSG_TICK);
	}

	/**
	 * 从暂停处继续计时
	 */
	public final synchronized void resume() {
		// Does nothing before start or after finish, because mRemainTime is then 0 or less.
		if (mPaused && mRemainTime > 0) {
			mPaused = false;
			// Waits a full interval, and the remaining time was already reduced by the last tick
			// before the pause.
			mHandler.sendEmptyMessageDelayed(MSG_TICK, mCountdownInterval);
		}
	}

	/**
	 * @param secondsUntilFinished 剩余时间（秒）
	 * @param percent 已用时间的百分比
	 */
	public abstract void onTick(int secondsUntilFinished, int percent);

	public abstract void onFinish();
}
