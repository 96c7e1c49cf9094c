/*
 * Plays a video from a URL setting and moves on to the web view screen exactly once, whichever
 * comes first: completion, a playback error or the Skip button.
 */
package com.solrodex.sgp.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpBaseActivity;

/**
 * Plays the opening movie (setting OPENING_MOVIE); its end, an error or Skip hands on to
 * SgpWebviewActivity.
 */
public class SgpMovieActivity extends SgpBaseActivity {

	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sgp_movie_activity_layout);
		VideoView video = (VideoView) findViewById(R.id.SgpVideoView);
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				next();
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				next();
				// Returning true marks the error as handled, so VideoView shows no error dialog
				// and does not also call the completion listener.
				return true;
			}
		});
		findViewById(R.id.SgpMovieSkip).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				next();
			}
		});
		// The listeners are set before start so an early error or completion is not missed; an
		// unset setting gives "" from getUrl.
		video.setVideoURI(Uri.parse(getConfig().getUrl("OPENING_MOVIE")));
		video.start();
	}

	final void next() {
		// Guards against starting the next screen twice, for example when Skip is pressed and the
		// video then ends during finish.
		if (!done) {
			done = true;
			startActivity(new Intent(this, SgpWebviewActivity.class));
			finish();
		}
	}
}
