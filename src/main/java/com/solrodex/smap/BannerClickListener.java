/*
 * Click handler on My page that opens the banner's URL with an ACTION_VIEW intent, which the
 * system resolves to an app that can show it.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import com.solrodex.smap.ui.BannerView;

/** The banner on My page: opens the banner's URL. */
final class BannerClickListener implements View.OnClickListener {
	final MyPageActivity activity;

	BannerClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// The banner view is looked up on each click, so the URL it holds at that moment is the
		// one opened.
		final BannerView banner = (BannerView) activity.findViewById(activity.getResId("bvBanner"));
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl())));
	}
}
