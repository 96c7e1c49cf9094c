/*
 * Click handler that closes the breakpoint pane through the owning DebugTool, leaving the stored
 * breakpoint unchanged.
 */
package com.solrodex.smap.debug;

import android.view.View;

/** Cancel of the breakpoint pane: closes it. */
final class BreakPointCancelListener implements View.OnClickListener {
	final DebugTool tool;

	BreakPointCancelListener(final DebugTool tool) {
		this.tool = tool;
	}

	@Override
	public void onClick(final View v) {
		tool.hidePanel();
	}
}
