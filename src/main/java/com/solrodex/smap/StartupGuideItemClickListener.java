/*
 * Handles taps on the startup guide list. It reads the GuideInfo at the tapped row and opens
 * StartupGuideDetailActivity with that guide's id. Each tap on a real item starts a new screen.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.data.GuideInfo;

class StartupGuideItemClickListener implements AdapterView.OnItemClickListener {
	
	final StartupGuideListActivity activity;
	
	
	StartupGuideItemClickListener(final StartupGuideListActivity activity) {
		
		this.activity = activity;
	
	}
	
	
	/**
	 * リストアイテム選択リスナー
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		
		// 選択アイテム取得
		GuideInfo guideInfo = (GuideInfo) adapterView.getItemAtPosition(position);
		// Rows that yield no item are skipped silently, so nothing opens.
		if (guideInfo != null) {
			
			// StartupGuideDetailActivityへ遷移
			Intent intent = new Intent(this.activity, StartupGuideDetailActivity.class);
			// The detail screen must read the id under the key guideId.
			intent.putExtra("guideId", guideInfo.getGuideId());
			this.activity.startActivity(intent);
		
		}
	
	} 

}
