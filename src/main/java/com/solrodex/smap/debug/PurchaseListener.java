package com.solrodex.smap.debug;

import com.solrodex.smap.api.BookmarkUploader;

/** A chapter fetched from the GO list: closes the tool and opens it. */
final class PurchaseListener implements BookmarkUploader.BookMarkLoadListener {
	final DebugTool tool;

	PurchaseListener(final DebugTool tool) {
		this.tool = tool;
	}

	@Override
	public void onLoaded(final int status, final String path, final String detail) {
		if (path != null) {
			tool.dismiss();
			tool.activity.openDbFile(path);
		}
	}
}
