/*
 * Skips the opening movie when a touch is released.
 */
package com.solrodex.smap;

import android.view.MotionEvent;
import android.view.View;

/** A tap on the opening movie (on release) skips it. */
final class VideoTouchListener implements View.OnTouchListener {
	final OpeningMovieActivity activity;

	VideoTouchListener(final OpeningMovieActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.moveToNextScreen();
		}
		// Every event is consumed, ACTION_DOWN included; that is what lets the later ACTION_UP
		// reach this listener at all.
		return true;
	}
}
