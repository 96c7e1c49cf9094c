/*
 * Delete confirmation handler. On the positive button it asks ApiClient to delete the shown mail
 * by its id and closes MailDetailActivity; other buttons do nothing.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

import com.solrodex.smap.data.ApiClient;

/** The delete confirmation of a mail: OK deletes it and closes the mail. */
final class MailDeleteDialogListener implements DialogInterface.OnClickListener {
	final MailDetailActivity activity;

	MailDeleteDialogListener(final MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			ApiClient.getInstance().deleteMail(activity.mail.getMailId());
			activity.finish();
		}
	}
}
