/*
 * Handles a tap on a mail row. It stores an intent for the mail detail screen, carrying the
 * character and mail ids, then sends the row's request parameter through BookmarkUploader unless a
 * request is already pending.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.api.BookmarkUploader;
import com.solrodex.smap.entity.MailData;

class MailBoxItemClickListener implements AdapterView.OnItemClickListener {
	final MailBoxActivity activity;
	
	MailBoxItemClickListener(final MailBoxActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// メール1つ分のデータを取得
		final MailData item = activity.mails.get(position);
		// メール詳細画面へ遷移
		Intent intent = new Intent(activity.getApplicationContext(), MailDetailActivity.class);
		intent.putExtra("characterId", item.getCharacterId());
		intent.putExtra("mailId", item.getMailId());
		// The intent is only stored on the activity with setIntent here, not started.
		// MailBoxRequestCallback receives the response.
		activity.setIntent(intent);
	    
	    // The static pendingRefresh flag is set before sending. While it stays true, a later tap
	    // only replaces the stored intent and sends nothing.
	    if (MailBoxActivity.pendingRefresh) {
	    	return; 
	    }
	    
	    MailBoxActivity.pendingRefresh = true;
	    
	    BookmarkUploader uploader = new BookmarkUploader(activity.context, new MailBoxRequestCallback(this));
	    
	    uploader.send(item.getRequestParam());
	}
}
