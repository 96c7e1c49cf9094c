package com.solrodex.smap.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.solrodex.smap.ResourceLookup;

import org.json.JSONObject;

/**
 * The app's key/value store. getInstance() is the play state (scenario state, exp params, the
 * My page lock), kept on disk and cleared by clear(); with(context) is the lasting settings
 * (first start, common prologue, unpacked content), which clear() leaves.
 */
public final class PreferenceStore {

    private static PreferenceStore state;
    private static PreferenceStore settings;

    private final SharedPreferences prefs;

    private PreferenceStore(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The play state store. */
    public static synchronized PreferenceStore getInstance() {
        if (state == null) {
            state = new PreferenceStore(ResourceLookup.getContext(), "play_state");
        }
        return state;
    }

    public static PreferenceStore init(Context context) {
        ResourceLookup.init(context);
        return getInstance();
    }

    /** The lasting settings store. */
    public static synchronized PreferenceStore with(Context context) {
        if (settings == null) {
            settings = new PreferenceStore(context, "settings");
        }
        return settings;
    }

    /** Reloads the store from disk (it always reads through, so there is nothing to do). */
    public void load(Context context) {
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public String getValue(String key) {
        return get(key);
    }

    public String getOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void putValue(String key, String value) {
        put(key, value);
    }

    /** Writes to the lasting settings, whichever store it is called on. */
    public void putString(String key, String value) {
        settings().put(key, value);
    }

    public void putValuePersistent(String key, String value) {
        settings().put(key, value);
    }

    public void putScreenEffect(String key, String value) {
        put(key, value);
    }

    private PreferenceStore settings() {
        return with(ResourceLookup.getContext());
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

    /** Locked means a jump to My page is pending. */
    public void setLocked(boolean locked) {
        getInstance().put("mypage_locked", String.valueOf(locked));
    }

    public boolean isMypageRequested() {
        return Boolean.parseBoolean(getInstance().get("mypage_locked"));
    }

    public boolean isPrologueSkipped() {
        return Boolean.parseBoolean(getInstance().get("prologue_skipped"));
    }

    public String getExpParam(String key) {
        try {
            return new JSONObject(getOrDefault("exp_params", "{}")).optString(key, "0");
        } catch (Exception e) {
            return "0";
        }
    }

    public void setExpParam(String key, String value) {
        JSONObject params;
        try {
            params = new JSONObject(getOrDefault("exp_params", "{}"));
        } catch (Exception e) {
            params = new JSONObject();
        }
        try {
            put("exp_params", params.put(key, value).toString());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getBreakPoint() {
        return getOrDefault("break_point", "");
    }

    public int getTextColor() {
        try {
            return Color.parseColor(getOrDefault("text_color", "#ffffff"));
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }
}
