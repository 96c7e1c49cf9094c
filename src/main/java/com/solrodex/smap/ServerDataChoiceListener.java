package com.solrodex.smap;

import android.content.DialogInterface;

import com.solrodex.smap.api.ServerSaveData;

final class ServerDataChoiceListener implements DialogInterface.OnClickListener {
	private final ServerSaveData serverData;
	final SaveSyncCallback parent;
	
	ServerDataChoiceListener(final SaveSyncCallback parentCallback, final ServerSaveData serverData) {
		this.parent = parentCallback;
		this.serverData = serverData;
	}
	
	/**
	 * Adopts the server bookmarks as the activity's current set, then restores the back button.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// サーバーを採用
		parent.activity.bookmarks = serverData.getBookmarks();
		parent.activity.setBackButton();
	}
}
