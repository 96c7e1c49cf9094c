/*
 * Receives the bookmark load response from BookmarkUploader. It clears the shared saveRequestSent
 * flag, then passes the JSON body to the activity without checking the error code or status code.
 */
package com.solrodex.smap;

import com.solrodex.smap.api.BookmarkUploader;

final class BookMarkLoadCallback implements BookmarkUploader.BookMarkLoadListener {
	final LoadBookMarkActivity activity;

	BookMarkLoadCallback(final LoadBookMarkActivity loadBookMarkActivity) {
		this.activity = loadBookMarkActivity;
	}

	@Override
	public void onLoaded(int errorCode, String jsonBody,
			String organizedStatusCode) {
		// The flag is cleared before the response is handled, so another request can be sent
		// whatever the outcome.
		LoadBookMarkActivity.saveRequestSent = false;
		activity.handleResponse(jsonBody);
		return;
	}
}
