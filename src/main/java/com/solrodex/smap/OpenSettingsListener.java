/*
 * Click handler that starts SettingsActivity from the menu list screen, with no extras and no
 * result expected.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** アプリ設定画面ボタン　リスナー */
final class OpenSettingsListener implements View.OnClickListener {
	final MenuListActivity activity;
	
	OpenSettingsListener(final MenuListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		// アプリ設定画面へ遷移
		final Intent intent = new Intent(activity, SettingsActivity.class);
		activity.startActivity(intent);
	}
}
