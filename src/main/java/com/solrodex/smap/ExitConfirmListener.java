/*
 * Dialog button handler that calls exitApplication for the positive button only. Negative and
 * neutral buttons do nothing here.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

/** The exit confirmation: OK ends the app. */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final SmapBaseActivity activity;

	ExitConfirmListener(final SmapBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.exitApplication();
		}
	}
}
