/*
 * Relaunches the app from its first screen when the restart broadcast arrives.
 */
package com.solrodex.smap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the REBOOT_APPLICATION broadcast that restartApplication arms, and starts the app
 * again from its launcher screen.
 */
public class RebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent start = new Intent(context, OpeningMovieActivity.class);
        // A receiver's context is not an activity, so NEW_TASK is needed to start one; CLEAR_TASK
        // drops the old screens so the opening screen stands alone.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(start);
    }
}
