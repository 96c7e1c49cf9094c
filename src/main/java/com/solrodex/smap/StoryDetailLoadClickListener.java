package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.api.BookmarkUploader;

/**
 * ボタンが押されたときに呼ばれるイベントリスナー。
 *
 */
class StoryDetailLoadClickListener implements View.OnClickListener {
	
	final StoryDetailActivity activity;
	

	StoryDetailLoadClickListener(final StoryDetailActivity activity) {
		
		this.activity = activity;
	
	}
	

	/**
	 * 
	 * ボタンが押されたときに呼ばれる
	 * 
	 */
	@Override
	public void onClick(View v) {

		// The flag is static, so it blocks a second upload from any StoryDetailActivity instance.
		// StoryDetailRequestCallback.onLoaded clears it.
		if (!StoryDetailActivity.fetchingChapter) {
			
			// 処理中フラグON（二重実行防止用）
			StoryDetailActivity.fetchingChapter = true;
			
			new BookmarkUploader(this.activity.context, this.activity.chapterLoadListener).upload(this.activity.scenarioId);
		
		}
	
	}

}
