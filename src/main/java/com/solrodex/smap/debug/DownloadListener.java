/*
 * Download result handler for the DL list: a non-null path means success and is shown; otherwise
 * the status and detail are shown.
 */
package com.solrodex.smap.debug;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.BookmarkUploader;

/** A chapter fetched from the DL list: tells where it was saved, or why it was not. */
final class DownloadListener implements BookmarkUploader.BookMarkLoadListener {
	final DebugTool tool;

	DownloadListener(final DebugTool tool) {
		this.tool = tool;
	}

	@Override
	public void onLoaded(final int status, final String path, final String detail) {
		// Nothing is shown when the tool has no activity.
		if (tool.activity != null) {
			SgpUtility.showMessage(tool.activity, path != null ? "DL完了: " + path : "DL失敗: " + status + " " + detail);
		}
	}
}
