package com.solrodex.smap;

import com.solrodex.smap.api.BookmarkUploader;

/** A chapter fetched from the story shop: plays it. */
final class BuyStoryIabListener implements BookmarkUploader.BookMarkLoadListener {
	final BuyStoryDetailActivity activity;

	BuyStoryIabListener(final BuyStoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(final int status, final String path, final String detail) {
		if (path != null) {
			activity.startScenario(path, false);
		}
	}
}
