package com.solrodex.smap;

import android.view.View;

/** My page image before the story state is known: opens the story shop. */
final class MyPageImageClickListener2 implements View.OnClickListener {
	final MyPageActivity activity;

	MyPageImageClickListener2(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.startBuyStory(v);
	}
}
