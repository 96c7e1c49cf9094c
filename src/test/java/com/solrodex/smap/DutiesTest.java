/*
 * Checks the work screens do on resume and pause against the stub server. Before each test,
 * returningUser resets the server and app and signs in user1 with term id term1. requests()
 * filters the server log by path prefix so tests can count what was sent. Tests cover a pending
 * incentive sent and a My page jump from GoMyPageActivity, one session report per pause except
 * from the opening movie, a device notice shown only once, and music held back until a shadowed
 * lock screen goes away.
 */
package com.solrodex.smap;

import static com.solrodex.smap.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.media.MediaPlayer;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.entity.IncentiveItem;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import stubserver.StubServer;

/** A22: what every screen does on resume and pause. */
@RunWith(RobolectricTestRunner.class)
public class DutiesTest {

    private StubServer server;
    private Application app;

    @Before
    public void returningUser() throws Exception {
        server = StubServer.start();
        server.reset();
        AppDriver.resetApp();
        app = RuntimeEnvironment.getApplication();
        SgpUtility.saveAuthInfo(app, "user1", null);
        SgpUtility.saveTermId(app, "term1");
        PreferenceStore.with(app).put("isCommonPrologue", "true");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<String> requests(String path) {
        List<String> found = new java.util.ArrayList<String>();
        // Log entries begin with the request path, so a prefix such as "r2/session/report/" picks
        // out that endpoint's calls.
        for (String request : server.log) {
            if (request.startsWith(path)) {
                found.add(request);
            }
        }
        return found;
    }

    @Test
    public void incentivesSessionReportAndJumpToMyPage() {
        ApiClient.init(app);
        ApiClient.getInstance().addPendingIncentive(new IncentiveItem("3", "coin", "10", 1234L));
        PreferenceStore.getInstance().setLocked(true);

        ActivityController<GoMyPageActivity> screen = Robolectric.buildActivity(GoMyPageActivity.class).setup();
        // the pending incentive went out and is no longer pending
        assertEquals(1, requests("r2/incentive/send/").size());
        assertTrue(requests("r2/incentive/send/").get(0).contains("code=3"));
        assertTrue(ApiClient.getInstance().getPendingIncentives().isEmpty());
        // the requested jump to My page, which releases the request
        assertEquals(MyPageActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceStore.getInstance().isMypageRequested());

        // Pausing sends one session report keyed by term1; pausing the opening movie adds none, so
        // the count stays 1.
        screen.pause();
        assertEquals(1, requests("r2/session/report/").size());
        assertTrue(requests("r2/session/report/").get(0).contains("session_key=term1"));
        // none from the opening movie
        Robolectric.buildActivity(OpeningMovieActivity.class).setup().pause();
        assertEquals(1, requests("r2/session/report/").size());
    }

    @Test
    public void deviceNoticeOnce() throws Exception {
        ActivityController<MyPageActivity> page = Robolectric.buildActivity(MyPageActivity.class).setup();
        waitFor(() -> page.get().findViewById(ResourceLookup.getIdentifier("newsText", "id")) != null);
        // The shadow's dialog record is cleared before each resume, so the latest dialog is the
        // one that resume showed; the second resume shows none.
        ShadowAlertDialog.reset();
        page.pause().resume();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Maintenance is planned for Sunday 02:00-04:00.",
                shadowOf(notice).getMessage().toString());
        ShadowAlertDialog.reset();
        page.pause().resume();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("term1", SgpAppBean.getBean(app).getTermId());
    }

    /** A lock screen that stays for the given number of looks. */
    @Implements(KeyguardManager.class)
    public static class ShadowLockScreen {
        /**
         * Shared across tests and 0 by default, so the screen reads as unlocked unless a test sets
         * it.
         */
        static int lockedLooks;

        @Implementation
        protected boolean inKeyguardRestrictedInputMode() {
            // Post-decrement: with 1, the first look reports locked and the count drops to 0,
            // after which every look reports unlocked.
            return lockedLooks-- > 0;
        }
    }

    @Test
    @Config(qualifiers = "mcc002", shadows = ShadowLockScreen.class)
    public void musicWaitsForTheLockScreenToGoWithoutFreezingTheScreen() {
        // Each media source reports a duration of 10000 ms, and the create listener captures the
        // player so its state can be read.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        final MediaPlayer[] music = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music[0] = player);
        ActivityController<MenuListActivity> menu = Robolectric.buildActivity(MenuListActivity.class).setup();
        SgpAppBean.getBean(app).getSoundManager(menu.get()).playMusic("bgm_main");
        menu.pause().resume();
        assertTrue("no lock screen: resumed at once", music[0].isPlaying());
        menu.pause();
        // 1000 looks keep the screen locked through resume, which returns without the music
        // playing; after the count is zeroed, window focus starts it.
        ShadowLockScreen.lockedLooks = 1000;
        menu.resume();
        assertFalse("resumed under the lock screen", music[0].isPlaying());
        ShadowLockScreen.lockedLooks = 0;
        menu.windowFocusChanged(true);
        assertTrue(music[0].isPlaying());
    }
}
