/*
 * Click handler that starts StoryCharacterInfoActivity from the menu list screen, with no extras
 * and no result expected.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** ストーリー攻略画面ボタン リスナー */
final class OpenStoryCharacterInfoListener implements View.OnClickListener {
	
	final MenuListActivity activity;
	
	OpenStoryCharacterInfoListener(final MenuListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		// ストーリー攻略画面へ遷移
		final Intent intent = new Intent(activity, StoryCharacterInfoActivity.class);
		activity.startActivity(intent);
	}
}
