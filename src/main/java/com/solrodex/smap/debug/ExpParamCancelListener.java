/*
 * Click handler that closes the exp param pane through the owning DebugTool without storing a
 * value.
 */
package com.solrodex.smap.debug;

import android.view.View;

/** Cancel of the exp param pane: closes it. */
final class ExpParamCancelListener implements View.OnClickListener {
	final DebugTool tool;

	ExpParamCancelListener(final DebugTool tool) {
		this.tool = tool;
	}

	@Override
	public void onClick(final View v) {
		tool.hidePanel();
	}
}
