package com.solrodex.smap.api;

import android.app.Activity;

import com.solrodex.smap.data.ApiClient;

/** Sends a friend's invitation code to the game server ("r2/invitation/send/"). */
public class InvitationRequest {

    public static final String PATH = "r2/invitation/send/";

    /** Told whether the server took the code. */
    public interface ResultListener {
        void onResult(boolean success);
    }

    private final Activity activity;

    public InvitationRequest(Activity activity) {
        this.activity = activity;
    }

    public void send(ResultListener listener, String invitationCode, String userId, String userToken) {
        listener.onResult(ApiClient.post(PATH, "invitation_code", invitationCode, "auth", userId,
                "token", userToken) != null);
    }
}
