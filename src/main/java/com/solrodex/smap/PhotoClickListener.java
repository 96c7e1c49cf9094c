/*
 * Click handler that starts PhotoInfoActivity from My page; My page stays on the back stack.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** Photo album button on My page: opens the album. */
final class PhotoClickListener implements View.OnClickListener {
	final MyPageActivity activity;

	PhotoClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.startActivity(new Intent(activity, PhotoInfoActivity.class));
	}
}
