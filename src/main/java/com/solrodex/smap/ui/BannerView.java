/*
 * Stacks the banner image above the "see all" image, both stretched to the width. setup supplies
 * the drawables, the URL and both click handlers, and release drops them again. The URL is only
 * held for getUrl; the view never opens it itself.
 */
package com.solrodex.smap.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** The app banner: its image opens the banner's URL, the "see all apps" image the app list. */
public class BannerView extends LinearLayout {

    private final ImageView banner;
    private final ImageView seeAll;
    private String url;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        banner = new ImageView(context);
        seeAll = new ImageView(context);
        // Lets each image's height follow its aspect ratio at full width.
        banner.setAdjustViewBounds(true);
        seeAll.setAdjustViewBounds(true);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(seeAll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setup(Drawable background, Drawable seeAllText, String url,
            View.OnClickListener seeAllClick, View.OnClickListener bannerClick) {
        this.url = url;
        banner.setImageDrawable(background);
        seeAll.setImageDrawable(seeAllText);
        seeAll.setOnClickListener(seeAllClick);
        banner.setOnClickListener(bannerClick);
    }

    public String getUrl() {
        return url;
    }

    /** Shows the banner. */
    public void start() {
        // Makes the banner visible; nothing else happens.
        setVisibility(VISIBLE);
    }

    /** Redraws the banner after the page scrolled. */
    public void refresh() {
        invalidate();
    }

    /** Lets go of the banner's images and listeners. */
    public void release() {
        banner.setImageDrawable(null);
        seeAll.setImageDrawable(null);
        banner.setOnClickListener(null);
        seeAll.setOnClickListener(null);
    }
}
