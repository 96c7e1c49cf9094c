/*
 * Restarts the app when the system-error dialog is confirmed.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

/** OK of the system-error dialog: restarts the app. */
final class SystemErrorOkListener implements DialogInterface.OnClickListener {
	final MyPageActivity activity;

	SystemErrorOkListener(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The restart is armed before exitApplication runs, the same order RestartHandler keeps;
		// the button pressed is not checked.
		activity.restartApplication();
		activity.exitApplication();
	}
}
