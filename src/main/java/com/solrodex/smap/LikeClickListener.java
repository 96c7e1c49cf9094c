/*
 * Click handler that forwards the like button's tap to MyPageActivity.openFacebookLike.
 */
package com.solrodex.smap;

import android.view.View;

/** Like button on My page: opens the Facebook like page. */
final class LikeClickListener implements View.OnClickListener {
	final MyPageActivity activity;

	LikeClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.openFacebookLike();
	}
}
