/*
 * Tests for the launch path. OpeningMovieActivity is skipped with a tap and hands over to
 * SgpWebviewActivity, which calls the platform start on StubServer and then either opens
 * MyPageActivity or shows an error dialog. A fresh StubServer is started and reset before each
 * test and stopped after it. Its log lists each request received in order, and on() replaces the
 * reply for one path so a test can script a failure. AppDriver.waitFor blocks the test until
 * asynchronous work has produced the checked state, and AppDriver.next gives the screen the
 * previous one started.
 */
package com.solrodex.smap;

import static com.solrodex.smap.AppDriver.next;
import static com.solrodex.smap.AppDriver.tap;
import static com.solrodex.smap.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.activity.SgpWebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** A1: the start from the launcher, as a new user and as a returning one, and its errors. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Starting and resetting per test keeps one test's scripted replies and log out of the
        // next.
        server = StubServer.start();
        server.reset();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launcher → opening movie (tap skips it) → platform start screen. */
    private SgpWebviewActivity openPlatform() throws Exception {
        OpeningMovieActivity movie = Robolectric.buildActivity(OpeningMovieActivity.class).setup().get();
        // The video view id is looked up by name through ResourceLookup. Tapping it must finish
        // the movie at once, as the assertTrue after it requires.
        tap(movie.findViewById(ResourceLookup.getIdentifier("videoView", "id")));
        assertTrue(movie.isFinishing());
        return next(movie);
    }

    @Test
    public void newUserThenReturningUser() throws Exception {
        SgpWebviewActivity platform = openPlatform();
        // new user: the title, then the first screen, whose FFT button starts a new play
        tap(platform.findViewById(R.id.sgpTitleBase));
        // sgpFirstBtnFFT is clicked directly, since it is on the first screen the title tap opens.
        platform.findViewById(R.id.sgpFirstBtnFFT).performClick();
        waitFor(platform::isFinishing);
        MyPageActivity myPage = next(platform);
        SgpAppBean bean = SgpAppBean.getBean(myPage);
        // The auth code and terminal id come from StubServer's reply and are stored in SgpAppBean.
        // The returning-user check below reuses both.
        assertTrue(bean.getAuthCode().startsWith("user"));
        assertTrue(bean.getTermId().startsWith("term"));
        // The log is passed as the failure message so a missing start call shows what was
        // requested instead.
        assertTrue(server.log.toString(), server.log.stream().anyMatch(r -> r.startsWith("sgp/play/start/")));

        // returning user: straight through, with the stored user and terminal sent
        platform = openPlatform();
        // No tap is needed here: with stored auth info the platform screen finishes by itself.
        waitFor(platform::isFinishing);
        // Only the started intent's class is checked, because the next screen is not built.
        assertEquals(MyPageActivity.class.getName(),
                shadowOf(platform).getNextStartedActivity().getComponent().getClassName());
        // The last logged request is the returning user's start call, and it must carry the values
        // stored by the first run.
        String request = server.log.get(server.log.size() - 1);
        assertTrue(request, request.contains("user_id=" + bean.getAuthCode()));
        assertTrue(request, request.contains("term_id=" + bean.getTermId()));
    }

    /** The 16:9 movie fills the (portrait) screen's height and keeps its shape. */
    @Test
    public void movieKeepsItsShape() {
        OpeningMovieActivity movie = Robolectric.buildActivity(OpeningMovieActivity.class).setup().get();
        ViewGroup.LayoutParams video = movie.videoView.getLayoutParams();
        assertEquals(SgpUtility.getDisplayHeight(movie), video.height);
        // Width over height must be 16/9 ≈ 1.778 within 0.01; a height of 470 gives width 835, and
        // 835/470 ≈ 1.777 passes.
        assertEquals(16 / 9f, (float) video.width / video.height, 0.01f);
    }

    @Test
    public void errors() throws Exception {
        // a user the platform does not know: its error dialog
        SgpUtility.saveAuthInfo(RuntimeEnvironment.getApplication(), "nobody", null);
        SgpWebviewActivity platform = openPlatform();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(platform.getString(R.string.SGP_MSG_ERR_ACCOUNT_UNKNOWN), message());

        // no usable answer (as with the network down): the network error dialog
        server.on("sgp/play/start/", r -> StubServer.Reply.error(503, "unavailable"));
        // Without this reset, the previous case's dialog would still be the latest one, and
        // waitFor would return before the new error appears.
        ShadowAlertDialog.reset();
        platform = openPlatform();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // startsWith allows extra text after the network message in the shown dialog.
        assertTrue(message(), message().startsWith(platform.getString(R.string.SGP_MSG_ERR_NETWORK)));

        // an app version no longer served (499): OK opens the app's store page
        server.on("sgp/play/start/", r -> StubServer.Reply.json("{\"error\":499}"));
        ShadowAlertDialog.reset();
        platform = openPlatform();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(platform.getString(R.string.SGP_MSG_INFO_USE_NEW_VERSION), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The lambda needs an effectively final variable, and platform is reassigned, hence this
        // copy.
        SgpWebviewActivity outdated = platform;
        waitFor(outdated::isFinishing);
        // The positive button opens the store page for the app's own package.
        assertEquals("market://details?id=com.solrodex.smap",
                shadowOf(platform).getNextStartedActivity().getDataString());
    }

    /** A launch mode other than "1" checks the network first: Retry checks again, Cancel ends. */
    @Test
    @Config(qualifiers = "mcc999")
    public void networkOffOffersRetryOrCancel() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original NetworkInfo is kept so the test can go back online partway through and
        // again at the end.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the activity's check sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SgpWebviewActivity platform = Robolectric.buildActivity(SgpWebviewActivity.class).setup().get();
        // The dialog already exists after setup(), so no waitFor is needed for the first one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message().startsWith(platform.getString(R.string.SGP_MSG_ERR_NETWORK)));

        // Retry while still offline asks again; back online, Retry goes on to the title
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This compares references, so the wait ends only when a new dialog has replaced the
        // first.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // sgpTitleBase appears only once the start has gone past the network check.
        waitFor(() -> platform.findViewById(R.id.sgpTitleBase) != null);

        // Cancel ends the start
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SgpWebviewActivity cancelled = Robolectric.buildActivity(SgpWebviewActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(cancelled::isFinishing);
        // The network is put back as the test found it.
        shadowOf(connectivity).setActiveNetworkInfo(online);
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read from the dialog's shown TextView. This throws if no dialog has been
        // shown, because dialog would be null.
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }
}
