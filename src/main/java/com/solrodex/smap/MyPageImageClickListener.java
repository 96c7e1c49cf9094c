/*
 * Click handler that passes the tapped view on to MyPageActivity.startBuyStory.
 */
package com.solrodex.smap;

import android.view.View;

/** My page image while no story is shown on it: opens the story shop to pick a character. */
final class MyPageImageClickListener implements View.OnClickListener {
	final MyPageActivity activity;

	MyPageImageClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.startBuyStory(v);
	}
}
