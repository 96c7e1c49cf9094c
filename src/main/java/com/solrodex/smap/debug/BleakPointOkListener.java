package com.solrodex.smap.debug;

import android.view.View;
import android.widget.EditText;

/** OK of the breakpoint pane: keeps the typed breakpoint. */
final class BleakPointOkListener implements View.OnClickListener {
	final DebugTool tool;
	final EditText breakPoint;

	BleakPointOkListener(final DebugTool tool, final EditText breakPoint) {
		this.tool = tool;
		this.breakPoint = breakPoint;
	}

	@Override
	public void onClick(final View v) {
		PreferenceStore.getInstance().put("break_point", breakPoint.getText().toString());
		tool.hidePanel();
	}
}
