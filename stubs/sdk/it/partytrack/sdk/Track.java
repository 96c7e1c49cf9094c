/*
 * setDebugMode alters no behaviour here; prices appear as float text, so 120 becomes 120.0.
 */
package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PartyTrack SDK's Track: only the members the app calls. It sends nothing; each
 * call is recorded in {@link #calls} ("name arg arg") for tests to read.
 */
public class Track {
	public static final List<String> calls = new ArrayList<String>();

	public static void setDebugMode(boolean debug) {
		calls.add("setDebugMode " + debug);
	}

	public static void start(Context context, int appId, String appKey) {
		calls.add("start " + appId + " " + appKey);
	}

	public static void setOptionalparam(String name, String value) {
		calls.add("setOptionalparam " + name + " " + value);
	}

	public static void event(int eventId) {
		calls.add("event " + eventId);
	}

	public static void payment(String itemName, float price, String currency, int quantity) {
		calls.add("payment " + itemName + " " + price + " " + currency + " " + quantity);
	}
}
