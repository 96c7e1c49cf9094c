/*
 * Click handler that starts PhotoInfoActivity from the menu list screen, with no extras and no
 * result expected.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** フォトストーリー画面ボタン　リスナー */
final class OpenPhotoInfoListener implements View.OnClickListener {
	final MenuListActivity activity;
	
	OpenPhotoInfoListener(final MenuListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		// フォトストーリー画面へ遷移
		final Intent intent = new Intent(activity, PhotoInfoActivity.class);
		activity.startActivity(intent);
	}
}
