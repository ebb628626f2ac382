/*
 * Stand-in for EasyTracker of the Google Analytics v3 SDK (libGoogleAnalyticsServices), which no
 * package registry serves. It has only the members the app calls: getInstance, activityStart and
 * activityStop. It sends and stores nothing; it only logs which screen started or stopped.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	private static final String TAG = "EasyTracker";
	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.v(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.v(TAG, "activityStop " + activity.getClass().getName());
	}
}
