/*
 * Runs when the name-change button on the settings screen is tapped. It reads the first and last
 * names from two text fields and asks the activity to check their lengths. If the check passes, it
 * stores the names in the ScenarioSettings singleton and shows a success dialog. Otherwise it
 * shows an error dialog. Both message strings are looked up by resource name.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.EditText;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.scenario.ScenarioSettings;

class NameChangeClickListener implements View.OnClickListener {
	
	/**
	 * Supplies everything this listener uses: view lookup, resourceLookup, context and
	 * isValidNameLength. The listener keeps no state of its own.
	 */
	final SettingsActivity activity;
	
	
	NameChangeClickListener(final SettingsActivity activity) {
		
		this.activity = activity;
	
	}
	

	/**
	 * 
	 * ボタンが押されたときに呼ばれる.
	 */
	@Override
	public void onClick(View v) {

		// 姓名の入力値
		String firstName = ((EditText) this.activity.findViewById(this.activity.resourceLookup.getIdentifier("edt_txt_first_name", "id"))).getText().toString();
		// Ids are resolved by name at run time. If the current layout has no view with one of
		// these ids, findViewById returns null and getText throws a NullPointerException.
		String lastName = ((EditText) this.activity.findViewById(this.activity.resourceLookup.getIdentifier("edt_txt_last_name", "id"))).getText().toString();
		
		// 姓名の入力値チェック
		if (this.activity.isValidNameLength(firstName, lastName)) {
			
			// ユーザ名更新
			ScenarioSettings.getInstance().setName(firstName, lastName);
			
			// 結果通知（成功）
			SgpUtility.showDialog(this.activity.context, this.activity.resourceLookup.getString("dialog_msg_settings_name_change"));
		
		} else {
			
			// 結果通知（エラー）
			SgpUtility.showDialog(this.activity.context, this.activity.resourceLookup.getString("dialog_msg_settings_name_change_error"));
		
		}
	
	}

}
