/*
 * Keeps bookmark data in a private SharedPreferences file: the slot array as JSON text, a user id
 * and the saved time. The single instance is created lazily from ResourceLookup's context, under
 * synchronization. Every setter commits synchronously, so the value is on disk when the call
 * returns.
 */
package com.solrodex.smap.scenario.storage.bookmark;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrodex.smap.ResourceLookup;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The bookmarks kept on the device: three slots (JSON null = empty), whose user they are and
 * when they were saved (epoch ms as text).
 */
public final class BookmarkRepository {

    private static BookmarkRepository instance;

    private final SharedPreferences prefs;

    private BookmarkRepository(Context context) {
        prefs = context.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
    }

    public static synchronized BookmarkRepository getInstance() {
        if (instance == null) {
            instance = new BookmarkRepository(ResourceLookup.getContext());
        }
        return instance;
    }

    /** The three slots, or null when none were saved. */
    public JSONArray getBookmarks() {
        // Stored text that cannot be parsed is reported as null, the same as never saved, so
        // callers start from empty slots.
        String json = prefs.getString("bookmarks", null);
        try {
            return json == null ? null : new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setBookmarks(JSONArray bookmarks) {
        // A null array removes the stored value, so the next read gives null.
        prefs.edit().putString("bookmarks", bookmarks == null ? null : bookmarks.toString()).commit();
    }

    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    public void setUserId(String userId) {
        prefs.edit().putString("user_id", userId).commit();
    }

    public String getSavedTime() {
        // "0" when nothing has been saved yet.
        return prefs.getString("saved_time", "0");
    }

    public void setSavedTime(String savedTime) {
        prefs.edit().putString("saved_time", savedTime).commit();
    }
}
