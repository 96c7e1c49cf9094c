/*
 * The delegate gets no callbacks; one-argument a, c and e ignore their activity.
 */
package com.norvanor;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Chartboost SDK's main class as the app names it (obfuscated c_2): only the
 * members the app calls. It shows no ads. a(activity, id, sig, delegate) is the SDK's onCreate: it
 * hands the activity to {@link ContextHolder}, as OrientationManager expects; every call is recorded
 * in {@link #calls} ("name arg arg") for tests to read.
 */
public class c_2 {
	public static final List<String> calls = new ArrayList<String>();
	private static final c_2 instance = new c_2();

	public static c_2 a() {
		return instance;
	}

	public void a(Activity activity, String appId, String appSignature, Object delegate) {
		calls.add("onCreate " + appId + " " + appSignature);
		ContextHolder.getInstance().context = activity;
	}

	public void a(Activity activity) {
		calls.add("onStart");
	}

	public void b() {
		calls.add("startSession");
	}

	public void g() {
		calls.add("showInterstitial");
	}

	public void c(Activity activity) {
		calls.add("onStop");
	}

	public void e(Activity activity) {
		calls.add("onPause");
	}
}
