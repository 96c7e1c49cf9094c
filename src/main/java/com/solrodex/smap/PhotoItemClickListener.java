package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.entity.CharacterItem;

/** Opens a character's stills from the photo album; the last row (the bonus) has its own listener. */
class PhotoItemClickListener implements AdapterView.OnItemClickListener {

	final PhotoInfoActivity activity;

	PhotoItemClickListener(final PhotoInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
