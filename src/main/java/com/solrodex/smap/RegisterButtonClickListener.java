/*
 * Hands the register button's click to the registration screen's registerName, which does all the
 * work; the clicked view is not used.
 */
package com.solrodex.smap;

import android.view.View;

/** Register button: stores the names and goes on. */
final class RegisterButtonClickListener implements View.OnClickListener {
	final NameRegistrationActivity activity;

	RegisterButtonClickListener(final NameRegistrationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.registerName();
	}
}
