/*
 * Item handler of the DL list: it hides the panel and passes the tapped chapter name to the tool
 * to fetch and play.
 */
package com.solrodex.smap.debug;

import android.view.View;
import android.widget.AdapterView;

/** A chapter of the DL list: fetches and plays it. */
final class DlItemClickListener implements AdapterView.OnItemClickListener {
	final DebugTool tool;

	DlItemClickListener(final DebugTool tool) {
		this.tool = tool;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		tool.hidePanel();
		// The adapter's items must be Strings, or this cast throws.
		tool.playScenario((String) parent.getItemAtPosition(position));
	}
}
