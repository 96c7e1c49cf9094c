/*
 * Opens the stills screen for the character in a tapped album row, passing that character's id as
 * the "characterId" extra; taps on the final row are left to that row's own listener.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import com.solrodex.smap.entity.CharacterItem;

/** A character row of the album: opens its stills; the last row (the bonus) has its own listener. */
final class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	final PhotoInfoActivity activity;

	PhotoItemClickListener(final PhotoInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The adapter has one row more than characters: the bonus row, which has no item.
		if (position >= parent.getCount() - 1) {
			return;
		}
		final CharacterItem item = (CharacterItem) parent.getItemAtPosition(position);
		final Intent intent = new Intent(activity, PhotoDetailActivity.class);
		intent.putExtra("characterId", item.getCharacterId());
		activity.startActivity(intent);
	}
}
