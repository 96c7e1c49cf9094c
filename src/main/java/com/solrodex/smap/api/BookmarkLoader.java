package com.solrodex.smap.api;

import android.app.Activity;

import com.solrodex.smap.SessionInfo;
import com.solrodex.smap.data.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the bookmarks saved on the server ("r2/bookmark/get/"). */
public class BookmarkLoader {

    /** Told the server's save, or null when there is none or it could not be had. */
    public interface SaveDataCallback {
        void onServerSaveFetched(ServerSaveData serverSave);
    }

    private final Activity activity;

    public BookmarkLoader(Activity activity) {
        this.activity = activity;
    }

    public void load(SaveDataCallback callback) {
        String body = ApiClient.post("r2/bookmark/get/", "auth", SessionInfo.getUserId());
        ServerSaveData save = null;
        try {
            JSONObject json = body == null ? null : new JSONObject(body);
            save = json == null || !json.has("bookmarks") ? null : new ServerSaveData(json);
        } catch (JSONException e) {
            save = null;
        }
        callback.onServerSaveFetched(save);
    }
}
