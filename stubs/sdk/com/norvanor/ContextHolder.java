/*
 * The single holder keeps the activity until replaced.
 */
package com.norvanor;

import android.content.Context;

/**
 * Stand-in for the Chartboost SDK's shared holder (as the vendored com.norvanor files name it): it
 * holds the context that the SDK's onCreate ({@link c_2}) was given, and a reloader.
 */
public class ContextHolder {
	private static final ContextHolder instance = new ContextHolder();

	/** The context handed over by c_2's onCreate; null until then. */
	Context context;
	Reloader reloader;

	interface Reloader {
		void reload();
	}

	public enum Action {
	}

	public static ContextHolder getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}
}
