/*
 * Click handler that copies the breakpoint field's text into the play state store and then closes
 * the pane through the owning DebugTool.
 */
package com.solrodex.smap.debug;

import android.view.View;
import android.widget.EditText;

/** OK of the breakpoint pane: keeps the typed breakpoint. */
final class BreakPointOkListener implements View.OnClickListener {
	final DebugTool tool;
	final EditText breakPoint;

	BreakPointOkListener(final DebugTool tool, final EditText breakPoint) {
		this.tool = tool;
		this.breakPoint = breakPoint;
	}

	@Override
	public void onClick(final View v) {
		// The value goes into the play state store, so a clear() on that store also drops the
		// breakpoint.
		PreferenceStore.getInstance().setBreakPoint(breakPoint.getText().toString());
		tool.hidePanel();
	}
}
