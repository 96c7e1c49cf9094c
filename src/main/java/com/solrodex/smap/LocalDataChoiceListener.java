/*
 * Dialog button handler that keeps the device's own bookmarks. It uploads them with the current
 * time as the save time, stores the same list and time in BookmarkRepository, then refreshes the
 * slot labels.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

import com.solrodex.smap.api.SaveSyncTask;
import com.solrodex.smap.scenario.storage.bookmark.BookmarkRepository;

final class LocalDataChoiceListener implements DialogInterface.OnClickListener {
	final SaveSyncCallback parent;
	
	LocalDataChoiceListener(final SaveSyncCallback parentCallback) {
		this.parent = parentCallback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// ローカルのブックマークを送信し、自分の方を採用する。		
		long lastLog = System.currentTimeMillis();
		// One timestamp is used for both the upload and the stored save time, so the two record
		// the same moment.
		final SaveSyncTask saveSyncTask = new SaveSyncTask(parent.activity);
		saveSyncTask.upload(null, parent.activity.bookmarks, String.valueOf(lastLog));	
		BookmarkRepository.getInstance().setBookmarks(parent.activity.bookmarks);
		BookmarkRepository.getInstance().setSavedTime(String.valueOf(lastLog));
		
		parent.activity.refreshBookmarkTexts();
	}
}
