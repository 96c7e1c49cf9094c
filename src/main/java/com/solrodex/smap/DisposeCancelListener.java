/*
 * Dialog button handler on LoadBookMarkActivity that dismisses the dialog without touching any
 * bookmark or saved state.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

/** Cancel of the bookmark confirmation: keeps the story in progress. */
final class DisposeCancelListener implements DialogInterface.OnClickListener {
	final LoadBookMarkActivity activity;

	DisposeCancelListener(final LoadBookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
