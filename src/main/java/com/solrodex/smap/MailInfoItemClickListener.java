/*
 * Opens the mail box screen for the character in the tapped list row, passing that character's id
 * as the characterId extra.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
	 * イベント：リスト行をクリックした時にリスナーの処理を実行する。
	 */
    class MailInfoItemClickListener implements AdapterView.OnItemClickListener {
    	final MailInfoActivity activity;
    	MailInfoItemClickListener(final MailInfoActivity activity) {
    		this.activity = activity;
    	}
    	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// メッセージBOX情報画面へ遷移
			final com.solrodex.smap.entity.CharacterItem item =  (com.solrodex.smap.entity.CharacterItem) parent.getItemAtPosition(position);
			// The item is read from the list's adapter at the tapped position. A null row starts
			// no screen.
			if(item != null){
				final Intent intent = new Intent(activity, MailBoxActivity.class);
				intent.putExtra("characterId", item.getCharacterId());
				 activity.startActivity(intent);
            }
		}
    }
