/*
 * Chains the three animations of PhotoEnlargeActivity's tap hint. When appeAnime ends, keepAnime
 * starts; when keepAnime ends, disappAnime starts. Any other animation that ends here hides
 * tapView.
 */
package com.solrodex.smap;

import android.view.View;
import android.view.animation.Animation;

/** The tap hint: fades in, stays, fades out, then is hidden. */
final class FadeAnimationListener implements Animation.AnimationListener {
	final PhotoEnlargeActivity activity;

	FadeAnimationListener(final PhotoEnlargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		if (animation == activity.appeAnime) {
			// The listener is attached to the next animation before it starts, so that animation's
			// end also comes back here. The activity must set this listener on appeAnime itself.
			activity.keepAnime.setAnimationListener(this);
			activity.tapView.startAnimation(activity.keepAnime);
		} else if (animation == activity.keepAnime) {
			activity.disappAnime.setAnimationListener(this);
			activity.tapView.startAnimation(activity.disappAnime);
		} else {
			// INVISIBLE rather than GONE keeps the hint's space in the layout.
			activity.tapView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}
}
