/*
 * Rebuilds the story detail screen after PurchaseRegistApi reports a purchase, so that the screen
 * reads the meta data which that call has just set.
 */
package com.solrodex.smap;

import com.solrodex.smap.api.PurchaseRegistApi;

/** A registered purchase: redraws the screen with the meta data that shows it bought. */
final class PurchaseResultCallback implements PurchaseRegistApi.ResultListener {
	final StoryDetailActivity activity;

	PurchaseResultCallback(final StoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRegistered(final boolean success) {
		// A failed registration leaves the screen as it is.
		if (success) {
			activity.recreate();
		}
	}
}
