/*
 * Click handler that starts BuyStoryInfoActivity from the menu list screen, with no extras.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** ストーリー購入画面ボタン リスナー */
final class OpenBuyStoryInfoListener implements View.OnClickListener {
	
	/**
	 * Serves as both the intent's context and the starter of the screen.
	 */
	final MenuListActivity activity;
	
	OpenBuyStoryInfoListener(final MenuListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		// ストーリー購入画面へ遷移
		final Intent intent = new Intent(activity, BuyStoryInfoActivity.class);
		activity.startActivity(intent);
	}
}
