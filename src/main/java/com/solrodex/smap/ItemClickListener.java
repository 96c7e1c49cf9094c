/*
 * Item tap handler for NewsListActivity. It opens NewsDetailActivity with the tapped item's id
 * under "newsId".
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import com.solrodex.smap.model.NewsItem;

/** A news item: opens its page. */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	final NewsListActivity activity;

	ItemClickListener(final NewsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final NewsItem item = (NewsItem) parent.getItemAtPosition(position);
		// A row without a data item gives null; such taps are ignored.
		if (item == null) {
			return;
		}
		final Intent intent = new Intent(activity, NewsDetailActivity.class);
		intent.putExtra("newsId", item.getNewsId());
		activity.startActivity(intent);
	}
}
