/*
 * Singleton that keeps the name and play mode settings in the "scenario_settings" preferences,
 * built from ResourceLookup's context on first use. Writes commit at once, so a value reads back
 * right after it is set. The "playing" flag is kept apart in PreferenceStore's play state store,
 * so it is reset whenever that store is cleared. The bookmark flag is held only in memory and
 * starts false in each new process.
 */
package com.solrodex.smap.scenario;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrodex.smap.ResourceLookup;
import com.solrodex.smap.debug.PreferenceStore;

/**
 * The player's lasting scenario settings: names, text speed, auto play; and whether a story is
 * being played, kept with the play state (PreferenceStore.getInstance()) that an exit clears.
 */
public final class ScenarioSettings {

    public enum SpeedMode {
        Normal, Fast, Batch
    }

    public enum AutoPlayMode {
        On, Off
    }

    private static ScenarioSettings instance;

    private final SharedPreferences prefs;
    /**
     * Not saved anywhere; it is lost when the process ends.
     */
    private boolean bookmarkLoaded;

    private ScenarioSettings(Context context) {
        prefs = context.getSharedPreferences("scenario_settings", Context.MODE_PRIVATE);
    }

    public static synchronized ScenarioSettings getInstance() {
        if (instance == null) {
            instance = new ScenarioSettings(ResourceLookup.getContext());
        }
        return instance;
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /** True while a story has been started and not finished. */
    public boolean isStoryStarted() {
        // A missing value reads as false, so a fresh install or a cleared play state means no
        // story in progress.
        return Boolean.parseBoolean(PreferenceStore.getInstance().get("playing"));
    }

    public void setPlaying(boolean playing) {
        PreferenceStore.getInstance().put("playing", String.valueOf(playing));
    }

    public boolean isBookmarkLoaded() {
        return bookmarkLoaded;
    }

    public void setBookmarkLoaded(boolean loaded) {
        bookmarkLoaded = loaded;
    }

    public String getDefaultShareUrl() {
        return ResourceLookup.getString("share_download_url");
    }

    /**
     * Also stores the full name as first, a space and last: "Ann" and "Lee" give "Ann Lee".
     */
    public void setName(String firstName, String lastName) {
        put("first_name", firstName);
        put("last_name", lastName);
        setPlayerName(firstName + " " + lastName);
    }

    public String getFirstName() {
        return prefs.getString("first_name", "");
    }

    public String getLastName() {
        return prefs.getString("last_name", "");
    }

    public void setPlayerName(String name) {
        put("player_name", name);
    }

    public String getPlayerName() {
        return prefs.getString("player_name", "");
    }

    public boolean isNameRegistered() {
        // Both parts must be non-empty; the stored full name is not checked.
        return getFirstName().length() > 0 && getLastName().length() > 0;
    }

    public SpeedMode getSpeedMode() {
        // The stored text must be a constant's name as written by setSpeedMode; a missing value
        // gives Normal.
        return SpeedMode.valueOf(prefs.getString("speed_mode", SpeedMode.Normal.name()));
    }

    public void setSpeedMode(SpeedMode mode) {
        put("speed_mode", mode.name());
    }

    public AutoPlayMode getAutoPlayMode() {
        // A missing value gives Off, so auto play stays off until it is set.
        return AutoPlayMode.valueOf(prefs.getString("auto_play_mode", AutoPlayMode.Off.name()));
    }

    public void setAutoPlayMode(AutoPlayMode mode) {
        put("auto_play_mode", mode.name());
    }
}
