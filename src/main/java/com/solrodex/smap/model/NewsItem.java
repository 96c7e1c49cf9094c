/*
 * Read-only view of one news item's id and title, backed by its JSON object; missing fields read
 * as "".
 */
package com.solrodex.smap.model;

import org.json.JSONObject;

/** A news item. */
public class NewsItem {

    private final JSONObject json;

    public NewsItem(JSONObject json) {
        this.json = json;
    }

    public String getNewsId() {
        return json.optString("news_id");
    }

    public String getTitle() {
        return json.optString("title");
    }
}
