package com.solrodex.smap;

import android.view.View;

/** Resume on My page: continues the current chapter. */
final class ResumeStoryClickListener implements View.OnClickListener {
	final MyPageActivity activity;

	ResumeStoryClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.resumeStory();
	}
}
