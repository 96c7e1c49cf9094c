/*
 * Opens the story detail for the chapter in the tapped row, naming it by its character and
 * scenario ids.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import com.solrodex.smap.entity.ChapterInfo;

/** "Story" of a chapter row: opens the story detail. The row's position is its view's tag. */
final class StoryDetailClickListener implements View.OnClickListener {
	final BuyStoryDetailActivity.StoryListAdapter adapter;

	StoryDetailClickListener(final BuyStoryDetailActivity.StoryListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(final View v) {
		// The button's context must be a BuyStoryDetailActivity, or this cast fails.
		final BuyStoryDetailActivity activity = (BuyStoryDetailActivity) v.getContext();
		// The tag must be an Integer index into the adapter's items; a tag of 0 picks the first
		// chapter.
		final ChapterInfo chapter = adapter.items.get(((Integer) v.getTag()).intValue());
		final Intent intent = new Intent(activity, StoryDetailActivity.class);
		// A chapter is looked up by the pair of ids, as in BookmarkUploader.upload, so both ids
		// are passed.
		intent.putExtra("characterId", chapter.getCharacterId());
		intent.putExtra("scenarioId", chapter.getScenarioId());
		activity.startActivity(intent);
	}
}
