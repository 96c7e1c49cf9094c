/*
 * The manager argument is ignored; params join as a=1&b=x, unencoded.
 */
package jp.appAdForce.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AppAdForce (F.O.X) SDK's LtvManager: only the members the app calls. It sends
 * nothing; each conversion is recorded in {@link #calls} ("sendLtvConversion id buid params").
 */
public class LtvManager {
	public static final List<String> calls = new ArrayList<String>();
	private final StringBuilder params = new StringBuilder();

	public LtvManager(AdManager manager) {
	}

	public void addParam(String name, String value) {
		params.append(params.length() > 0 ? "&" : "").append(name).append('=').append(value);
	}

	public void addParam(String name, int value) {
		addParam(name, String.valueOf(value));
	}

	public void sendLtvConversion(int ltvId, String buid) {
		calls.add("sendLtvConversion " + ltvId + " " + buid + " " + params);
	}
}
