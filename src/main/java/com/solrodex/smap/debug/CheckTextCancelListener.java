/*
 * Click handler that closes the long-text check pane through the owning DebugTool; it does not
 * cancel a check already running.
 */
package com.solrodex.smap.debug;

import android.view.View;

/** Cancel of the long-text check pane: closes it. */
final class CheckTextCancelListener implements View.OnClickListener {
	final DebugTool tool;

	CheckTextCancelListener(final DebugTool tool) {
		this.tool = tool;
	}

	@Override
	public void onClick(final View v) {
		tool.hidePanel();
	}
}
