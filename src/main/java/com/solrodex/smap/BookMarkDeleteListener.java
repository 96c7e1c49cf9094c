/*
 * Dialog button handler that loads the bookmark slot fixed at construction through the owning
 * LoadBookMarkActivity. The pressed button is ignored, so every button given this listener loads
 * the same slot.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

/**
 * 
 * ブックマーク。
 * 
 */
final class BookMarkDeleteListener implements DialogInterface.OnClickListener {
	private final int slot;
	final LoadBookMarkActivity activity;
	
	/**
	 * コンストラクタ.
	 * 
	 * @param loadBookMarkActivity コールバックの発行元アクティビティ
	 * @param slot ブックマークのスロット番号
	 */
	BookMarkDeleteListener(final LoadBookMarkActivity loadBookMarkActivity, final int slot) {
		this.activity = loadBookMarkActivity;
		this.slot = slot;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.loadBookmarkSlot(slot);
	}
}
