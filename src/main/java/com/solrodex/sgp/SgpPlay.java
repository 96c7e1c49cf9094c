/*
 * Builds the start request from the ids the caller passes, leaving out empty ones, and posts it
 * through SgpHttp. The answer is sorted into one of the listener's two calls on the main thread.
 * Only on success does it write the returned ids and status into the SgpAppBean, and it does so
 * before calling onStart, so the listener already finds them stored.
 */
package com.solrodex.sgp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The start request to the platform server, which identifies the terminal and the user.
 *
 * <p>Protocol: {@code POST <server_url>sgp/play/start/}, form-encoded, parameters (each left out
 * when empty):
 * <ul>
 * <li>{@code term_id} the terminal id the app holds (none on the very first start);</li>
 * <li>{@code user_id} the auth code of the user who continues (none for a new play);</li>
 * <li>{@code google_id} a Google account name;</li>
 * <li>{@code link} "1" to link google_id: to user_id when given, else to find the user the
 * google_id is linked to.</li>
 * </ul>
 * The answer is a JSON object, either
 * {@code {"term_id":"...","auth_code":"...","google_id":"...","limit_count":0,"invitation_code":"..."}} or
 * {@code {"error":code}}. term_id is the terminal id (a new one when none was sent); auth_code the
 * user's auth code (a new user is made when neither user_id nor a linked google_id names one);
 * google_id the Google account linked to the user ("" when none); limit_count above 0 means the
 * user may not play now. Error codes: 404 user_id unknown, 432 account limit reached, 433 google_id
 * linked to no user, 434 invalid invitation code, 499 app version no longer served, any other
 * positive code another server error. No answer, or no JSON, is reported as error 0 (network).
 * invitation_code is the user's code that friends enter. On success the terminal id, auth code,
 * Google id and invitation code are stored in SgpAppBean.
 */
public class SgpPlay {

	public static final String PATH = "sgp/play/start/";

	/** Result of a start: onStart(terminal id, auth code), or onError(code). */
	public interface OnStartFinishedListener {
		void onStart(String code, String url);
		void onError(int errCode);
	}

	/** Told when a play starts and when the game is over. */
	public interface PlayListener {
		void onStart();
		void onGameOver();
	}

	private final SgpBaseActivity activity;

	public SgpPlay(SgpBaseActivity activity) {
		this.activity = activity;
	}

	public void start(OnStartFinishedListener listener, String terminalId, String userId, String googleId) {
		// The plain start never sends link.
		startLinked(listener, terminalId, userId, googleId, false);
	}

	public void startLinked(final OnStartFinishedListener listener, String terminalId, String userId,
			String googleId, boolean link) {
		Map<String, String> params = new HashMap<String, String>();
		put(params, "term_id", terminalId);
		put(params, "user_id", userId);
		put(params, "google_id", googleId);
		// put drops a null value, so link is sent only as "1".
		put(params, "link", link ? "1" : null);
		// The server setting is read raw, not through getUrl, so it needs its trailing slash for
		// PATH to follow it.
		String url = activity.getConfig().getString("server_url") + PATH;
		new SgpHttp(activity).post(new SgpHttp.OnPostFinishedListener() {
			public void onPostFinished(JSONObject response) {
				// SgpHttp gives null both for no answer and for a body that is no JSON; both
				// become error 0.
				if (response == null) {
					listener.onError(0);
				} else if (response.has("error")) {
					// An error field that is not a number gives -1.
					listener.onError(response.optInt("error", -1));
				} else {
					// optString gives "" for a missing term_id or auth_code, and that "" is stored
					// as is.
					String term = response.optString("term_id");
					String auth = response.optString("auth_code");
					SgpAppBean bean = activity.getAppBean();
					bean.setTermId(term);
					bean.setAuthInfo(auth, response.optString("google_id"));
					bean.setStatus(response.optInt("limit_count", 0));
					// The null fallback, unlike the fields above, keeps an absent invitation code
					// apart from an empty one.
					bean.setInvitationCode(response.optString("invitation_code", null));
					listener.onStart(term, auth);
				}
			}
		}, url, params);
	}

	private static void put(Map<String, String> params, String key, String value) {
		// Null and "" are both left out, so the server never receives an empty parameter.
		if (value != null && value.length() > 0) {
			params.put(key, value);
		}
	}
}
