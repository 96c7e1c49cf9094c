/*
 * Sends bookmarks to the server on a fire-and-forget thread: no result is reported, and the caller
 * does not see failures.
 */
package com.solrodex.smap.api;

import android.app.Activity;

import com.solrodex.smap.SessionInfo;
import com.solrodex.smap.data.ApiClient;

import org.json.JSONArray;

/** Saves the device's bookmarks on the server ("r2/bookmark/save/") on a worker thread. */
public class SaveSyncTask {

    public SaveSyncTask(Activity activity) {
    }

    /** Uploads the bookmarks with their saved time; the user is the session's unless userId is given. */
    public void upload(String userId, final JSONArray bookmarks, final String savedTime) {
        // A null userId falls back to the session's user id, read on the calling thread.
        final String auth = userId == null ? SessionInfo.getUserId() : userId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // String.valueOf gives the array's JSON text, or "null" for a null array.
                ApiClient.post("r2/bookmark/save/", "auth", auth, "bookmarks", String.valueOf(bookmarks),
                        "saved_time", savedTime);
            }
        }).start();
    }
}
