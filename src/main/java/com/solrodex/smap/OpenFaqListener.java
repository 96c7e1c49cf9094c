/*
 * Click handler that starts FaqListActivity from the menu list screen, with no extras and no
 * result expected.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

final class OpenFaqListener implements View.OnClickListener {
	final MenuListActivity activity;
	
	OpenFaqListener(final MenuListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		// FAQ画面へ遷移
		final Intent intent = new Intent(activity, FaqListActivity.class);
		activity.startActivity(intent);
	}
}
