/*
 * Begins playback once the movie has been prepared, through the activity's videoView rather than
 * the player passed in.
 */
package com.solrodex.smap;

import android.media.MediaPlayer;

/** Starts the opening movie once it is ready. */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final OpeningMovieActivity activity;

	VideoPreparedListener(final OpeningMovieActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		activity.videoView.start();
	}
}
