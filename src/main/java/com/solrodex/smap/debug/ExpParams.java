/*
 * Shared, process-wide list of parameter names in the order they were first added; a repeated
 * addKey is ignored.
 */
package com.solrodex.smap.debug;

import java.util.ArrayList;

/** The names of the experience parameters the debug tool shows (values: PreferenceStore). */
public final class ExpParams {

    private static final ArrayList<String> keys = new ArrayList<String>();

    private ExpParams() {
    }

    public static void addKey(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

    public static ArrayList<String> getKeys() {
        // Returns the live list itself, so a caller that changes it changes it for everyone.
        return keys;
    }
}
