/*
 * Read-only view of one still in an album, backed by its JSON object; missing text fields read as
 * "" and a missing flag as false.
 */
package com.solrodex.smap.entity;

import org.json.JSONObject;

/** A still of a character's album. */
public class AlbumStill {

    private final JSONObject json;

    /**
     * Keeps the given object itself, so later changes to it show through the getters.
     */
    public AlbumStill(JSONObject json) {
        this.json = json;
    }

    public String getStillId() {
        return json.optString("still_id");
    }

    public String getCharacterId() {
        return json.optString("character_id");
    }

    public String getProductId() {
        return json.optString("product_id");
    }

    /**
     * Defaults to false when "unread" is missing or not a boolean.
     */
    public boolean isUnread() {
        return json.optBoolean("unread");
    }

    public String getFileName() {
        return json.optString("file_name");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getMessage() {
        return json.optString("message");
    }
}
