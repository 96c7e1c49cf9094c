/*
 * Completion callback for a chapter load on BuyStoryDetailActivity.
 */
package com.solrodex.smap;

import com.solrodex.smap.api.BookmarkUploader;

/** A chapter fetched from the story shop: lets the next fetch go, reads its names, plays it. */
final class BuyStoryIabListener implements BookmarkUploader.BookMarkLoadListener {
	final BuyStoryDetailActivity activity;

	BuyStoryIabListener(final BuyStoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(final int status, final String path, final String detail) {
		// The static flag is cleared first, whatever the outcome, so a failed load does not block
		// later taps.
		BuyStoryDetailActivity.fetchingChapter = false;
		if (path != null) {
			// Chapter names are read only for status 200, but any non-null path still starts the
			// scenario.
			if (status == 200) {
				activity.loadChapterNames(path);
			}
			activity.startScenario(path, false);
		}
	}
}
