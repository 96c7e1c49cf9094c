/*
 * Click handler that opens the URL held in the banner_url_see_all_apps string through an
 * ACTION_VIEW intent. The system then picks an app to show it.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenAllAppsListener implements View.OnClickListener {
	final MyPageActivity activity;
	
	OpenAllAppsListener(MyPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
        // 「すべてのアプリ」のURLを開く
		final Uri uri = Uri.parse(activity.resourceLookup.getString("banner_url_see_all_apps"));
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
