/*
 * Starts a BookmarkUploader load of the activity's free story. The static
 * BuyStoryDetailActivity.fetchingChapter flag guards it, and BuyStoryIabListener clears that flag
 * when a load ends.
 */
package com.solrodex.smap;

import android.view.View;
import com.solrodex.smap.api.BookmarkUploader;

/** The free story: fetches it, then plays it; a tap while a fetch runs does nothing. */
final class FreeButtonClickListener implements View.OnClickListener {
	final BuyStoryDetailActivity activity;

	FreeButtonClickListener(final BuyStoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		if (!BuyStoryDetailActivity.fetchingChapter) {
			// The flag is set before the load starts, so any further tap is ignored until the flag
			// is cleared.
			BuyStoryDetailActivity.fetchingChapter = true;
			new BookmarkUploader(activity, activity.chapterLoadListener).load(activity.freeStoryName);
		}
	}
}
