/*
 * Reads the current user's identity from the platform bean on each call, through the context that
 * ResourceLookup.init stored, so it must come after that init. Only the player name comes from the
 * scenario settings instead.
 */
package com.solrodex.smap;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.scenario.ScenarioSettings;

/**
 * The user of this session, as the platform start left it in SgpAppBean: the auth code is the
 * user id, the terminal id the session key, the invitation code the share text.
 */
public final class SessionInfo {

    private SessionInfo() {
    }

    private static SgpAppBean bean() {
        // Fetched anew on every call, so changes to the bean show at once.
        return SgpAppBean.getBean(ResourceLookup.getContext());
    }

    public static String getUserId() {
        return bean().getAuthCode();
    }

    public static String getSessionKey() {
        return bean().getTermId();
    }

    /** True once the platform start gave this user an auth code. */
    public static boolean isMember() {
        return !bean().isAuthCodeEmpty();
    }

    public static String getShareUrl() {
        return bean().getInvitationCode();
    }

    public static String getPlayerName() {
        return ScenarioSettings.getInstance().getPlayerName();
    }
}
