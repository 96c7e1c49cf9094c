package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import com.solrodex.smap.entity.CharacterItem;

/** A character row of the album: opens its still enlarged. */
final class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	final PhotoInfoActivity activity;

	PhotoItemClickListener(final PhotoInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final CharacterItem item = (CharacterItem) parent.getItemAtPosition(position);
		if (item == null) {
			return;
		}
		final Intent intent = new Intent(activity, PhotoEnlargeActivity.class);
		intent.putExtra("still_type", "album");
		intent.putExtra("photo_character_id", item.getCharacterId());
		intent.putExtra("photo_still_id", item.getStillId());
		activity.startActivity(intent);
	}
}
