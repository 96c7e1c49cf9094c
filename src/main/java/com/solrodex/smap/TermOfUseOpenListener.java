/*
 * Starts TermOfUseActivity from the policies screen on every tap, passing no extras.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class TermOfUseOpenListener implements View.OnClickListener {
	
	final PoliciesActivity activity;
	
	
	TermOfUseOpenListener(final PoliciesActivity activity) {
		
		this.activity = activity;
	
	}
	
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(this.activity, TermOfUseActivity.class);
		this.activity.startActivity(intent);
	
	}

}
