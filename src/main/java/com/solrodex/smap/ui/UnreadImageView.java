package com.solrodex.smap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The "unread" mark: shown or hidden. */
public class UnreadImageView extends ImageView {

    public UnreadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void setUnread() {
        show();
    }

    public void clearUnread() {
        hide();
    }

    public void showUnread() {
        show();
    }

    public void hideUnread() {
        hide();
    }
}
