/*
 * Records the arguments and returns at once.
 */
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tapjoy SDK's TapjoyConnect: only the member the app calls. It connects to
 * nothing; each call is recorded in {@link #calls} ("name arg arg") for tests to read.
 */
public class TapjoyConnect {
	public static final List<String> calls = new ArrayList<String>();

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		calls.add("requestTapjoyConnect " + appId + " " + secretKey);
	}
}
