/*
 * Wraps one entry of the meta data's guides array; the getters give an empty string for a missing
 * field.
 */
package com.solrodex.smap.data;

import org.json.JSONObject;

/** A page of the start-up guide. */
public class GuideInfo {

    private final JSONObject json;

    public GuideInfo(JSONObject json) {
        this.json = json;
    }

    public String getGuideId() {
        return json.optString("guide_id");
    }

    public String getImageName() {
        return json.optString("image_name");
    }
}
