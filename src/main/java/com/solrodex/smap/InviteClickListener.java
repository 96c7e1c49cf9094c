package com.solrodex.smap;

import android.view.View;

/**
 * One listener for the invite screen's six buttons, told apart by comparing the view id with the
 * ids stored on InviteActivity.
 */
final class InviteClickListener implements View.OnClickListener {

	final InviteActivity activity;

	InviteClickListener(final InviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int buttonId = v.getId();
		if (buttonId == activity.copyButtonId) {
			activity.setHeaderLayout();
		} else if (buttonId == activity.facebookButtonId) {
			activity.openFacebookTop();
		} else if (buttonId == activity.twitterButtonId) {
			activity.shareToTwitter();
		} else if (buttonId == activity.mailButtonId) {
			activity.shareByMail();
		} else if (buttonId == activity.okButtonId) {
			activity.setSaveButton();
		} else if (buttonId == activity.bonusButtonId) {
			activity.hideSystemUi();
		}
	}
}
