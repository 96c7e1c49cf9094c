package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.BonusItem;

/** Opens an unlocked bonus photo enlarged and marks it seen; a locked one does nothing. */
final class BonusClickListener implements View.OnClickListener {

	final PhotoBonusActivity.BonusAdapter adapter;

	BonusClickListener(final PhotoBonusActivity.BonusAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		final int position = (Integer) v.getTag();
		final BonusItem item = adapter.photos.get(position);
		if (item.isLocked()) {
			return;
		}
		final PhotoBonusActivity activity = (PhotoBonusActivity) v.getContext();
		DataManager.getInstance().markStillRead(item.getStillId());
		final Intent intent = new Intent(activity, PhotoEnlargeActivity.class);
		intent.putExtra("still_type",
				adapter.titles.get(position).equals(activity.inviterLabel) ? "inviter" : "invitee");
		intent.putExtra("photo_still_id", item.getStillId());
		activity.startActivity(intent);
	}
}
