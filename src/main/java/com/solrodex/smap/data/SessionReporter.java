/*
 * Each send posts the session key, the user id as auth and the current time in milliseconds to
 * PATH.
 */
package com.solrodex.smap.data;

import com.solrodex.smap.SessionInfo;

/** Reports the end of a session (a screen leaving the foreground) to the game server. */
public class SessionReporter {

    public static final String PATH = "r2/session/report/";

    private final String sessionKey;

    public SessionReporter(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /** Sends the report; false when the server could not take it. */
    public boolean send() {
        // Only a null body counts as failure; any 200 answer is success.
        return ApiClient.post(PATH, "session_key", sessionKey, "auth", SessionInfo.getUserId(),
                "time", String.valueOf(System.currentTimeMillis())) != null;
    }
}
