/*
 * Starts the download of the tapped row's chapter by its file name; the activity's
 * chapterLoadListener receives the result.
 */
package com.solrodex.smap;

import android.view.View;
import com.solrodex.smap.api.BookmarkUploader;
import com.solrodex.smap.entity.ChapterInfo;

/**
 * "Read" of a chapter row: fetches the chapter, then plays it; a tap while a fetch runs does
 * nothing. The row's position is its view's tag.
 */
final class StoryReadClickListener implements View.OnClickListener {
	final BuyStoryDetailActivity.StoryListAdapter adapter;

	StoryReadClickListener(final BuyStoryDetailActivity.StoryListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(final View v) {
		final BuyStoryDetailActivity activity = (BuyStoryDetailActivity) v.getContext();
		final ChapterInfo chapter = adapter.items.get(((Integer) v.getTag()).intValue());
		// fetchingChapter is static, so the one-fetch-at-a-time rule holds across every row and
		// every instance of the screen.
		if (!BuyStoryDetailActivity.fetchingChapter) {
			// Set before the request starts. It must go back to false when the fetch ends, or
			// every later tap is ignored.
			BuyStoryDetailActivity.fetchingChapter = true;
			new BookmarkUploader(activity, activity.chapterLoadListener).load(chapter.getName());
		}
	}
}
