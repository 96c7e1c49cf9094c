/*
 * Handler that acts only on messages whose what is 1. It finds the text and base layouts of its
 * MailDetailActivity, has the activity rebuild their borders, and then makes both layouts visible.
 */
package com.solrodex.smap;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

class MailDetailHandler extends Handler {
    final MailDetailActivity activity;
    
    MailDetailHandler(final MailDetailActivity activity){
        // With no argument, the Handler is bound to the looper of the thread that creates it, so
        // handleMessage runs on that thread.
        super();
        this.activity = activity;
    }

	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // レイアウトを調整してから表示する
        if (msg.what == 1) {
            final LinearLayout layoutText = (LinearLayout) activity.findViewById(activity.getResId("layoutText"));
            final LinearLayout layoutBase = (LinearLayout) activity.findViewById(activity.getResId("layoutBase"));
            activity.rebuildBorders(layoutText, layoutBase);
            layoutText.setVisibility(View.VISIBLE);
            layoutBase.setVisibility(View.VISIBLE);
        }
    }
}
