/*
 * Read-only view of one invitation bonus photo, backed by its JSON object; missing text fields
 * read as "" and missing flags as false.
 */
package com.solrodex.smap.entity;

import org.json.JSONObject;

/** A bonus photo for inviting (inviter) or being invited (invitee). */
public class BonusItem {

    private final JSONObject json;

    public BonusItem(JSONObject json) {
        this.json = json;
    }

    public String getStillId() {
        return json.optString("still_id");
    }

    public String getProductId() {
        return json.optString("product_id");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getChapterTitle() {
        return json.optString("chapter_title");
    }

    public String getMessage() {
        return json.optString("message");
    }

    public String getFileName() {
        return json.optString("file_name");
    }

    /**
     * Defaults to false when "locked" is missing, so a photo counts as unlocked unless the data
     * says otherwise.
     */
    public boolean isLocked() {
        return json.optBoolean("locked");
    }

    public boolean isUnread() {
        return json.optBoolean("unread");
    }
}
