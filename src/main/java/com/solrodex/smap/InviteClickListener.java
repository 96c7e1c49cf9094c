/*
 * One click handler for all of InviteActivity's buttons. It compares the clicked view's id with
 * the button ids the activity holds and calls the matching action. An id that matches none is
 * ignored.
 */
package com.solrodex.smap;

import android.view.View;

/** The invite screen's buttons: copy, Facebook, Twitter, mail, send the friend's code, bonus. */
final class InviteClickListener implements View.OnClickListener {
	final InviteActivity activity;

	InviteClickListener(final InviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// The ids are read from the activity at click time, so they must be set before any button
		// can be tapped.
		final int id = v.getId();
		if (id == activity.copyButtonId) {
			activity.copyShareUrl();
		} else if (id == activity.facebookButtonId) {
			activity.openFacebookTop();
		} else if (id == activity.twitterButtonId) {
			activity.shareToTwitter();
		} else if (id == activity.mailButtonId) {
			activity.shareByMail();
		} else if (id == activity.okButtonId) {
			activity.sendFriendCode();
		} else if (id == activity.bonusButtonId) {
			activity.openPhotoBonus();
		}
	}
}
