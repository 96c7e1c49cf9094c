/*
 * Positive handler of the overwrite dialog. It resets the saved state first and then opens the
 * database file at the captured path.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

/** OK of the overwrite dialog: drops the story in progress and opens the chapter. */
final class OverwriteOkListener implements DialogInterface.OnClickListener {
	final SmapBaseActivity activity;
	final String path;

	OverwriteOkListener(final SmapBaseActivity activity, final String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.resetSavedState();
		activity.openDbFile(path);
	}
}
