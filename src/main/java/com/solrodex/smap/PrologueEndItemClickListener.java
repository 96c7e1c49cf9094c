/*
 * Handles taps on the prologue-end character list. On the first tap that lands on a character, it
 * stores an intent to BuyStoryDetailActivity in the activity's nextIntent field, carrying the
 * character's id, and calls proceedAfterMetaData. Later taps find nextIntent already set and do
 * nothing.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.entity.CharacterItem;

class PrologueEndItemClickListener implements AdapterView.OnItemClickListener {
	
	final PrologueEndInfoActivity activity;
	

	PrologueEndItemClickListener(final PrologueEndInfoActivity activity) {
		
		this.activity = activity;
	
	}
	
	
	/**
	 * リストアイテム選択リスナー
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		
		// 選択アイテム取得
		CharacterItem item = (CharacterItem) adapterView.getItemAtPosition(position);
		
		// A row that yields no item is ignored. This tap does not use up the one-time selection.
		if (item == null) {
			
			return;
		
		}
		
		// 初回選択のみ
		if (this.activity.nextIntent == null) {
			
			// BuyStoryDetailActivityへ遷移
			this.activity.nextIntent = new Intent(activity, BuyStoryDetailActivity.class);
			// The receiving screen must read the id under this exact key, characterId.
			this.activity.nextIntent.putExtra("characterId", item.getCharacterId());
			
			// 次画面へ
			this.activity.proceedAfterMetaData();
			
		}
		
	} 

}
