/*
 * The constructor ignores its context; updateFrom2_10_4g only records its name.
 */
package jp.appAdForce.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AppAdForce (F.O.X) SDK's AdManager: only the members the app calls. It sends
 * nothing; each call is recorded in {@link #calls} ("name arg arg") for tests to read.
 */
public class AdManager {
	public static final List<String> calls = new ArrayList<String>();

	public static void updateFrom2_10_4g() {
		calls.add("updateFrom2_10_4g");
	}

	public AdManager(Context context) {
		calls.add("new");
	}

	public void sendConversion(String scheme) {
		calls.add("sendConversion " + scheme);
	}

	public void sendConversion(String scheme, String buid) {
		calls.add("sendConversion " + scheme + " " + buid);
	}
}
