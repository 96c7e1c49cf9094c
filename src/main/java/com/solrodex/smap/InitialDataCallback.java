/*
 * Completion callback for MyPageActivity's unpacking of bundled content. The unpacked mark is set
 * only on success. The wait dialog closes and start-state routing runs whatever the outcome.
 */
package com.solrodex.smap;

import com.solrodex.smap.debug.ImageLoader;

/** When the bundled content is unpacked: marks it done, closes the wait dialog and routes on. */
final class InitialDataCallback implements ImageLoader.ContentCallback {
	final MyPageActivity activity;

	InitialDataCallback(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onExtracted(final boolean success) {
		if (success) {
			activity.markTarUnpacked();
		}
		activity.dismissWaitDialog();
		activity.routeByStartState();
	}
}
