/*
 * Dialog button handler that dismisses the dialog; the saved state is left as it was.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

/** Cancel of the overwrite dialog: leaves the story in progress. */
final class OverwriteCancelListener implements DialogInterface.OnClickListener {
	final SmapBaseActivity activity;

	OverwriteCancelListener(final SmapBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
