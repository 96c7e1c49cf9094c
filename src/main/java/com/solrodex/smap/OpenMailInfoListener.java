/*
 * Click handler that starts MailInfoActivity from the menu list screen, with no extras and no
 * result expected.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** メール情報画面ボタン リスナー */
final class OpenMailInfoListener implements View.OnClickListener {
	final MenuListActivity activity;
	
	OpenMailInfoListener(final MenuListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		// メール情報画面へ遷移
		final Intent intent = new Intent(activity, MailInfoActivity.class);
		activity.startActivity(intent);
	}
}
