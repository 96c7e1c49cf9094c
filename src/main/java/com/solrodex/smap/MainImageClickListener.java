/*
 * Toggles the overlay of the enlarged still. Each tap refreshes the message text and then shows or
 * hides the title bar and the message layout together.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.TextView;

/** A tap on the enlarged still shows or hides the header and the still's message together. */
final class MainImageClickListener implements View.OnClickListener {
	final PhotoEnlargeActivity activity;

	MainImageClickListener(final PhotoEnlargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final View titleBar = activity.findViewById(activity.getResId("titleBar"));
		final View msgLayout = activity.findViewById(activity.getResId("layout_msg"));
		// The title bar's state decides for both views. VISIBLE turns both GONE, and anything else
		// turns both VISIBLE, so a message layout that was out of step is brought back in line.
		final int visibility = titleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		((TextView) activity.findViewById(activity.getResId("tv_msg"))).setText(activity.still.getMessage());
		titleBar.setVisibility(visibility);
		msgLayout.setVisibility(visibility);
	}
}
