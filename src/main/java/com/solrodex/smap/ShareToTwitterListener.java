/*
 * Click handler that calls MyPageActivity.shareToTwitter and ignores the clicked view.
 */
package com.solrodex.smap;

import android.view.View;

final class ShareToTwitterListener implements View.OnClickListener {
	final MyPageActivity activity;
	
	ShareToTwitterListener(MyPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		activity.shareToTwitter();
	}
}
