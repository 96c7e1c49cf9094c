/*
 * All loggers share one static list that nothing here clears.
 */
package com.facebook;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: only the members the app calls. It sends nothing;
 * each call is recorded in {@link #calls} ("name arg arg") for tests to read.
 */
public class AppEventsLogger {
	public static final List<String> calls = new ArrayList<String>();

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		calls.add("newLogger");
		return new AppEventsLogger();
	}

	public static void activateApp(Context context, String appId) {
		calls.add("activateApp " + appId);
	}

	public void logEvent(String eventName) {
		calls.add("logEvent " + eventName);
	}

	public void logPurchase(BigDecimal amount, Currency currency) {
		calls.add("logPurchase " + amount + " " + currency.getCurrencyCode());
	}
}
