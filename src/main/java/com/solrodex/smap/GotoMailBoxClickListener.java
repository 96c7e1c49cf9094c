/*
 * Opens MailInfoActivity and finishes the new-mail notice, so Back from the mail screen does not
 * return to the notice.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** "Go to inbox": opens the mail screen. */
final class GotoMailBoxClickListener implements View.OnClickListener {
	final YouHaveGotMailActivity activity;

	GotoMailBoxClickListener(final YouHaveGotMailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.startActivity(new Intent(activity, MailInfoActivity.class));
		activity.finish();
	}
}
