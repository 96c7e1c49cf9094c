/*
 * Click handler that closes the GO list through the owning DebugTool.
 */
package com.solrodex.smap.debug;

import android.view.View;

/** Cancel of the GO list: closes it. */
final class GoCancelListener implements View.OnClickListener {
	final DebugTool tool;

	GoCancelListener(final DebugTool tool) {
		this.tool = tool;
	}

	@Override
	public void onClick(final View v) {
		tool.hidePanel();
	}
}
