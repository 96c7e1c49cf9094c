/*
 * Click handler shared by all rows of PhotoBonusActivity's bonus list. It reads the row position
 * from the view's tag and looks the item up in the adapter's photos list. For an unlocked item it
 * marks the still read and opens PhotoEnlargeActivity. The activity is taken from the view's
 * context, so the rows must be inflated with PhotoBonusActivity as their context.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.BonusItem;

/**
 * A bonus photo (its row position is the view's tag): an unlocked one opens enlarged and is
 * marked seen.
 */
final class BonusClickListener implements View.OnClickListener {
	final PhotoBonusActivity.BonusAdapter adapter;

	BonusClickListener(final PhotoBonusActivity.BonusAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(final View v) {
		final PhotoBonusActivity activity = (PhotoBonusActivity) v.getContext();
		// The row's binding code must set the tag to an Integer position for this cast to work.
		final int position = ((Integer) v.getTag()).intValue();
		final BonusItem item = adapter.photos.get(position);
		if (item.isLocked()) {
			return;
		}
		DataManager.getInstance().markStillRead(item.getStillId());
		final Intent intent = new Intent(activity, PhotoEnlargeActivity.class);
		// The still type is "inviter" when the row's title equals the activity's inviterLabel and
		// "invitee" for any other title. The photos and titles lists are indexed by the same
		// position.
		intent.putExtra("still_type", adapter.titles.get(position).equals(activity.inviterLabel) ? "inviter" : "invitee");
		intent.putExtra("photo_still_id", item.getStillId());
		activity.startActivity(intent);
	}
}
