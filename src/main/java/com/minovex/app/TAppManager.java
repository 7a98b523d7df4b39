/*
 * Tracks live Activities in insertion order, so the newest, all of one class, all but one class,
 * all above the first, or all of them can be finished. Single adds, removes and lookups
 * synchronize on the manager. The bulk finish methods loop over a snapshot from copy(), because
 * finish() removes entries from the live list while they run.
 */
package com.minovex.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中Activity的栈：BaseActivity创建时入栈，finish时出栈
 * Activity.finish()会回到removeActivity，所以遍历时都用栈的副本
 */
public class TAppManager {
	private final List<Activity> activityStack = new ArrayList<Activity>();

	public synchronized void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从栈中删除，不执行finish
	 */
	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束当前（最后入栈的）Activity
	 */
	public void finishActivity() {
		Activity activity = null;
		synchronized (this) {
			if (!activityStack.isEmpty()) {
				// The last element is the most recently added Activity. On an empty stack activity
				// stays null and finish() ignores it.
				activity = activityStack.get(activityStack.size() - 1);
			}
		}
		finish(activity);
	}

	/**
	 * 结束指定类的Activity
	 */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : copy()) {
			if (activity.getClass().equals(cls)) {
				finish(activity);
			}
		}
	}

	/**
	 * 结束指定类以外的所有Activity
	 */
	public void finishAllActivityBut(Class<?> cls) {
		for (Activity activity : copy()) {
			if (!activity.getClass().equals(cls)) {
				finish(activity);
			}
		}
	}

	/**
	 * 回到首页：结束栈底（首页）以外的所有Activity
	 */
	public void finishAllActivity() {
		List<Activity> activities = copy();
		// Stops at i > 0 so index 0, the first Activity added, survives. For a stack of [Home, A,
		// B] it finishes B, then A.
		for (int i = activities.size() - 1; i > 0; i--) {
			finish(activities.get(i));
		}
	}

	/**
	 * 结束栈中所有Activity，包括首页（退出应用时）
	 */
	public void finishAll() {
		List<Activity> activities = copy();
		for (int i = activities.size() - 1; i >= 0; i--) {
			finish(activities.get(i));
		}
	}

	/**
	 * 查找指定类的Activity（有多个时取最后入栈的），没有时返回null
	 */
	public synchronized Activity findActivity(Class<?> cls) {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).getClass().equals(cls)) {
				return activityStack.get(i);
			}
		}
		return null;
	}

	/**
	 * Snapshot taken under the lock, so removals made through finish() cannot disturb a loop over
	 * it.
	 */
	private synchronized List<Activity> copy() {
		return new ArrayList<Activity>(activityStack);
	}

	private void finish(Activity activity) {
		if (activity != null) {
			// Removed before finish(), so the entry is gone even if the Activity never calls
			// removeActivity itself. A second removal is harmless because List.remove returns
			// false when the item is absent.
			removeActivity(activity);
			activity.finish();
		}
	}
}
