package com.selnedor.tv.core;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the activities that are open, in the order they were created.
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final Stack<Activity> activities = new Stack<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Called as the activity is destroyed: it leaves the list.
	 */
	public void finishActivity(Activity activity) {
		activities.remove(activity);
	}
}
