/*
 * Fetches the server-side bookmark save with the session's user id and parses it on a worker
 * thread. The result, or null, goes to the callback on the main thread. Each load starts its own
 * thread, and nothing cancels it.
 */
package com.solrodex.smap.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.solrodex.smap.SessionInfo;
import com.solrodex.smap.data.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the bookmarks saved on the server ("r2/bookmark/get/") on a worker thread and tells
 * the callback on the main thread.
 */
public class BookmarkLoader implements ServerSaveLoader {

    /**
     * The activity is taken but not kept.
     */
    public BookmarkLoader(Activity activity) {
    }

    @Override
    public void load(final SaveDataCallback callback) {
        // Read on the calling thread, before the worker starts.
        final String auth = SessionInfo.getUserId();
        // Made on the main looper, so the callback runs on the main thread whichever thread called
        // load.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = ApiClient.post("r2/bookmark/get/", "auth", auth);
                ServerSaveData save;
                try {
                    JSONObject json = body == null ? null : new JSONObject(body);
                    // No body, an answer without "bookmarks" and text that is not JSON all give
                    // null, so the callback cannot tell a failed request from an empty save.
                    save = json == null || !json.has("bookmarks") ? null : new ServerSaveData(json);
                } catch (JSONException e) {
                    save = null;
                }
                final ServerSaveData result = save;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onServerSaveFetched(result);
                    }
                });
            }
        }).start();
    }
}
