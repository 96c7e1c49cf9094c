/*
 * Receives the bookmark upload result for the story detail screen. It first clears the shared
 * fetchingChapter flag, then uses a non-null result to reload the chapter names and start the
 * scenario.
 */
package com.solrodex.smap;

/**
 * リクエスト完了時に呼ばれるイベントリスナー。
 *
 */
class StoryDetailRequestCallback implements com.solrodex.smap.api.BookmarkUploader.BookMarkLoadListener {
	
	final StoryDetailActivity activity;

	StoryDetailRequestCallback(StoryDetailActivity activity) {
		
		this.activity = activity;
	
	}


	@Override
	public void onLoaded(int status, String result, String detail) {
		
		// 処理中フラグOFF（二重実行防止用）
		StoryDetailActivity.fetchingChapter = false;
		
		// The flag is cleared before this null check, so the load button works again even when no
		// result arrived.
		if (result != null) {
			
			// 成功時のみ
			if (status == 200) {
				
				this.activity.loadChapterNames(result);
			
			}
			
			// Runs for any non-null result, whatever the status. For example, with status 404,
			// loadChapterNames is skipped but startScenario is still called.
			this.activity.startScenario(result, false);
			
		}
	
	}

}
