/*
 * Touch handler that opens the news list when the finger lifts.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

/** The news text on My page: a tap (on release) opens the news list; it takes every touch. */
final class NewsTouchListener implements View.OnTouchListener {
	final MyPageActivity activity;

	NewsTouchListener(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.startActivity(new Intent(activity, NewsListActivity.class));
		}
		// Returning true consumes every event, so the view's own touch handling, including clicks,
		// does not run.
		return true;
	}
}
