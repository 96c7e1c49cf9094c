/*
 * Click handler that starts PoliciesActivity from the menu list screen, with no extras and no
 * result expected.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** 外部リンク/アプリ設定　リスナー */
final class OpenPoliciesListener implements View.OnClickListener {
	final MenuListActivity activity;
	
	OpenPoliciesListener(final MenuListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		// 外部リンク/アプリ設定画面へ遷移
		final Intent intent = new Intent(activity, PoliciesActivity.class);
		activity.startActivity(intent);
	}
}
