/*
 * Moves past the opening movie when the player reports an error.
 */
package com.solrodex.smap;

import android.media.MediaPlayer;

/** A movie that cannot play is skipped; returning true keeps completion from running too. */
final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final OpeningMovieActivity activity;

	VideoErrorListener(final OpeningMovieActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		// what and extra are not read, so every error, whatever its code, skips the movie in the
		// same way.
		activity.moveToNextScreen();
		return true;
	}
}
