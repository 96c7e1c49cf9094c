/*
 * Starts the purchase of the chapter in the tapped row, by that chapter's product id.
 */
package com.solrodex.smap;

import android.view.View;
import com.solrodex.smap.entity.ChapterInfo;

/** "Buy" of a chapter row: buys it. The row's position is its view's tag. */
final class StoryBuyClickListener implements View.OnClickListener {
	final BuyStoryDetailActivity.StoryListAdapter adapter;

	StoryBuyClickListener(final BuyStoryDetailActivity.StoryListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(final View v) {
		// The button must sit in a BuyStoryDetailActivity, or this cast fails.
		final BuyStoryDetailActivity activity = (BuyStoryDetailActivity) v.getContext();
		// The tag must be the Integer row index that the adapter set; a tag of 2 buys
		// items.get(2).
		final ChapterInfo chapter = adapter.items.get(((Integer) v.getTag()).intValue());
		activity.purchase(chapter.getProductId());
	}
}
