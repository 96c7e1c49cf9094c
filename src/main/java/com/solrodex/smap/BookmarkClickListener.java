/*
 * Click handler that starts LoadBookMarkActivity from My page. My page is not finished, so Back
 * returns to it.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** Bookmark button on My page: opens the bookmarks. */
final class BookmarkClickListener implements View.OnClickListener {
	final MyPageActivity activity;

	BookmarkClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.startActivity(new Intent(activity, LoadBookMarkActivity.class));
	}
}
