/*
 * Wraps the server's save JSON and reads its fields on demand, with defaults when they are absent.
 */
package com.solrodex.smap.api;

import org.json.JSONArray;
import org.json.JSONObject;

/** The bookmarks saved on the server: the slots, their user and when they were saved. */
public class ServerSaveData {

    private final JSONObject json;

    public ServerSaveData(JSONObject json) {
        this.json = json;
    }

    public JSONArray getBookmarks() {
        // Null when "bookmarks" is missing or is not an array.
        return json.optJSONArray("bookmarks");
    }

    public String getUserId() {
        // "" when "user_id" is missing.
        return json.optString("user_id");
    }

    public long getSavedTime() {
        // 0 when "saved_time" is missing or is not a number.
        return json.optLong("saved_time");
    }
}
