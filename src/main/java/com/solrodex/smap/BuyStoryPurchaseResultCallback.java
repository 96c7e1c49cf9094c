/*
 * Callback for the server registration of a purchase made on BuyStoryDetailActivity.
 */
package com.solrodex.smap;

import com.solrodex.smap.api.PurchaseRegistApi;

/** A registered purchase: redraws the screen with the meta data that shows it bought. */
final class BuyStoryPurchaseResultCallback implements PurchaseRegistApi.ResultListener {
	final BuyStoryDetailActivity activity;

	BuyStoryPurchaseResultCallback(final BuyStoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRegistered(final boolean success) {
		if (success) {
			// recreate rebuilds the activity from scratch. On failure the screen is left
			// unchanged.
			activity.recreate();
		}
	}
}
