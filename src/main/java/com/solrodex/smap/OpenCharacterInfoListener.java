/*
 * Click handler that starts CharacterInfoActivity from the menu list screen, with no extras and no
 * result expected.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

final class OpenCharacterInfoListener implements View.OnClickListener {
	final MenuListActivity activity;
	
	OpenCharacterInfoListener(final MenuListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		// キャラクタ情報画面へ遷移
		final Intent intent = new Intent(activity, CharacterInfoActivity.class);
		activity.startActivity(intent);
	}
}
