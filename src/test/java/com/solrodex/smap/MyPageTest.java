/*
 * Drives My page against a StubServer, with a signed-in user and a story marked as in progress, so
 * the page shows a resume title and unread marks. The setup fills the preference stores before the
 * activity is built. It stores the chapter path only after that, because the path depends on the
 * page's own data path. Each test clicks views looked up by resource name and reads the next
 * started intent to see where the click leads. `target` reduces that intent to a short class name,
 * or to an action plus data.
 */
package com.solrodex.smap;

import static com.solrodex.smap.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.constants.AdvVariables;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.scenario.ScenarioSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A7, A8, A21: My page after the first start, its buttons, the navigation bar, Back, sharing. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    /**
     * Started and reset before each test and stopped after it, so every test begins with the
     * server in the same state.
     */
    private StubServer server;
    /**
     * Kept so that `mainViewAndButtons` can drive the page through pause, stop and destroy.
     */
    private ActivityController<MyPageActivity> controller;
    /**
     * The instance that every helper looks views up in; it is set only after `setup()` has
     * created, started and resumed it.
     */
    private MyPageActivity page;

    @Before
    public void openMyPage() throws Exception {
        // Started and reset before the app is reset and the page built, so the page meets the
        // server in its initial state.
        server = StubServer.start();
        server.reset();
        AppDriver.resetApp();
        Application app = RuntimeEnvironment.getApplication();
        SgpUtility.saveAuthInfo(app, "user1", null);
        PreferenceStore.with(app).put("isCommonPrologue", "true");
        // a story in progress: Ren's prologue
        ScenarioSettings.getInstance().setPlaying(true);
        // The four keys below describe the story in progress; its title, Ren Prologue, is what
        // `mainViewAndButtons` expects in `titleText`.
        PreferenceStore store = PreferenceStore.getInstance();
        store.put(AdvVariables.NOW_ADV_KEY, "1_0");
        store.put("NOW_ADV_CHARACTER", "Ren");
        store.put(AdvVariables.NOW_ADV_TITLE, "Ren Prologue");
        store.put(AdvVariables.NOW_ADV_CHAPTER, "0");
        controller = Robolectric.buildActivity(MyPageActivity.class).setup();
        page = controller.get();
        // The chapter path is built from the page's own data path, so it can be stored only once
        // the activity exists. Resume later fetches this chapter.
        store.put(AdvVariables.KEY_CHAPTER_PATH, page.getSdCardDataPath() + "ren_0.db");
        // `newsText` may not be in the view tree right after setup, so the tests wait for it
        // rather than reading the views at once.
        waitFor(() -> view("newsText") != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Resolves an id by its resource name through `ResourceLookup`, so tests name views as
     * strings. It yields null while no view with that id is in the tree.
     */
    private View view(String id) {
        return page.findViewById(ResourceLookup.getIdentifier(id, "id"));
    }

    /**
     * Returns the intent the click started, or null when it started none. `getNextStartedActivity`
     * also consumes that intent, so each click is checked only against its own.
     */
    private Intent click(String id) {
        view(id).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * Explicit intents become the component's short class name, e.g. ".NewsListActivity". Implicit
     * ones become action, a space and data, e.g. "android.intent.action.VIEW" followed by the URL.
     */
    private static String target(Intent intent) {
        return intent.getComponent() == null ? intent.getAction() + " " + intent.getData()
                : intent.getComponent().getShortClassName();
    }

    @Test
    public void mainViewAndButtons() throws Exception {
        assertEquals("Sora's summer story is out!\nWelcome to the story app.",
                ((TextView) view("newsText")).getText().toString());
        assertEquals("Ren Prologue", ((TextView) view("titleText")).getText().toString());
        assertEquals(View.VISIBLE, view("unreadIcon").getVisibility());
        assertEquals(View.VISIBLE, view("albumUnreaadImage").getVisibility());
        assertEquals(View.INVISIBLE, view("uiv_mail_box").getVisibility());
        assertEquals(View.VISIBLE, view("bannerLayout").getVisibility());
        assertTrue("Ren's image", ((android.widget.ImageView) view("mypageImage")).getDrawable() != null);

        // Each click's target is read at once, before the next click queues another intent.
        assertEquals(".NewsListActivity", target(click("newsLayout")));
        assertEquals(".LoadBookMarkActivity", target(click("bookmarkImage")));
        assertEquals(".PhotoInfoActivity", target(click("photoImage")));
        assertEquals(".MailInfoActivity", target(click("mailboxImage")));
        assertEquals("android.intent.action.VIEW " + page.getString(R.string.share_facebook_like),
                target(click("likeImage")));
        assertEquals("android.intent.action.VIEW " + page.getString(R.string.banner_url_pro),
                target(clickBanner()));

        // Resume fetches the chapter and, as it is being played, offers Continue / Replay
        view("startImage").performClick();
        // The dialog exists only after the chapter has been fetched, so the test waits for the
        // field to be set before checking it.
        waitFor(() -> page.confirmDialog != null);
        assertTrue(page.confirmDialog.isShowing());

        // leaving My page releases the banner
        View banner = ((android.view.ViewGroup) view("bvBanner")).getChildAt(0);
        // The banner child is taken before destroy so it can still be inspected. Destroying the
        // page must remove its click listener.
        controller.pause().stop().destroy();
        assertFalse(banner.hasOnClickListeners());
    }

    /**
     * Clicks the first child of the banner container, where the banner view sits, and returns the
     * intent that click started.
     */
    private Intent clickBanner() {
        ((android.view.ViewGroup) view("bvBanner")).getChildAt(0).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void navigationBarAndBack() {
        assertEquals(".BuyStoryInfoActivity", target(click("btnBuyStory")));
        assertEquals(".MenuListActivity", target(click("btnMenu")));
        // `btnMypage` starts no activity, so `click` returns null here.
        assertNull("already on My page", click("btnMypage"));

        // Back on My page asks before exiting
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The exit message comes from the sgp library's resources, not from this app's R.
        assertEquals(page.getString(com.solrodex.sgp.R.string.SGP_MSG_CONFIRM_EXIT),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(page.isFinishing());
        // elsewhere Back finishes the screen
        GoMyPageActivity other = Robolectric.buildActivity(GoMyPageActivity.class).setup().get();
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }

    @Test
    public void share() throws Exception {
        Intent twitter = click("twitterImage");
        // The expected tweet puts the share URL first and the download URL second. The whole text
        // is then URL-encoded as UTF-8 into the submit URL format.
        String text = String.format(page.getString(R.string.share_twitter_submit_text_format),
                page.getShareUrl(), page.getString(R.string.share_download_url));
        assertEquals(String.format(page.getString(R.string.share_twitter_submit_url_format),
                java.net.URLEncoder.encode(text, "UTF-8")), twitter.getDataString());
        // Mail goes out as ACTION_SENDTO, with subject and body as extras; the body is formatted
        // with the same two URLs as the tweet.
        Intent mail = click("mailImage");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(page.getString(R.string.share_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(String.format(page.getString(R.string.share_mail_text_format), page.getShareUrl(),
                page.getString(R.string.share_download_url)), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(page.getString(R.string.share_facebook_top), click("facebookImage").getDataString());

        // no app to take them: the error messages
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With `checkActivities(true)` Robolectric throws ActivityNotFoundException when no
        // activity resolves an intent, and none is registered here. The page must therefore show a
        // toast rather than crash.
        view("mailImage").performClick();
        assertEquals(page.getString(R.string.dialog_msg_invite_call_mailer_error), ShadowToast.getTextOfLatestToast());
        view("twitterImage").performClick();
        assertEquals(page.getString(R.string.dialog_msg_invite_call_twitter_error), ShadowToast.getTextOfLatestToast());
    }
}
