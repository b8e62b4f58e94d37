// Stand-in for the analytics library's EasyTracker: the analytics service is not rebuilt here.
// It only lets the activities' onStart and onStop calls run, and records or sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
