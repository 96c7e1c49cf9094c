/*
 * Dialog button handler that dismisses the dialog and takes no other action, whichever button was
 * pressed.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

/** Cancel of the continue dialog: leaves things as they were. */
final class CancelListener implements DialogInterface.OnClickListener {
	final SmapBaseActivity activity;

	CancelListener(final SmapBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
