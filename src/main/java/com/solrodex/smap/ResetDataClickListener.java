package com.solrodex.smap;

import android.view.View;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.debug.PreferenceStore;

final class ResetDataClickListener implements View.OnClickListener {
	final MenuListActivity activity;
	
	ResetDataClickListener(final MenuListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		//マスタ/アセットリソースのクリアを行う
		try {
			// Clears the master data, then the resources for both flag values and the mark that the
			// bundled content was unpacked (the restarted app unpacks it again). Any exception is
			// only printed, and restart is skipped when an earlier step throws.
			activity.clearMasterData();
			SgpUtility.deleteResources(activity.context, null, true);
			SgpUtility.deleteResources(activity.context, null, false);
			PreferenceStore.with(activity).put("pref_key_tar_file_unpacked", null);
			activity.restartApplication();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
