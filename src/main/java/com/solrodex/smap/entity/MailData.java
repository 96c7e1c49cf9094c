/*
 * Mail record backed by one JSON object. The list fields are read straight from it, and setContent
 * writes the body and image name into the same object, so toJson gives the list data plus the
 * content in one text that can be stored and wrapped again later. Missing text fields read as ""
 * and a missing open state as 0.
 */
package com.solrodex.smap.entity;

import org.json.JSONObject;

/** A mail to the player: its list data, and body and image once read from its mail file. */
public class MailData {

    private final JSONObject json;

    public MailData(JSONObject json) {
        this.json = json;
    }

    public String getMailId() {
        return json.optString("mail_id");
    }

    public String getCharacterId() {
        return json.optString("character_id");
    }

    public String getRequestParam() {
        return json.optString("request_param");
    }

    public String getSenderName() {
        return json.optString("sender_name");
    }

    public String getReceiveTime() {
        return json.optString("receive_time");
    }

    public String getSubject() {
        return json.optString("subject");
    }

    /**
     * Returns 0 when "open_state" is missing or not a number.
     */
    public int getOpenState() {
        return json.optInt("open_state");
    }

    public String getBody() {
        return json.optString("body");
    }

    public String getImageName() {
        return json.optString("image_name");
    }

    /** Sets the body and image read from the mail file. */
    public void setContent(String body, String imageName) {
        try {
            // With org.json, putting a null value removes the key, so a null body or image name
            // reads back as "".
            json.put("body", body).put("image_name", imageName);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The mail as stored. */
    public String toJson() {
        // Includes any content set by setContent.
        return json.toString();
    }
}
