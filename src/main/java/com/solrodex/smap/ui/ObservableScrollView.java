/*
 * Passes every scroll position change to one listener, without the positions; with no listener
 * set, scrolling reports nothing.
 */
package com.solrodex.smap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells a listener when it scrolls. */
public class ObservableScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollChanged();
    }

    private ScrollListener listener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A listener may be set or replaced at any time, and null simply turns reporting off.
        if (listener != null) {
            listener.onScrollChanged();
        }
    }
}
