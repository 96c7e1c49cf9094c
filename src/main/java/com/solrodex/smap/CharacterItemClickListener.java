/*
 * Item tap handler for CharacterInfoActivity's list. It opens CharacterDetailActivity with the
 * tapped character's id under "characterId", the same extra AboutButtonClickListener sends.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import com.solrodex.smap.entity.CharacterItem;

/** A character of the character list: opens its detail. */
final class CharacterItemClickListener implements AdapterView.OnItemClickListener {
	final CharacterInfoActivity activity;

	CharacterItemClickListener(final CharacterInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final CharacterItem item = (CharacterItem) parent.getItemAtPosition(position);
		// A row without a data item gives null; such taps are ignored.
		if (item == null) {
			return;
		}
		final Intent intent = new Intent(activity, CharacterDetailActivity.class);
		intent.putExtra("characterId", item.getCharacterId());
		activity.startActivity(intent);
	}
}
