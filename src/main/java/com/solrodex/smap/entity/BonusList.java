/*
 * Reads the invitation count and the two bonus photo lists out of one JSON object, building a
 * fresh list of BonusItem wrappers on each call.
 */
package com.solrodex.smap.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The invitation bonus: how many friends were invited, and the inviter and invitee photos. */
public class BonusList {

    private final JSONObject json;

    public BonusList(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns 0 when "invite_count" is missing or not a number.
     */
    public int getInviteCount() {
        return json.optInt("invite_count");
    }

    public List<BonusItem> getInviterItems() {
        return items("inviter");
    }

    public List<BonusItem> getInviteeItems() {
        return items("invitee");
    }

    /**
     * A missing or non-array field gives an empty list, never null; each call builds a new list,
     * so changing it does not affect the JSON.
     */
    private List<BonusItem> items(String name) {
        List<BonusItem> items = new ArrayList<BonusItem>();
        JSONArray list = json.optJSONArray(name);
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(new BonusItem(list.optJSONObject(i)));
        }
        return items;
    }
}
