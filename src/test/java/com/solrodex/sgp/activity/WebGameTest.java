/*
 * Exercises the web game activity against the stub server. startWebGame walks a new user from the
 * title touch and the FFT button to the SgpWebView, and the tests then drive the WebView's clients
 * by hand, because Robolectric loads no pages. Page commands reach the app as alert or confirm
 * texts, which the alert and confirm helpers send while recording whether the JsResult was
 * answered. Dialogs are always read as ShadowAlertDialog's latest one, so each check must follow
 * the step that shows it.
 */
package com.solrodex.sgp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.common.SgpWebView;
import com.solrodex.sgp.common.WebViewAppNavigationButtonManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The web game (B1, B2, B3, B5) in the web game variant of the settings (launch mode "0"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class WebGameTest {

	private StubServer server;
	private String base;
	/**
	 * The controller is kept so that a test can pause and resume the activity, as the sound test
	 * does.
	 */
	private ActivityController<SgpWebviewActivity> controller;
	private SgpWebviewActivity activity;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		server.reset();
		base = StubServer.serverUrl();
	}

	@After
	public void restoreWaitTime() {
		// waitTimeoutSeconds is static, and the first test lowers it to 1; restoring 30 after
		// every test keeps the short timeout from reaching later tests in the same process.
		ReflectionHelpers.setStaticField(SgpWebView.class, "waitTimeoutSeconds", 30);
	}

	/** Drains the main looper until probe answers non-null (and not false), for up to 10 s. */
	static <T> T await(Supplier<T> probe) {
		// Polls every 20 ms for up to 10 s; each pass idles the main looper first, so callbacks
		// posted by background work have run before the probe is read.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.get();
			// Boolean probes finish only on true, so await(() -> screen.isFinishing()) waits for
			// the screen to finish instead of returning false at once.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A new user's start: title, tap, first screen, FFT, start request, web game. */
	private SgpWebView startWebGame() {
		controller = Robolectric.buildActivity(SgpWebviewActivity.class).setup();
		activity = controller.get();
		activity.findViewById(R.id.sgpTitleBase)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		activity.findViewById(R.id.sgpFirstBtnFFT).performClick();
		// The WebView is only found after the start request has been answered, hence the wait
		// instead of a direct lookup.
		return await(() -> (SgpWebView) activity.findViewById(R.id.sgpWebView));
	}

	private static AlertDialog lastDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Presses the dialog's first button. */
	static void ok(AlertDialog dialog) {
		// Idling after the click lets the work the button posts run before the caller checks its
		// results.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void webGameStartNavigationBackRetryAndOutsideLinks() throws Exception {
		// At 1 s the Retry dialog further down appears well within await's 10 s limit.
		ReflectionHelpers.setStaticField(SgpWebView.class, "waitTimeoutSeconds", 1);
		SgpWebView web = startWebGame();
		ShadowWebView shadow = shadowOf(web);
		SgpAppBean bean = SgpAppBean.getBean(activity);
		String start = shadow.getLastLoadedUrl();
		// The start URL ends with an empty sgp_market_type, and the exact match also fixes the
		// order of the parameters.
		assertEquals(base + "web/start/?opensocial_owner_id=" + bean.getAuthCode() + "&sgp_term_id="
				+ bean.getTermId() + "&sgp_market_type=", start);
		assertTrue(bean.getAuthCode().length() > 0);
		// The X-Sgp-Client header must equal SgpUtility.getHeaderValue; the request to the stub
		// below replays the same headers.
		assertEquals(SgpUtility.getHeaderValue(activity), shadow.getLastAdditionalHttpHeaders().get("X-Sgp-Client"));

		// The web stand-in serves that page to that player (as the WebView requests it).
		HttpURLConnection page = (HttpURLConnection) new URL(start).openConnection();
		// Copying the WebView's extra headers onto the connection makes the stub see the request
		// the WebView would send, so the page greets this auth code.
		shadow.getLastAdditionalHttpHeaders().forEach(page::setRequestProperty);
		assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("Welcome, " + bean.getAuthCode()));

		// The page loads as the WebView would load it: start page, a play page, the album.
		WebViewClient client = shadow.getWebViewClient();
		View bar = activity.findViewById(R.id.sgpWebviewNavigationbarF);
		String play = base + "web/play/?opensocial_owner_id=" + bean.getAuthCode();
		String album = base + "web/album/";
		for (String url : new String[] {start, play, album}) {
			shadow.pushEntryToHistory(url);
			client.onPageStarted(web, url, null);
			// Only the play page hides the bar; visibility is read after onPageStarted and before
			// the page finishes.
			assertEquals(url.equals(play) ? View.GONE : View.VISIBLE, bar.getVisibility());
			client.onPageFinished(web, url);
		}
		// A URL the parser rejects and a hiding rule's key with an empty value keep the bar shown.
		for (String url : new String[] {"about:blank", album + "?area=&page=2"}) {
			client.onPageStarted(web, url, null);
			assertEquals(View.VISIBLE, bar.getVisibility());
			client.onPageFinished(web, url);
		}

		// Back steps back in the page history, and so does the first navigation button.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		// The key event is a lone ACTION_UP; dispatchKeyEvent must consume it and turn it into
		// exactly one goBack.
		assertEquals(1, shadow.getGoBackInvocations());
		// btnBuyStory is that first navigation button; its goBack brings the count to 2 and the
		// activity stays open.
		activity.findViewById(com.solrodex.smap.R.id.btnBuyStory).performClick();
		assertEquals(2, shadow.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// A button whose target entry is null does nothing.
		View first = activity.findViewById(com.solrodex.smap.R.id.btnBuyStory);
		((WebViewAppNavigationButtonManager) first.getParent().getParent()).setUrlStrings(new String[] {null, "start_url", "album_url"});
		// The manager's first URL string is now null, so this click must leave the goBack count at
		// 2.
		first.performClick();
		assertEquals(2, shadow.getGoBackInvocations());
		// The second one loads the start page with the session parameters.
		activity.findViewById(com.solrodex.smap.R.id.btnMypage).performClick();
		// btnMypage loads the start path with appendAuthParams applied to a bare "?".
		assertEquals(base + "web/start/" + bean.appendAuthParams("?"), shadow.getLastLoadedUrl());

		// A page that does not finish loading within the wait time offers Retry.
		await(() -> ReflectionHelpers.getField(web, "waitTimerThread") == null);
		// The wait timer of the earlier pages must be gone first, so this page start arms a new 1
		// s timer that, with no finish, ends in the Retry dialog.
		client.onPageStarted(web, start, null);
		// The probe returns the dialog only while it shows, because an earlier dismissed dialog
		// can still be the latest one.
		AlertDialog retry = await(() -> lastDialog() != null && lastDialog().isShowing() ? lastDialog() : null);
		assertEquals(activity.getString(R.string.SGP_MSG_CONFIRM_WEBVIEW_RELOAD), message(retry));
		ok(retry);
		// OK on the Retry dialog calls reload exactly once.
		assertEquals(1, shadow.getReloadInvocations());
		client.onPageFinished(web, start);

		// Pages under the base URL stay; any other link goes to ACTION_VIEW.
		assertFalse(client.shouldOverrideUrlLoading(web, play));
		// A URL under the base URL returns false and starts nothing; any other returns true and
		// starts an ACTION_VIEW intent with the same data string.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/", view.getDataString());
	}

	@Test
	public void appTypeTwoShowsTheOpeningMovieToANewUserThenTheWebGame() {
		// With the app type in these settings, the splash starts the movie for a new user and
		// finishes; Skip in the movie then starts the web activity.
		SgpSplashActivity splash = Robolectric.buildActivity(SgpSplashActivity.class).setup().get();
		Intent movie = shadowOf(splash).getNextStartedActivity();
		assertEquals(SgpMovieActivity.class.getName(), movie.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		SgpMovieActivity player = Robolectric.buildActivity(SgpMovieActivity.class, movie).setup().get();
		player.findViewById(R.id.SgpMovieSkip).performClick();
		assertEquals(SgpWebviewActivity.class.getName(),
				shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Set by the callback of result(); alert makes a new array for every call, so each returned
	 * array belongs to one alert.
	 */
	private boolean[] answer;

	/** The page's alert(message); the returned array holds whether the page's script was answered. */
	private boolean[] alert(SgpWebView web, String message) {
		answer = new boolean[1];
		// The JsResult's callback sets answer[0] once the handler confirms or cancels the result,
		// so true means the page's script got its answer.
		shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), message, result());
		return answer;
	}

	/** The page's confirm(message): true confirmed, false cancelled, null not answered yet. */
	private Boolean confirm(SgpWebView web, String message) {
		final Boolean[] got = new Boolean[1];
		// The callback stores getResult; got[0] stays null until a button or the handler answers,
		// and a cancel is read from the shadow as false.
		JsResult result = new JsResult(r -> got[0] = r.getResult());
		shadowOf(web).getWebChromeClient().onJsConfirm(web, web.getUrl(), message, result);
		return shadowOf(result).wasCancelled() ? Boolean.FALSE : got[0];
	}

	private JsResult result() {
		return new JsResult(r -> answer[0] = true);
	}

	@Test
	public void pageCommands() {
		SgpWebView web = startWebGame();

		// (regist_account: accountLinkFromThePage.) change_account: asks first, then the account
		// screen (request 3).
		alert(web, "change_account");
		// change_account asks before anything opens; only OK opens the account screen, with
		// request code 3.
		assertEquals(activity.getString(R.string.SGP_MSG_CONFIRM_LINK), message(lastDialog()));
		ok(lastDialog());
		assertAccountScreen(3);
		// start_billing opens the settings.
		alert(web, "start_billing");
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// The dialog count taken here lets the next checks prove that a command showed no dialog.
		int dialogs = ShadowAlertDialog.getShownDialogs().size();

		// sound_on / sound_off check the network; offline, sound_on shows the network error.
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the device looks offline to sound_on and sound_off; the saved
		// network is put back afterwards.
		shadowOf(network).setActiveNetworkInfo(null);
		alert(web, "sound_off");
		// Offline, sound_off adds no dialog, while sound_on shows the network error.
		assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
		alert(web, "sound_on");
		assertEquals(activity.getString(R.string.SGP_MSG_ERR_NETWORK), message(lastDialog()));
		shadowOf(network).setActiveNetworkInfo(online);

		// to_clipboard: copies the rest of the text.
		alert(web, "to_clipboard:INVITE-42");
		// Everything after the colon becomes the clip's text.
		assertEquals("INVITE-42", String.valueOf(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText()));
		// view_offer_wall closes the offer wall: no dialog.
		dialogs = ShadowAlertDialog.getShownDialogs().size();
		alert(web, "view_offer_wall");
		assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());

		// get_sound: confirmed when the ringer is on, cancelled when silenced.
		assertTrue(confirm(web, "get_sound"));
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertFalse(confirm(web, "get_sound"));

		// Other texts show as dialogs; a confirm is answered only by its buttons.
		assertTrue(alert(web, "Your stamina is full.")[0]);
		// alert answers its result right after showing the text, while the confirm's null means
		// nothing has answered it yet.
		assertEquals("Your stamina is full.", message(lastDialog()));
		assertNull(confirm(web, "Use an item?"));
		assertEquals("Use an item?", message(lastDialog()));

		// restart: the whole start runs again and the start page is loaded anew.
		int starts = server.log.size();
		// The log size saved before restart limits the search to requests made by the restart
		// itself.
		alert(web, "restart");
		// restart replaces the WebView, so the probe waits for a view other than the old one.
		SgpWebView again = await(() -> activity.findViewById(R.id.sgpWebView) != web
				? (SgpWebView) activity.findViewById(R.id.sgpWebView) : null);
		assertTrue(server.log.subList(starts, server.log.size()).toString().contains("sgp/play/start/"));
		assertTrue(shadowOf(again).getLastLoadedUrl().startsWith(base + "web/start/?opensocial_owner_id=user"));
	}

	private ShadowActivity.IntentForResult assertAccountScreen(int requestCode) {
		// getNextStartedActivityForResult consumes the recorded start, so each call checks the
		// next screen the activity opened.
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SgpOauthActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		return next;
	}

	@Test
	public void accountLinkFromThePage() {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		Account player = new Account("player@example.com", "com.google");
		shadowOf(accounts).addAccount(player);
		// As in SgpOauthActivityTest, the link request needs this token for the profile scope.
		accounts.setAuthToken(player, "oauth2:https://www.googleapis.com/auth/userinfo.profile", "token-1");
		SgpWebView web = startWebGame();

		// regist_account: no Google account linked yet, so the account link screen (request 4).
		assertTrue(alert(web, "regist_account")[0]);
		ShadowActivity.IntentForResult request = assertAccountScreen(4);
		SgpOauthActivity screen = Robolectric.buildActivity(SgpOauthActivity.class, request.intent).setup().get();
		((ListView) screen.findViewById(R.id.sgpOauthListView)).performItemClick(null, 0, 0);
		// Picks the only account at position 0 and confirms it.
		ok(lastDialog());
		await(() -> screen.isFinishing());
		// Feeding the screen's result back makes the activity show a progress dialog with the
		// linked-account message, read through ShadowDialog rather than ShadowAlertDialog.
		shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(activity.getString(R.string.SGP_MSG_INFO_ACCOUNT_LINKED, "player@example.com"),
				String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));

		// Linked now, on the platform too: regist_account says so.
		alert(web, "regist_account");
		// A second regist_account finds the Google id already linked and names it; the server log
		// must hold a request for this user's id.
		assertEquals(activity.getString(R.string.SGP_MSG_ERR_ACCOUNT_LINKED, "player@example.com"), message(lastDialog()));
		assertTrue(server.log.toString().contains("user_id=" + SgpAppBean.getBean(activity).getAuthCode()));
	}

	/** The framework's SoundPool: each play starts a new stream (ids from 101); stops are recorded. */
	@Implements(SoundPool.class)
	public static class StreamSoundPool extends ShadowSoundPool {
		/**
		 * Static, so the test can read and clear the recorded stops without reaching the shadow
		 * instance.
		 */
		static final List<Integer> stopped = new ArrayList<>();
		/**
		 * Ids are pre-incremented from 100, so the first play returns 101 and the second 102.
		 */
		private int streams = 100;

		@Implementation
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
			// super still records the playback that wasResourcePlayed and getResourcePlaybacks
			// check.
			super._play(soundId, left, right, priority, loop, rate);
			return ++streams;
		}

		@Implementation
		protected void stop(int streamId) {
			stopped.add(streamId);
		}
	}

	@Test
	@Config(shadows = StreamSoundPool.class)
	public void soundMusicLoopsPausesResumesStopsAndEffectsPlay() {
		// Every data source reports a 10 s length and no preparation delay, so the player can
		// reach STARTED.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		final MediaPlayer[] music = new MediaPlayer[1];
		// The create listener captures the player the app builds, since the test has no other
		// reference to it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music[0] = player);
		SgpWebView web = startWebGame();

		alert(web, "play_bgm:bgm_main");
		assertNotNull(music[0]);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music[0]).getState());
		assertTrue(music[0].isLooping());
		// Pausing and resuming the activity must pause and restart the music player.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music[0]).getState());
		controller.resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music[0]).getState());
		alert(web, "stop_bgm");
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(music[0]).getState());

		// se_tap is preloaded from sound_names; an unknown name plays nothing.
		SoundPool pool = ReflectionHelpers.getField(SgpAppBean.getBean(activity).getSoundManager(activity), "soundPool");
		// soundPool is read by reflection from the sound manager above to reach its shadow; two
		// plays of se_tap are counted, the unknown name plays nothing.
		alert(web, "play_se:se_tap");
		alert(web, "play_se:se_tap");
		alert(web, "play_se:no_such_sound");
		ShadowSoundPool sounds = shadowOf(pool);
		assertTrue(sounds.wasResourcePlayed(com.solrodex.smap.R.raw.se_tap));
		assertEquals(2, sounds.getResourcePlaybacks(com.solrodex.smap.R.raw.se_tap).size());
		// stop_se stops both streams that the plays started.
		StreamSoundPool.stopped.clear();
		alert(web, "stop_se");
		// The two se_tap plays got streams 101 and 102 and the unknown name got none, so stop_se
		// stops exactly those, in that order.
		assertEquals(Arrays.asList(101, 102), StreamSoundPool.stopped);
	}

	@Test
	public void longPressOnAnAllowedImageSavesIt() throws Exception {
		SgpWebView web = startWebGame();
		String image = base + "web/img/photo1.png";
		// Deleting the file first makes the first question the plain save one rather than the
		// overwrite one.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo1.png");
		saved.delete();
		// Robolectric has no real hit test, so the test sets an image hit at the stub's URL before
		// the long press.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));

		shadowOf(web).getOnLongClickListener().onLongClick(web);
		assertEquals(activity.getString(R.string.SGP_MSG_CONFIRM_SAVE_IMG), message(lastDialog()));
		ok(lastDialog());
		// The save runs after OK and ends with a toast naming the saved path; await polls until a
		// toast exists.
		String done = await(() -> ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.SGP_MSG_INFO_SAVE_IMG, saved.getAbsolutePath()), done);
		// The saved bytes must equal the stub's file under its data/web folder, the one it serves
		// for that URL.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(StubServer.HOME, "data/web/photo1.png").toPath()),
				Files.readAllBytes(saved.toPath())));

		// The file exists now: the question says it will be overwritten.
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		assertEquals(activity.getString(R.string.SGP_MSG_CONFIRM_SAVE_IMG_OVERWRITE), message(lastDialog()));

		// An image outside save_image_urls is not offered.
		lastDialog().dismiss();
		// This image URL is not allowed, so the long press shows nothing and the latest dialog is
		// the same object as before.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "web/other.png"));
		AlertDialog before = lastDialog();
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		assertEquals(before, lastDialog());
	}
}
