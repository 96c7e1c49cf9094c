/*
 * Read-only view of one FAQ entry's id and image name, backed by its JSON object; missing fields
 * read as "".
 */
package com.solrodex.smap.entity;

import org.json.JSONObject;

/** A question of the FAQ list. */
public class FaqItem {

    private final JSONObject json;

    public FaqItem(JSONObject json) {
        this.json = json;
    }

    public String getFaqId() {
        return json.optString("faq_id");
    }

    public String getImage() {
        return json.optString("image");
    }
}
