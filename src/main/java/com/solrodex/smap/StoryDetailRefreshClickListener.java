package com.solrodex.smap;

import android.view.View;

/**
 * ボタンが押されたときに呼ばれるイベントリスナー。
 *
 */
class StoryDetailRefreshClickListener implements View.OnClickListener {

	final StoryDetailActivity activity;


	StoryDetailRefreshClickListener(final StoryDetailActivity activity) {
		
		this.activity = activity;
	
	}


	/**
	 * ボタンが押されたときに呼ばれる
	 * 
	 */
	@Override
	public void onClick(View v) {
		
		// Unlike the load button, this is not guarded by fetchingChapter, so every tap calls
		// refreshStory.
		this.activity.refreshStory(this.activity.scenarioId);
	
	}

}
