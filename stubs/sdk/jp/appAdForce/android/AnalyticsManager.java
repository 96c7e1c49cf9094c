/*
 * The context argument is ignored here.
 */
package jp.appAdForce.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AppAdForce (F.O.X) SDK's AnalyticsManager: only the member the app calls. It
 * sends nothing; each call is recorded in {@link #calls} for tests to read.
 */
public class AnalyticsManager {
	public static final List<String> calls = new ArrayList<String>();

	public static void sendStartSession(Context context) {
		calls.add("sendStartSession");
	}
}
