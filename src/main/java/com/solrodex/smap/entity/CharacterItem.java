/*
 * View of one character in the meta data: the constructor wraps each element of its "chapters"
 * array in a ChapterInfo that points back to this character, and that list is built once and then
 * returned as is. The other getters read the character's JSON, with "" for missing text and 0 for
 * missing numbers, except getName, which gives null.
 */
package com.solrodex.smap.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A character of the meta data, with its chapters. */
public class CharacterItem {

    private final JSONObject json;
    private final List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();

    public CharacterItem(JSONObject json) {
        this.json = json;
        JSONArray list = json.optJSONArray("chapters");
        // A missing "chapters" array leaves the list empty.
        for (int i = 0; list != null && i < list.length(); i++) {
            chapters.add(new ChapterInfo(list.optJSONObject(i), this));
        }
    }

    public String getCharacterId() {
        return json.optString("character_id");
    }

    public String getName() {
        // Unlike the other getters, a missing name gives null, not "".
        return json.optString("name", null);
    }

    /** My page image of the character, under content/. */
    public String getImageName() {
        return json.optString("image_name");
    }

    public String getInfoImage() {
        return json.optString("info_image");
    }

    public String getBuyStoryImage() {
        return json.optString("buy_story_image");
    }

    public String getImageFile() {
        return json.optString("image_file");
    }

    public String getFileName() {
        return json.optString("file_name");
    }

    public String getStillId() {
        return json.optString("still_id");
    }

    public String getDetailImage() {
        return json.optString("detail_image");
    }

    public String getDetailImageUrl() {
        return json.optString("detail_image_url");
    }

    public int getDetailImageWidth() {
        return json.optInt("detail_image_width");
    }

    public int getDetailImageHeight() {
        return json.optInt("detail_image_height");
    }

    /**
     * Returns the live list, so changes by a caller stay on this character.
     */
    public List<ChapterInfo> getChapters() {
        return chapters;
    }
}
