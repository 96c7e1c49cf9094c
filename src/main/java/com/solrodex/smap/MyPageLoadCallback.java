/*
 * Receives the chapter load response. It clears the static sChapterLoading flag, then passes the
 * JSON string to MyPageActivity, ignoring the error and status codes.
 */
package com.solrodex.smap;

import com.solrodex.smap.api.BookmarkUploader;

final class MyPageLoadCallback implements BookmarkUploader.BookMarkLoadListener {
	final MyPageActivity activity;

	MyPageLoadCallback(MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(int errorCode, String jsonString, String organizedCode) {
		MyPageActivity.sChapterLoading = false;
		
		activity.handleResponse(jsonString);
		return;
	}
}
