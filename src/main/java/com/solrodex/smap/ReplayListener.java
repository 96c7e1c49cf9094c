/*
 * Replays a chapter from its start when that choice is made in the continue dialog.
 */
package com.solrodex.smap;

import android.view.View;

/** "Replay from Ch.1" in the continue dialog: opens the chapter from its start. */
final class ReplayListener implements View.OnClickListener {
	final SmapBaseActivity activity;
	final String path;

	ReplayListener(final SmapBaseActivity activity, final String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onClick(final View v) {
		activity.confirmDialog.dismiss();
		// The saved state is cleared before the file at path is opened, so the opening does not
		// see the old progress.
		activity.resetSavedState();
		activity.openDbFile(path);
	}
}
