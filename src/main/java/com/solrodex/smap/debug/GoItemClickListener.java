package com.solrodex.smap.debug;

import android.view.View;
import android.widget.AdapterView;
import com.solrodex.smap.api.BookmarkUploader;

/** A label of the GO list ("chapter label"): opens that chapter afresh. */
final class GoItemClickListener implements AdapterView.OnItemClickListener {
	final DebugTool tool;

	GoItemClickListener(final DebugTool tool) {
		this.tool = tool;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final String[] entry = tool.pendingDescriptions.get(position).split(" ", 2);
		tool.pendingTitle = entry[0];
		tool.pendingText = entry.length > 1 ? entry[1] : "";
		tool.hidePanel();
		tool.activity.resetSavedState();
		new BookmarkUploader(tool.activity, tool.purchaseListener).load(tool.pendingTitle);
	}
}
