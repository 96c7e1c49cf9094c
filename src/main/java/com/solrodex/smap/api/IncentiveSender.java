/*
 * Records incentives locally before sending them, so a send that fails leaves them to go out
 * again. The network call runs on the caller's thread, and its outcome is whether ApiClient.post
 * gave any body.
 */
package com.solrodex.smap.api;

import android.app.Activity;

import com.solrodex.smap.ResourceLookup;
import com.solrodex.smap.SessionInfo;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.entity.IncentiveItem;

/**
 * Sends incentives to the game server ("r2/incentive/send/"). One that cannot be sent stays in
 * the local store and goes out on a later resume.
 */
public class IncentiveSender {

    public static final String PATH = "r2/incentive/send/";

    public IncentiveSender(Activity activity) {
    }

    /** Sends an incentive; when the server took it, it is no longer pending. */
    public boolean send(String appCode, String code, String name, String value, long time) {
        String body = ApiClient.post(PATH, "app_code", appCode, "auth", SessionInfo.getUserId(),
                "code", code, "name", name, "value", value, "time", String.valueOf(time));
        if (body != null) {
            // A pending incentive is matched by its code and time, so both must be the values it
            // was stored with.
            ApiClient.getInstance().removePendingIncentive(code, time);
        }
        return body != null;
    }

    /** Grants the incentive of the given code: keeps it pending, then sends it. */
    public void grant(String code, long time) {
        // Stored before sending, so a failed send leaves the pending entry in place; with the
        // order swapped, a failure would leave nothing to retry. Name and value are sent empty.
        ApiClient.getInstance().addPendingIncentive(new IncentiveItem(code, "", "", time));
        send(ResourceLookup.getApplicationCode(), code, "", "", time);
    }
}
