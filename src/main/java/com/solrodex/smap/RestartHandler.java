package com.solrodex.smap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Restarts the app when My page was opened with the "exit" extra. */
final class RestartHandler extends Handler {
	final MyPageActivity activity;

	RestartHandler(final MyPageActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		activity.restartApplication();
		activity.exitApplication();
	}
}
