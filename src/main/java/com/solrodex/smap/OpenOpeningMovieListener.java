/*
 * Click handler that starts OpeningMovieActivity from the menu list screen.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

final class OpenOpeningMovieListener implements View.OnClickListener {
	final MenuListActivity activity;

	OpenOpeningMovieListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// オープニングムービー画面へ遷移
		final Intent intent = new Intent(activity, OpeningMovieActivity.class);
		// The value 1 travels as an int extra named request_code; it is not a
		// startActivityForResult code.
		intent.putExtra("request_code", 1);
		activity.startActivity(intent);
	}
}
