/*
 * Opens PhotoBonusActivity on each tap, reaching the photo info screen through the adapter's
 * photoInfoActivity field.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class PhotoBonusOpenListener implements View.OnClickListener {
	
	final PhotoInfoActivity.PhotoInfoAdapter adapter;
	
	
	PhotoBonusOpenListener(PhotoInfoActivity.PhotoInfoAdapter adapter) {
		
		this.adapter = adapter;
	
	}
	
	
	@Override
	public void onClick(View v) {
		
		// The context here only sets the package of the explicit component. The start call goes
		// through the activity itself.
		Intent intent = new Intent(this.adapter.photoInfoActivity.getApplicationContext(), PhotoBonusActivity.class);
		
		this.adapter.photoInfoActivity.startActivity(intent);
	
	}

}
