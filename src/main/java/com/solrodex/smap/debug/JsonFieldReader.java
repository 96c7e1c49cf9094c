/*
 * Small helpers over org.json: one strict read that throws on a missing field, and two lenient
 * reads that return null or "" instead.
 */
package com.solrodex.smap.debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads fields of JSON data. */
public final class JsonFieldReader {

    private JsonFieldReader() {
    }

    /** The field's text; throws when the field is missing. */
    public static String getString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    /** The element at index as an object, or null. */
    public static JSONObject getObject(JSONArray array, int index) {
        // optJSONObject gives null when the index is out of range or the element is not an object.
        return array == null ? null : array.optJSONObject(index);
    }

    /** The field's text, or "" when the object or the field is missing. */
    public static String getValue(JSONObject json, String key) {
        return json == null ? "" : json.optString(key);
    }
}
