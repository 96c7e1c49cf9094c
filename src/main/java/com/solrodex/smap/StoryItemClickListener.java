/*
 * Opens the story detail for the tapped chapter of the story list, passing its character and
 * scenario ids as extras.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import com.solrodex.smap.entity.ChapterInfo;

/** A chapter of the story list: opens its story detail. */
final class StoryItemClickListener implements AdapterView.OnItemClickListener {
	final StoryInfoActivity activity;

	StoryItemClickListener(final StoryInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final ChapterInfo item = (ChapterInfo) parent.getItemAtPosition(position);
		// A row with no chapter behind it, one for which the list gives null, is ignored instead
		// of failing on its ids.
		if (item == null) {
			return;
		}
		final Intent intent = new Intent(activity, StoryDetailActivity.class);
		intent.putExtra("characterId", item.getCharacterId());
		intent.putExtra("scenarioId", item.getScenarioId());
		activity.startActivity(intent);
	}
}
