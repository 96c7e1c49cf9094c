/*
 * Signs a new user in for tests that need a live session. signIn starts StubServer, resets the app
 * and initialises ApiClient. It then runs two asynchronous steps on a plain SgpBaseActivity: the
 * SgpPlay platform start and the extraction of bundled content. It waits for both before loading
 * meta data. A start error throws AssertionError, failing the calling test.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertTrue;

import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpPlay;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.debug.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Test support: the stand-in server, and a new user signed in through the platform start (as the
 * title screen does), with the bundled content unpacked and the meta data loaded.
 */
final class StubSession {

    private StubSession() {
    }

    /** Signs a new user in and returns the screen used for it. */
    static SgpBaseActivity signIn() throws Exception {
        StubServer.start();
        AppDriver.resetApp();
        ApiClient.init(RuntimeEnvironment.getApplication());
        SgpBaseActivity host = Robolectric.buildActivity(SgpBaseActivity.class).setup().get();
        // An array is used because anonymous classes can only capture effectively final locals.
        // Slot 0 marks the start and slot 1 the extraction.
        final boolean[] done = new boolean[2];
        new SgpPlay(host).start(new SgpPlay.OnStartFinishedListener() {
            public void onStart(String code, String url) {
                done[0] = true;
            }

            public void onError(int errCode) {
                throw new AssertionError("platform start error " + errCode);
            }
        }, null, null, null);
        ImageLoader.extractContent(host, new ImageLoader.ContentCallback() {
            public void onExtracted(boolean success) {
                done[1] = success;
            }
        });
        // A failed extraction leaves done[1] false, so the wait is only satisfied by a successful
        // one.
        AppDriver.waitFor(() -> done[0] && done[1]);
        assertTrue(DataManager.fetchMetaData(host));
        return host;
    }
}
