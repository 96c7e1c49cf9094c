/*
 * Click handler that starts NewsListActivity from My page; My page stays on the back stack.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/** News area on My page: opens the news list. */
final class NewsClickListener implements View.OnClickListener {
	final MyPageActivity activity;

	NewsClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.startActivity(new Intent(activity, NewsListActivity.class));
	}
}
