/*
 * Button handler for the continue dialog. It dismisses SmapBaseActivity's confirmDialog and then
 * opens the database file at the path captured when this handler was built.
 */
package com.solrodex.smap;

import android.view.View;

/** "Continue" in the continue dialog: opens the chapter where it was left. */
final class ContinueListener implements View.OnClickListener {
	final SmapBaseActivity activity;
	final String path;

	ContinueListener(final SmapBaseActivity activity, final String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onClick(final View v) {
		activity.confirmDialog.dismiss();
		activity.openDbFile(path);
	}
}
