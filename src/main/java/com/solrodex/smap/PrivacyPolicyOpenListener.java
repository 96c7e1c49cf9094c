/*
 * Starts PrivacyPolicyActivity from the policies screen on every tap, passing no extras and
 * ignoring which view was tapped.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class PrivacyPolicyOpenListener implements View.OnClickListener {
	
	final PoliciesActivity activity;
	
	
	PrivacyPolicyOpenListener(final PoliciesActivity activity) {
		
		this.activity = activity;
	
	}
	

	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(this.activity, PrivacyPolicyActivity.class);
		this.activity.startActivity(intent);
	
	}

}
