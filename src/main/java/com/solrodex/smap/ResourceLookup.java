/*
 * Reads the app's own resources by name through one static application context, and turns a few
 * string settings into typed values. init must run before any other call, since every lookup goes
 * through the stored context. Numeric settings fall back to 0 and missing strings to null, so a
 * missing or malformed setting does not throw.
 */
package com.solrodex.smap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * Looks up the app's resources by name: texts and settings (string resources), drawables,
 * layouts and ids. Screens use it statically or through their resourceLookup field.
 */
public class ResourceLookup {

    /**
     * Shared by all callers. It is null until init runs, and any lookup made before then throws
     * NullPointerException.
     */
    private static Context context;

    /** Keeps the application context that every lookup uses. */
    public static void init(Context ctx) {
        // The application context is kept rather than ctx itself, so holding it statically does
        // not keep a screen alive.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** The resource id of the given name and type ("id", "drawable", "color"...), 0 when none. */
    public static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static Drawable getDrawable(String name) {
        int id = getIdentifier(name, "drawable");
        // An id of 0 means there is no such resource; it becomes null instead of being passed on
        // to the resources.
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /** The string resource of the given name, or null when it is not defined. */
    public static String getString(String name) {
        int id = getIdentifier(name, "string");
        // As with drawables, an id of 0 becomes null rather than reaching getString.
        return id == 0 ? null : context.getString(id);
    }

    public static String getVersionCode() {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Returned when the package manager does not know this package name.
            return "0";
        }
    }

    /** 0 = production, 1 = staging, 2 = development (setting "server_type"). */
    public static int getServerType() {
        // A missing setting, or one that is not a plain integer, reads as 0, which is the
        // production value.
        return parseInt(getString("server_type"));
    }

    /** The opening movie's URL, or null when the setting is empty. */
    public static String getOpeningMovieUrl() {
        String url = getString("opening_movie_url");
        return url == null || url.length() == 0 ? null : url;
    }

    /** 0 = off (setting "debug_mode"). */
    public static int getDebugMode() {
        return parseInt(getString("debug_mode"));
    }

    public static String getApplicationCode() {
        return getString("application_code");
    }

    public static void log(String tag, String msg) {
        // The setting is read again on every call, so logging follows the resource value without
        // any caching.
        if (getDebugMode() != 0) {
            Log.d(tag, msg);
        }
    }

    private static int parseInt(String value) {
        try {
            // Integer.parseInt throws NumberFormatException for null too, so "2" gives 2, while
            // null, "" and " 2" all give 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
