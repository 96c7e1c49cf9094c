/*
 * getInstance ignores its context; the real EasyTracker reads its settings from it.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics v3's EasyTracker: only the members the app calls. It sends nothing;
 * each call is recorded in {@link #calls} ("name ActivityClass") for tests to read.
 */
public class EasyTracker {
	public static final List<String> calls = new ArrayList<String>();
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void activityStart(Activity activity) {
		calls.add("activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		calls.add("activityStop " + activity.getClass().getSimpleName());
	}
}
