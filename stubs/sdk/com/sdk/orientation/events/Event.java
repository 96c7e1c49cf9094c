/*
 * Both enums are empty here.
 */
package com.sdk.orientation.events;

/**
 * Stand-in for the Chartboost SDK's orientation event types (as the vendored com.norvanor files name
 * them): only the nested types that OrientationListener names.
 */
public class Event {
	public enum Type {
	}

	public enum Data {
	}
}
