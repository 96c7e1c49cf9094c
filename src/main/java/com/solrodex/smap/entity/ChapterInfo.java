package com.solrodex.smap.entity;

import org.json.JSONObject;

/** A chapter of a character's story in the meta data. */
public class ChapterInfo {

    private final JSONObject json;
    private final CharacterItem character;

    public ChapterInfo(JSONObject json, CharacterItem character) {
        this.json = json;
        this.character = character;
    }

    /** The chapter's key: character id and scenario id, as "1_2". */
    public String getKey() {
        return getCharacterId() + "_" + getScenarioId();
    }

    public String getScenarioId() {
        return json.optString("scenario_id");
    }

    public String getCharacterId() {
        return character.getCharacterId();
    }

    public String getCharacterName() {
        return character.getName();
    }

    public String getTitle() {
        return json.optString("title");
    }

    public boolean isPrologue() {
        return "0".equals(json.optString("chapter_no"));
    }

    /** 1 = free story, 2 = listed chapter. */
    public int getType() {
        return json.optInt("type");
    }

    public boolean isFree() {
        return getType() == 1;
    }

    /** The chapter file's name. */
    public String getName() {
        return json.optString("name");
    }

    /** 0 = read or buy, 1 = coming soon. */
    public int getBuyPattern() {
        return json.optInt("buy_pattern");
    }

    /** The product id that buys the chapter. */
    public String getProductId() {
        return json.optString("product_id");
    }

    public boolean isPurchased() {
        return json.optBoolean("purchased");
    }

    /** 0 = available, 1 = coming soon or under review. */
    public int getStatus() {
        return json.optInt("status");
    }

    public void setStatus(int status) {
        try {
            json.put("status", status);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 1 = read. */
    public int getReadFlag() {
        return json.optInt("read_flag");
    }

    public String getImageFile() {
        return json.optString("image_file");
    }

    public String getImageName() {
        return json.optString("image_name");
    }

    public String getImageUrl() {
        return json.optString("image_url");
    }

    public int getWidth() {
        return json.optInt("width");
    }

    public int getHeight() {
        return json.optInt("height");
    }
}
