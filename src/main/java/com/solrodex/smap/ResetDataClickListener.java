package com.solrodex.smap;

import android.view.View;

import com.solrodex.sgp.SgpUtility;

final class ResetDataClickListener implements View.OnClickListener {
	final MenuListActivity activity;
	
	ResetDataClickListener(final MenuListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		//マスタ/アセットリソースのクリアを行う
		try {
			// Clears the master data, then the resources for both flag values. Any exception is
			// only printed, and restart is skipped when an earlier step throws.
			activity.clearMasterData();
			SgpUtility.deleteResources(activity.context, null, true);
			SgpUtility.deleteResources(activity.context, null, false);
			activity.restartApplication();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
