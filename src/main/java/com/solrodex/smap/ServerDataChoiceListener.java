/*
 * Dialog button handler that adopts a fetched server save. It copies the server's bookmarks, user
 * id and save time into BookmarkRepository, then points the activity's list at the same bookmarks.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

import com.solrodex.smap.api.ServerSaveData;
import com.solrodex.smap.scenario.storage.bookmark.BookmarkRepository;

final class ServerDataChoiceListener implements DialogInterface.OnClickListener {
	/**
	 * Holds the server save that was shown in the dialog, captured when the dialog was built.
	 */
	private final ServerSaveData serverData;
	final SaveSyncCallback parent;
	
	ServerDataChoiceListener(final SaveSyncCallback parentCallback, final ServerSaveData serverData) {
		this.parent = parentCallback;
		this.serverData = serverData;
	}
	
	/**
	 * Adopts the server save as the device's bookmarks (the slots a tap restores), then relabels
	 * the slots.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// サーバーを採用
		BookmarkRepository.getInstance().setBookmarks(serverData.getBookmarks());
		BookmarkRepository.getInstance().setUserId(serverData.getUserId());
		// The save time is stored as a decimal string, the form that SaveSyncCallback later reads
		// back with Long.parseLong.
		BookmarkRepository.getInstance().setSavedTime(String.valueOf(serverData.getSavedTime()));
		parent.activity.bookmarks = serverData.getBookmarks();
		parent.activity.refreshBookmarkTexts();
	}
}
