package com.solrodex.smap;

import android.view.View;
import android.view.animation.Animation;

/** Runs the tap hint's fade in, hold and fade out one after another, then hides the hint. */
final class FadeAnimationListener implements Animation.AnimationListener {

	final PhotoEnlargeActivity activity;

	FadeAnimationListener(final PhotoEnlargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Animation next = null;
		if (animation == activity.appeAnime) {
			next = activity.keepAnime;
		} else if (animation == activity.keepAnime) {
			next = activity.disappAnime;
		}
		if (next == null) {
			activity.tapView.setVisibility(View.GONE);
		} else {
			next.setAnimationListener(this);
			activity.tapView.startAnimation(next);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
