package com.solrodex.smap;

import com.solrodex.smap.api.PurchaseRegistApi;
import com.solrodex.smap.data.DataManager;

/** A registered purchase: fetches the meta data again and redraws the screen with it. */
final class PurchaseResultCallback2 implements PurchaseRegistApi.ResultListener {
	final BuyStoryDetailActivity activity;

	PurchaseResultCallback2(final BuyStoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRegistered(final boolean success) {
		if (success && DataManager.fetchMetaData(activity)) {
			activity.recreate();
		}
	}
}
