package com.solrodex.smap.debug;

import com.solrodex.smap.api.BookmarkUploader;

/** A chapter fetched from the DL list: closes the tool and plays it. */
final class DownloadListener implements BookmarkUploader.BookMarkLoadListener {
	final DebugTool tool;

	DownloadListener(final DebugTool tool) {
		this.tool = tool;
	}

	@Override
	public void onLoaded(final int status, final String path, final String detail) {
		if (path != null) {
			tool.dismiss();
			tool.activity.startScenario(path, false);
		}
	}
}
