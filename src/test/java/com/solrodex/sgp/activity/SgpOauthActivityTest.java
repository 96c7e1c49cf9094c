/*
 * Drives the Google account link end to end against the local stub server. platformStart posts
 * forms straight to the stub's start endpoint to create a user and link it, as another device
 * would. The game's MD button then opens the account screen for a result, and the chosen account
 * is confirmed in a dialog, sent to the server with its token and handed back to the game, which
 * loads the linked player's start page. A second test checks that with no Google account the
 * screen says so and finishes with a negative result.
 */
package com.solrodex.sgp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.solrodex.sgp.R;
import com.solrodex.sgp.common.SgpWebView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Google account link (B4): the account screen that the first screen's MD and FFTV buttons open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class SgpOauthActivityTest {

	private static JSONObject platformStart(String form) throws Exception {
		// setDoOutput makes this a POST with the form as its body; the reply is parsed as JSON,
		// and an empty form yields the auth_code the test reuses as the user id.
		HttpURLConnection con = (HttpURLConnection) new URL(StubServer.serverUrl() + "sgp/play/start/").openConnection();
		con.setDoOutput(true);
		con.getOutputStream().write(form.getBytes("UTF-8"));
		return new JSONObject(new String(con.getInputStream().readAllBytes(), "UTF-8"));
	}

	private static AlertDialog lastDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void mdStartsWithTheChosenLinkedGoogleAccount() throws Exception {
		StubServer server = StubServer.start();
		server.reset();
		// The player linked player@example.com to a game on another device.
		String user = platformStart("").getString("auth_code");
		// The Google id is form-encoded, with %40 standing for the @ sign.
		platformStart("user_id=" + user + "&google_id=player%40example.com&link=1");
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		Account player = new Account("player@example.com", "com.google");
		// The other account is added first, so the list shows it at position 0 and the linked one
		// at position 1, as asserted below.
		shadowOf(accounts).addAccount(new Account("other@example.com", "com.google"));
		shadowOf(accounts).addAccount(player);
		// Only the linked account gets a token for the profile scope; the link request checked in
		// the server log must carry exactly this token-1.
		accounts.setAuthToken(player, "oauth2:https://www.googleapis.com/auth/userinfo.profile", "token-1");

		SgpWebviewActivity game = Robolectric.buildActivity(SgpWebviewActivity.class).setup().get();
		// The touch on the title moves on to the first screen, whose MD button the next line
		// clicks.
		game.findViewById(R.id.sgpTitleBase).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		game.findViewById(R.id.sgpFirstBtnMD).performClick();
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		// The MD button asks with request code 2; the same intent is passed back later in
		// receiveResult.
		assertEquals(2, request.requestCode);

		SgpOauthActivity screen = Robolectric.buildActivity(SgpOauthActivity.class, request.intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.sgpOauthListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("player@example.com", list.getAdapter().getItem(1));
		// Cancel on the confirmation leaves the list open to another choice.
		list.performItemClick(null, 0, 0);
		// Idling after the cancel lets the dialog's dismissal run before the list's enabled state
		// is read.
		lastDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isEnabled());
		list.performItemClick(null, 1, 1);
		// The confirmation text is the resource message, a newline, then the chosen account name.
		assertEquals(screen.getString(R.string.SGP_MSG_CHOOSE_GOOGLEID) + "\nplayer@example.com",
				String.valueOf(shadowOf(lastDialog()).getMessage()));
		WebGameTest.ok(lastDialog());

		// await drains the main looper until the screen finishes, which it does only after the
		// link request shown in the server log below.
		WebGameTest.await(() -> screen.isFinishing());
		assertTrue(server.log.toString().contains("google_id=player@example.com"));
		assertTrue(server.log.toString().contains("access_token=token-1"));
		// Result code 201 and the googleId extra are what the game activity receives back through
		// receiveResult.
		assertEquals(201, shadowOf(screen).getResultCode());
		assertEquals("player@example.com", shadowOf(screen).getResultIntent().getStringExtra("googleId"));

		// Back in the game the Google account finds the linked player, whose game starts.
		shadowOf(game).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		SgpWebView web = WebGameTest.await(() -> (SgpWebView) game.findViewById(R.id.sgpWebView));
		// The trailing & ensures the owner id is the whole linked user id and not a prefix of a
		// longer value.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("opensocial_owner_id=" + user + "&"));
	}

	@Test
	public void noGoogleAccountSaysSoAndCancels() {
		SgpOauthActivity screen = Robolectric.buildActivity(SgpOauthActivity.class).setup().get();
		// No accounts are added, so the screen shows the none-found message at once; OK finishes
		// it with a result code below zero.
		assertEquals(screen.getString(R.string.SGP_MSG_ERR_ACCOUNT_NONE), String.valueOf(shadowOf(lastDialog()).getMessage()));
		WebGameTest.ok(lastDialog());
		assertTrue(screen.isFinishing());
		assertTrue(shadowOf(screen).getResultCode() < 0);
	}
}
