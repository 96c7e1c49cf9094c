/*
 * Click handler that starts MailInfoActivity from My page; My page stays on the back stack.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** Mailbox button on My page: opens the mail screen. */
final class MailboxClickListener implements View.OnClickListener {
	final MyPageActivity activity;

	MailboxClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.startActivity(new Intent(activity, MailInfoActivity.class));
	}
}
