/*
 * Click handler in the menu that starts StartupGuideListActivity; the menu stays on the back
 * stack.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** Start-up guide button of the menu: opens the guide list. */
final class GuideClickListener implements View.OnClickListener {
	final MenuListActivity activity;

	GuideClickListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.startActivity(new Intent(activity, StartupGuideListActivity.class));
	}
}
