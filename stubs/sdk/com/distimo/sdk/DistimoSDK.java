package com.distimo.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Distimo SDK: only the members the app calls. It sends nothing; each call is
 * recorded in {@link #calls} ("name arg arg") for tests to read.
 */
public class DistimoSDK {
	/**
	 * Calls are only recorded here; nothing is sent, unlike the real Distimo SDK, which reports
	 * them.
	 */
	public static final List<String> calls = new ArrayList<String>();

	public static void onCreate(Context context, String sdkKey) {
		calls.add("onCreate " + sdkKey);
	}

	public static void setUserID(String userId) {
		calls.add("setUserID " + userId);
	}

	public static void onUserRegistered() {
		calls.add("onUserRegistered");
	}

	public static void onInAppPurchase(String sku, String currency) {
		calls.add("onInAppPurchase " + sku + " " + currency);
	}
}
