package com.solrodex.smap;

import android.view.View;

/** A tap on the enlarged still shows or hides its message. */
final class MainImageClickListener implements View.OnClickListener {
	final PhotoEnlargeActivity activity;

	MainImageClickListener(final PhotoEnlargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final View msgLayout = activity.findViewById(activity.getResId("layout_msg"));
		msgLayout.setVisibility(msgLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
