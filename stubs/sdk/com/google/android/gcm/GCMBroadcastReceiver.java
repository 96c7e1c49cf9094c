/*
 * The service class is fixed, not package-derived.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM helper library's broadcast receiver: the push service delivers a message as
 * the broadcast RECEIVE, which this hands on to the app's GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClassName(context, "com.solrodex.game.android.scf.GCMIntentService"));
	}
}
