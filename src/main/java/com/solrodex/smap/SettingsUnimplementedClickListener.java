/*
 * Shows the same not-implemented dialog, from the same message name, on every tap. It behaves
 * exactly like SettingsPlaceholderClickListener, so either can be attached to a settings item that
 * has no action.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.sgp.SgpUtility;

class SettingsUnimplementedClickListener implements View.OnClickListener {
	
	final SettingsActivity activity;
	

	SettingsUnimplementedClickListener(final SettingsActivity activity) {
		
		this.activity = activity;
	
	}
	
	
	/**
	 * ボタンが押されたときに呼ばれる.
	 * 
	 * まだ実装されていない設定項目をタップしたときの処理.
	 */
	@Override
	public void onClick(View v) {

		SgpUtility.showDialog(this.activity.context, this.activity.resourceLookup.getString("dialog_msg_not_implemented"));
	
	}

}
