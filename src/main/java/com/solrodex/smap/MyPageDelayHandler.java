/*
 * Handler that, when its message arrives, picks GoMyPageActivity's next screen and then finishes
 * that activity. It opens the new-mail notice or My page.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solrodex.smap.data.ApiClient;

/**
 * After the short wait of GoMyPageActivity, opens My page (after the first start, with mail on,
 * the new-mail notice instead when the server had new mail) and closes the wait screen.
 */
final class MyPageDelayHandler extends Handler {
	final GoMyPageActivity activity;

	MyPageDelayHandler(final GoMyPageActivity activity) {
		// The handler is bound to the main looper, so handleMessage runs on the UI thread and can
		// start activities.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		// Because && stops at the first false test, the server is asked for the mail count only
		// after the first start and when mail_type is "1". A count of 0 falls back to My page.
		if (!activity.isFirstStarting() && "1".equals(ResourceLookup.getString("mail_type"))
				&& ApiClient.getInstance().receiveMails(SessionInfo.getUserId()) > 0) {
			activity.startActivity(new Intent(activity, YouHaveGotMailActivity.class));
		} else {
			activity.startMypage(null);
		}
		activity.finish();
	}
}
