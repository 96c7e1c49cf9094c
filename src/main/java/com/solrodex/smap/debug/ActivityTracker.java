/*
 * Tracks the activity in front in current, set on resume and cleared on pause only when the paused
 * screen is that same one, so a newer screen resumed before the old one pauses is kept. Screens
 * may call pause and resume themselves, which also drives the music, or, once register runs, the
 * lifecycle callbacks update current for every activity without touching music. init must be
 * called before reset can unregister the callbacks.
 */
package com.solrodex.smap.debug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.smap.ResourceLookup;

/**
 * Follows which screen is in front and pauses the app's music while none is, resuming it when
 * one comes back (only with the "sound_type" setting on). While registered (auto play on) it
 * follows every activity of the app by itself.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Eager singleton shared by every screen.
     */
    private static final ActivityTracker instance = new ActivityTracker();

    private Context context;
    private Activity current;
    /**
     * Keeps the callbacks from being added or removed twice.
     */
    private boolean registered;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The screen in front, or null while the app is in the background. */
    public Activity getCurrent() {
        return current;
    }

    public void pause(Activity activity) {
        // Cleared only while it is still this activity, so a screen already in front is kept.
        if (current == activity) {
            current = null;
        }
        // Music pauses only for SgpBaseActivity screens and only with sound_type "1".
        if (activity instanceof SgpBaseActivity && "1".equals(ResourceLookup.getString("sound_type"))) {
            SgpAppBean.getBean(activity).getSoundManager((SgpBaseActivity) activity).pauseMusic();
        }
    }

    public void resume(Activity activity) {
        current = activity;
        // Resumes music for any SgpBaseActivity, without the sound_type check pause makes.
        if (activity instanceof SgpBaseActivity) {
            SgpAppBean.getBean(activity).getSoundManager((SgpBaseActivity) activity).resumeMusic();
        }
    }

    /** Forgets the screen in front and stops following activities. */
    public void reset() {
        current = null;
        // Without init there is no context, and the callbacks stay registered.
        if (context != null) {
            unregister(context);
        }
    }

    public void register(Context ctx) {
        // The callbacks are added on the Application, so they cover every activity of the process.
        if (!registered) {
            ((Application) ctx.getApplicationContext()).registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    public void unregister(Context ctx) {
        if (registered) {
            ((Application) ctx.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
            registered = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Callback path: follows the screen in front without touching music.
        current = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
