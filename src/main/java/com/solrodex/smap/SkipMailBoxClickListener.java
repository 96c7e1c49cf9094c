/*
 * Leaves the mail screen for My page.
 */
package com.solrodex.smap;

import android.view.View;

/** "Skip": goes back to My page. */
final class SkipMailBoxClickListener implements View.OnClickListener {
	final YouHaveGotMailActivity activity;

	SkipMailBoxClickListener(final YouHaveGotMailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.startMypage(v);
		// Finishing after starting My page keeps the mail screen off the back stack.
		activity.finish();
	}
}
