/*
 * Receives each line of the long-text check, appends it to the loader's text view and scrolls the
 * loader's scroll view to the bottom.
 */
package com.solrodex.smap.debug;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/** Shows each finding of the long-text check (the message's text) and scrolls to it. */
final class CheckTextHandler extends Handler {
	final DebugTool.ScenarioTextLoader loader;

	CheckTextHandler(final DebugTool.ScenarioTextLoader loader) {
		// Bound to the main looper, so LoadTask can post from its worker thread while the views
		// are only touched on the UI thread.
		super(Looper.getMainLooper());
		this.loader = loader;
	}

	@Override
	public void handleMessage(final Message msg) {
		loader.tv.append(msg.obj + "\n");
		loader.sl.fullScroll(View.FOCUS_DOWN);
	}
}
