/*
 * Click handler for bookmark slot 0. It does nothing when that slot has no bookmark. When a
 * bookmark is already loaded it asks the user to confirm discarding it, and otherwise it loads
 * slot 0.
 */
package com.solrodex.smap;

import android.view.View;

final class BookMarkSlot0ClickListener implements View.OnClickListener {
	final LoadBookMarkActivity activity;
	
	/**
	 * コンストラクタ.
	 * 
	 * @param loadBookMarkActivity コールバックの発行元アクティビティ
	 */
	BookMarkSlot0ClickListener(final LoadBookMarkActivity loadBookMarkActivity) {
		this.activity = loadBookMarkActivity;
	}
	
	@Override
	public void onClick(final View v) {
		// ブックマークを設定していなければなにもしない.
		if (!activity.hasBookmark[0]) {
			return;
		}

		// リプレイモードの場合
		if (activity.isBookmarkLoaded()) {
			activity.showDisposeConfirm(0);
		// ロードモードの場合
		} else {
			activity.loadBookmarkSlot(0);
		}
	}
}
