package com.solrodex.smap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** After the short wait of GoMyPageActivity, opens My page and closes the wait screen. */
final class MyPageDelayHandler extends Handler {
	final GoMyPageActivity activity;

	MyPageDelayHandler(final GoMyPageActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		activity.startMypage(null);
		activity.finish();
	}
}
