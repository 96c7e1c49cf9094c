/*
 * Answers every tap on the views it is attached to with the not-implemented dialog, whichever view
 * was tapped. The message is looked up by the name dialog_msg_not_implemented.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.sgp.SgpUtility;

class SettingsPlaceholderClickListener implements View.OnClickListener {
	
	final SettingsActivity activity;


	SettingsPlaceholderClickListener(final SettingsActivity activity) {
		
		this.activity = activity;
	
	}
	
	
	/**
	 * 
	 * ボタンが押されたときに呼ばれる.
	 */
	@Override
	public void onClick(View v) {

		SgpUtility.showDialog(this.activity.context, this.activity.resourceLookup.getString("dialog_msg_not_implemented"));
	
	}

}
