package com.solrodex.smap.api;

import android.app.Activity;

import com.solrodex.smap.SessionInfo;
import com.solrodex.smap.data.ApiClient;

import org.json.JSONArray;

/** Saves the device's bookmarks on the server ("r2/bookmark/save/"). */
public class SaveSyncTask {

    private final Activity activity;

    public SaveSyncTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Uploads the bookmarks with their saved time; the user is the session's unless userId is
     * given. False when the server did not take them.
     */
    public boolean upload(String userId, JSONArray bookmarks, String savedTime) {
        return ApiClient.post("r2/bookmark/save/", "auth", userId == null ? SessionInfo.getUserId() : userId,
                "bookmarks", String.valueOf(bookmarks), "saved_time", savedTime) != null;
    }
}
