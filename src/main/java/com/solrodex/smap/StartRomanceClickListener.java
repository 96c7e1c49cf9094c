/*
 * Passes the My page button's click, with its view, to startBuyStory, which opens the shop;
 * nothing else happens here.
 */
package com.solrodex.smap;

import android.view.View;

/** "Start your romance" on My page: opens the story shop to pick a character. */
final class StartRomanceClickListener implements View.OnClickListener {
	final MyPageActivity activity;

	StartRomanceClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.startBuyStory(v);
	}
}
