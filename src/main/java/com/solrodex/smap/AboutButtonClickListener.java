/*
 * Click handler that opens CharacterDetailActivity for the characterId held by the
 * BuyStoryDetailActivity it was built with.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** About: opens the character's detail. */
final class AboutButtonClickListener implements View.OnClickListener {
	final BuyStoryDetailActivity activity;

	AboutButtonClickListener(final BuyStoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final Intent intent = new Intent(activity, CharacterDetailActivity.class);
		// The id is read at click time, so it is the activity's current value.
		intent.putExtra("characterId", activity.characterId);
		activity.startActivity(intent);
	}
}
