/*
 * Click handler that starts InviteActivity from the menu list screen, with no extras and no result
 * expected.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/**
 * 招待機能設定へのリスナー
 *
 */
final class OpenInviteListener implements View.OnClickListener {
	final MenuListActivity activity;
	
	OpenInviteListener(final MenuListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		// 招待機能設定画面へ遷移
		final Intent intent = new Intent(activity, InviteActivity.class);
		activity.startActivity(intent);
	}
}
