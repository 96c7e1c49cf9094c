/*
 * Routes the app's launch to its next screen and then closes. The launch intent goes to the
 * session's ad manager, which starts the next screen. This screen finishes in the same onCreate,
 * so it does not stay behind that screen.
 */
package com.solrodex.sgp.activity;

import android.os.Bundle;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpBaseActivity;

/**
 * The entry screen of an app of app type "2": shows the company logo while SgpBaseActivity starts
 * the ad SDKs, then SgpAdManager.handleIntent opens the opening movie (new user, OPENING_MOVIE set)
 * or the web game, and this screen closes.
 */
public class SgpSplashActivity extends SgpBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The session field used below is inherited from SgpBaseActivity.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sgp_splash_activity_layout);
		session.getAdManager().handleIntent(this, getIntent());
		// finish comes after handleIntent, so the next screen has already been started when this
		// one closes.
		finish();
	}
}
