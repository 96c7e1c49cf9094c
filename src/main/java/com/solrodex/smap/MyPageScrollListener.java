/*
 * On every scroll change of the observed scroll view, finds the banner view by its resource name
 * and asks it to refresh.
 */
package com.solrodex.smap;

import com.solrodex.smap.ui.BannerView;
import com.solrodex.smap.ui.ObservableScrollView;

final class MyPageScrollListener implements ObservableScrollView.ScrollListener {
	final MyPageActivity activity;
	
	MyPageScrollListener(MyPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScrollChanged() {
		// The lookup is repeated on each scroll event.
		BannerView bv = (BannerView)activity.findViewById(activity.getResId("bvBanner"));
		bv.refresh();
	}
}
