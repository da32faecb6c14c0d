/*
 * Keeps one process-wide registry of live activities, keyed by class name and held through soft
 * references. Other code can use it to check whether a screen is open, finish every screen of one
 * class, or finish all screens before calling exit.
 */
package com.dorvozo.zhongchou28.util;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class AppManager {

	private static AppManager activityManager;

	private Context context;

	/**
	 * One slot per class name, so registering a second instance of the same class replaces the
	 * first. A slot can also read empty once the garbage collector clears its reference.
	 */
	private final HashMap<String, SoftReference<Activity>> taskMap = new HashMap<String, SoftReference<Activity>>();

	/**
	 * Lazily creates the single instance. The context from the first call is kept, and later
	 * arguments are ignored.
	 */
	public static AppManager getActivityManager(Context context) {
		if (null == activityManager) {
			activityManager = new AppManager(context);
		}
		return activityManager;
	}

	private AppManager(Context context) {
		this.context = context;
	}

	public final void putActivity(Activity atv) {
		taskMap.put(atv.getClass().getName(), new SoftReference<Activity>(atv));
	}

	public final boolean hasActivity(String key) {
		return (null != taskMap.get(key) && null != taskMap.get(key).get());
	}

	public final void removeActivity(Activity atv) {
		taskMap.remove(atv.getClass().getName());
	}

	/**
	 * 结束栈中所有指定的activity
	 * 
	 * @param cls
	 *            : 要结束的activity的类对象
	 */
	public void killActivity(Class<?> cls) {
		for (Map.Entry<String, SoftReference<Activity>> entry : taskMap
				.entrySet()) {
			SoftReference<Activity> activityReference = entry.getValue();
			Activity activity = activityReference.get();

			// Matching activities are finished but their entries stay in the map until
			// removeActivity runs.
			if (null != activity && activity.getClass().equals(cls))
				activity.finish();
		}
	}

	public final void finishAllActivity() {
		for (Map.Entry<String, SoftReference<Activity>> entry : taskMap
				.entrySet()) {
			SoftReference<Activity> activityReference = entry.getValue();
			Activity activity = activityReference.get();

			if (null != activity) {
				activity.finish();
			}
		}
		taskMap.clear();
	}

	public final void exit() {
		System.exit(0);
	}
}
