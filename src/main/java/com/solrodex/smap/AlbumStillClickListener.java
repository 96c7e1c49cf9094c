/*
 * Row tap handler for PhotoDetailActivity's still list. It checks that the tapped still's file
 * exists under the activity's stillDir, records the still as read in DataManager, and starts
 * PhotoEnlargeActivity. The extras give the type "album" and the still's character, product and
 * still ids.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.AlbumStill;

import java.io.File;

/** Opens an album still enlarged, once its image is in the still cache, and marks it seen. */
final class AlbumStillClickListener implements AdapterView.OnItemClickListener {

	final PhotoDetailActivity activity;

	AlbumStillClickListener(final PhotoDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final AlbumStill still = (AlbumStill) parent.getItemAtPosition(position);
		// A tap on a still whose download has not finished is ignored, and that still is not
		// marked read.
		if (!new File(activity.stillDir, still.getFileName()).isFile()) {
			return;
		}
		// The still is marked read before the enlarged view opens. PhotoDetailActivity rebuilds
		// its adapter on resume, so the row's unread mark is redrawn when the user comes back.
		DataManager.getInstance().markStillRead(still.getStillId());
		final Intent intent = new Intent(activity, PhotoEnlargeActivity.class);
		intent.putExtra("still_type", "album");
		intent.putExtra("photo_character_id", still.getCharacterId());
		intent.putExtra("photo_product_id", still.getProductId());
		intent.putExtra("photo_still_id", still.getStillId());
		activity.startActivity(intent);
	}
}
