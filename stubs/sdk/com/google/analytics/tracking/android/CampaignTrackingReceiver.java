/*
 * Starts no tracking service, unlike Google Analytics' receiver.
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics v3's campaign (install referrer) receiver. It only keeps each intent
 * it is given in {@link #received}.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
	public static final List<Intent> received = new ArrayList<Intent>();

	@Override
	public void onReceive(Context context, Intent intent) {
		received.add(intent);
	}
}
