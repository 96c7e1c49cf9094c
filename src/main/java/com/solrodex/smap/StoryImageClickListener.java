/*
 * Gives the My page character image the same action as the Resume button: both call resumeStory.
 */
package com.solrodex.smap;

import android.view.View;

/** The current character's image on My page: continues the current chapter. */
final class StoryImageClickListener implements View.OnClickListener {
	final MyPageActivity activity;

	StoryImageClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.resumeStory();
	}
}
