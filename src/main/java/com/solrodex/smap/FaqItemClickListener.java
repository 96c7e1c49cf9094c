/*
 * Item tap handler for FaqListActivity. It opens FaqDetailActivity with the tapped question's id
 * under the "faqId" extra, and rows without a data item are ignored.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import com.solrodex.smap.entity.FaqItem;

/** A question of the FAQ list: opens its page. */
final class FaqItemClickListener implements AdapterView.OnItemClickListener {
	final FaqListActivity activity;

	FaqItemClickListener(final FaqListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// getItemAtPosition gives null for rows with no data, which the check below catches.
		final FaqItem item = (FaqItem) parent.getItemAtPosition(position);
		if (item == null) {
			return;
		}
		final Intent intent = new Intent(activity, FaqDetailActivity.class);
		intent.putExtra("faqId", item.getFaqId());
		activity.startActivity(intent);
	}
}
