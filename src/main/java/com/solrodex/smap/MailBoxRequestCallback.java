/*
 * Completion callback for a mail file load started by MailBoxItemClickListener.
 */
package com.solrodex.smap;

import android.content.Intent;

import com.solrodex.smap.api.BookmarkUploader;

/** The mail file fetched for a tapped mail: opens the mail with it. */
final class MailBoxRequestCallback implements BookmarkUploader.BookMarkLoadListener {
	final MailBoxItemClickListener listener;

	MailBoxRequestCallback(final MailBoxItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onLoaded(final int status, final String path, final String detail) {
		// The static flag is cleared on every result, failed or not.
		MailBoxActivity.pendingRefresh = false;
		if (path != null) {
			// The activity's own launch intent is copied with "filePath" added, so the same screen
			// starts again with the file.
			final Intent intent = new Intent(listener.activity.getIntent());
			intent.putExtra("filePath", path);
			listener.activity.startActivity(intent);
		}
	}
}
