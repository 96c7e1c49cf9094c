/*
 * Moves past the opening movie once it has played to its end; the finished player is not used.
 */
package com.solrodex.smap;

import android.media.MediaPlayer;

/** At the end of the opening movie, goes on to the next screen. */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final OpeningMovieActivity activity;

	VideoCompletionListener(final OpeningMovieActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		activity.moveToNextScreen();
	}
}
