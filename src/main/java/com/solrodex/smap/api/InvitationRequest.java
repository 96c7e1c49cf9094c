/*
 * Sends an invitation code on a worker thread, reads the "result" field of the JSON answer and
 * passes it to the listener on the main thread. For an accepted code, fetchMetaData is called on
 * the worker before the listener is posted. Each send starts its own thread.
 */
package com.solrodex.smap.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a friend's invitation code to the game server ("r2/invitation/entry/", parameters auth,
 * token, code). The answer is {"result": "accepted" | "unknown_code" | "already_invited"}. When
 * the code is accepted the meta data is fetched again, so the unlocked bonus photos show.
 */
public class InvitationRequest {

    public static final String PATH = "r2/invitation/entry/";

    /** Told on the main thread with the server's result, or null when there was no answer. */
    public interface InvitationListener {
        void onInvitationResult(String result);
    }

    private final Activity activity;

    public InvitationRequest(Activity activity) {
        this.activity = activity;
    }

    public void send(final InvitationListener listener, final String code, final String userId,
            final String token) {
        // Made on the main looper, so the listener runs on the main thread whatever thread called
        // send.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the body is not JSON, as the catch below leaves it.
                String result = null;
                try {
                    String body = ApiClient.post(PATH, "auth", userId, "token", token, "code", code);
                    // Null when there was no body or the answer has no "result"; any other string,
                    // including ones not listed above, is passed on as it is.
                    result = body == null ? null : new JSONObject(body).optString("result", null);
                    if ("accepted".equals(result)) {
                        // Runs only for an accepted code, and before the result is posted.
                        DataManager.fetchMetaData(activity);
                    }
                } catch (JSONException e) {
                    // no JSON answer: reported as none
                }
                final String answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInvitationResult(answer);
                    }
                });
            }
        }).start();
    }
}
