package com.solrodex.smap;

import android.view.View;
import com.solrodex.smap.api.BookmarkUploader;

/** The free story: fetches it, then plays it. */
final class FreeButtonClickListener implements View.OnClickListener {
	final BuyStoryDetailActivity activity;

	FreeButtonClickListener(final BuyStoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		new BookmarkUploader(activity, activity.iabListener).load(activity.freeStoryName);
	}
}
