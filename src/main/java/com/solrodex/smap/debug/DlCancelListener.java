/*
 * Click handler that closes the DL list through the owning DebugTool.
 */
package com.solrodex.smap.debug;

import android.view.View;

/** Cancel of the DL list: closes it. */
final class DlCancelListener implements View.OnClickListener {
	final DebugTool tool;

	DlCancelListener(final DebugTool tool) {
		this.tool = tool;
	}

	@Override
	public void onClick(final View v) {
		tool.hidePanel();
	}
}
