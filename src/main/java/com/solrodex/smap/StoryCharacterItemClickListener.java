/*
 * Handles taps on the story character list. It reads the CharacterItem at the tapped row and opens
 * StoryInfoActivity with that character's id. Unlike the prologue-end list, every tap starts a
 * screen.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.entity.CharacterItem;

class StoryCharacterItemClickListener implements AdapterView.OnItemClickListener {
	
	final StoryCharacterInfoActivity activity;
	
	
	StoryCharacterItemClickListener(final StoryCharacterInfoActivity activity) {
		
		this.activity = activity;
	
	}
	
	
	/**
	 * リストアイテム選択リスナー
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		
		// 選択アイテム取得
		CharacterItem item = (CharacterItem) adapterView.getItemAtPosition(position);
		// A row that yields no item does nothing.
		if (item != null) {
			
			// StoryInfoActivityへ遷移
			Intent intent = new Intent(this.activity, StoryInfoActivity.class);
			// Uses the same characterId key that PrologueEndItemClickListener uses, though here
			// the target is StoryInfoActivity.
			intent.putExtra("characterId", item.getCharacterId());
			this.activity.startActivity(intent);
			
		} 
	
	}

}
