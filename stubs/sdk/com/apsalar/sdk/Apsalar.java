package com.apsalar.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the Apsalar analytics SDK: only the members the app calls. It sends nothing; each call
 * is recorded in {@link #calls} ("name arg arg") for tests to read.
 */
public class Apsalar {
	/**
	 * Calls are only recorded here; nothing is sent, unlike the real Apsalar SDK, which reports
	 * them.
	 */
	public static final List<String> calls = new ArrayList<String>();

	public static void setFBAppId(String fbAppId) {
		calls.add("setFBAppId " + fbAppId);
	}

	public static void startSession(Context context, String apiKey, String secret) {
		calls.add("startSession " + apiKey + " " + secret);
	}

	public static void eventJSON(String eventName, JSONObject json) {
		calls.add("eventJSON " + eventName + " " + json);
	}
}
