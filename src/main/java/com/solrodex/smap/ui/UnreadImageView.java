/*
 * Shows or hides the mark; INVISIBLE keeps its layout space, so the neighbouring views do not
 * shift.
 */
package com.solrodex.smap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The "unread" mark: shown or hidden. */
public class UnreadImageView extends ImageView {

    public UnreadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnread() {
        setVisibility(VISIBLE);
    }

    public void clearUnread() {
        setVisibility(INVISIBLE);
    }
}
