/*
 * Exercises the bookmark screen against a stub server: each test seeds a local save in the
 * BookmarkRepository singleton, a server save posted through ApiClient, both or neither, then
 * opens LoadBookMarkActivity and waits for its loading dialog to clear. It then checks the slot
 * labels, which side's slots win, what gets uploaded and what a slot click starts. Slots are a
 * three-entry JSON array with JSONObject.NULL for empty entries. Restoring a slot finishes the
 * screen with an intent carrying DB_NAME, and building StartActivity from that intent writes the
 * restored state into PreferenceStore.
 */
package com.solrodex.smap;

import static com.solrodex.smap.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.constants.AdvVariables;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.scenario.ScenarioSettings;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.storage.bookmark.BookmarkRepository;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** A11: the bookmarks, their sync with the server save, and restoring a slot. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /**
     * Empty labels read as the number, two spaces, then this text, e.g. "2.  No bookmark"; label()
     * trims only the ends, so the inner double space stays in the expected strings.
     */
    private static final String EMPTY = "No bookmark";

    private StubServer server;
    private LoadBookMarkActivity screen;

    @Before
    public void signIn() throws Exception {
        // The server is started and reset before the app state is reset and user1 signed in, so no
        // save from an earlier test is fetched and the helpers' "auth" of user1 matches the
        // signed-in user.
        server = StubServer.start();
        server.reset();
        AppDriver.resetApp();
        Application app = RuntimeEnvironment.getApplication();
        SgpUtility.saveAuthInfo(app, "user1", null);
        PreferenceStore.with(app).put("isCommonPrologue", "true");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Slots with one bookmark (Ren's prologue at its second block) in the given slot. */
    private static JSONArray slots(int slot, String title) throws Exception {
        // State keys 1 and 2 hold "name=ren_0.db" and "1", which the first test later expects back
        // as the DB_NAME extra and as the progress count.
        JSONObject bookmark = new JSONObject().put("NOW_ADV_CHARACTER", "Ren")
                .put(AdvVariables.TITLE, title).put(AdvVariables.CHAPTER, "0")
                .put(AdvVariables.ADV_STATE_KEY_1, "name=ren_0.db").put(AdvVariables.ADV_STATE_KEY_2, "1");
        // Three NULL entries make indexes 0 to 2 exist; put then replaces one, so slots(1, ...)
        // gives [null, {...}, null], and the same array is returned.
        JSONArray slots = new JSONArray().put(JSONObject.NULL).put(JSONObject.NULL).put(JSONObject.NULL);
        return slots.put(slot, bookmark);
    }

    /** A save on the server, as another device would upload it. */
    private static void serverSave(JSONArray slots, long time) {
        // saved_time goes as a decimal string; the response is ignored, so tests learn the stored
        // state only through the no-argument serverSave().
        ApiClient.post("r2/bookmark/save/", "auth", "user1", "bookmarks", slots.toString(),
                "saved_time", String.valueOf(time));
    }

    /**
     * Fetches the current server save for user1; a JSON parse error becomes an AssertionError so
     * callers, including waitFor conditions, need no throws clause.
     */
    private static JSONObject serverSave() {
        try {
            return new JSONObject(ApiClient.post("r2/bookmark/get/", "auth", "user1"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes straight into the repository singleton; the user may be "", which the localOnly test
     * expects the screen to replace with user1.
     */
    private static void localSave(JSONArray slots, String user, long time) {
        BookmarkRepository repo = BookmarkRepository.getInstance();
        repo.setBookmarks(slots);
        repo.setUserId(user);
        repo.setSavedTime(String.valueOf(time));
    }

    /** Opens the bookmarks and waits for the server save to be fetched and applied. */
    private void open(Intent intent) throws Exception {
        // setup runs the create-start-resume sequence; waiting for loadingDialog to become null
        // means the server save was fetched and merged, and labels read earlier would not reflect
        // it.
        screen = Robolectric.buildActivity(LoadBookMarkActivity.class, intent).setup().get();
        waitFor(() -> screen.loadingDialog == null);
    }

    private TextView slot(int n) {
        // Views are looked up by name as bookmark1Text and onward, numbered from 1 while the JSON
        // slots are 0-based, so slot(1) shows index 0.
        return (TextView) screen.findViewById(ResourceLookup.getIdentifier("bookmark" + n + "Text", "id"));
    }

    private String label(int n) {
        return slot(n).getText().toString().trim();
    }

    @Test
    public void fromMyPageServerSaveAdoptedAndSlotContinued() throws Exception {
        serverSave(slots(0, "Ren Prologue"), 1000);
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        // The click waits until the bookmarkImage view can be found, since clicking before it
        // exists would fail.
        waitFor(() -> page.findViewById(ResourceLookup.getIdentifier("bookmarkImage", "id")) != null);
        page.findViewById(ResourceLookup.getIdentifier("bookmarkImage", "id")).performClick();
        // getNextStartedActivity removes the intent from the queue; passing it to open starts the
        // bookmark screen the way My page started it.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(LoadBookMarkActivity.class.getName(), intent.getComponent().getClassName());

        // no local save, a server save: the server's is adopted and labels the slots
        open(intent);
        assertEquals("1. Ren Prologue", label(1));
        assertEquals("2.  " + EMPTY, label(2));
        // JSON values are compared through their serialized strings.
        assertEquals(slots(0, "Ren Prologue").toString(),
                BookmarkRepository.getInstance().getBookmarks().toString());

        // an empty slot does nothing; a filled one restores its state and continues its chapter
        slot(2).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        slot(1).performClick();
        // peek leaves the intent queued so the following getNextStartedActivity still returns it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(screen.isFinishing());
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("ren_0.db", play.getStringExtra("DB_NAME"));
        // Only building StartActivity from the play intent writes the restored progress count and
        // character that the next two lines read.
        Robolectric.buildActivity(StartActivity.class, play).setup();
        assertEquals("1", PreferenceStore.getInstance().get(AdvVariables.KEY_PROGRESS_COUNT));
        assertEquals("Ren", PreferenceStore.getInstance().get("NOW_ADV_CHARACTER"));
    }

    @Test
    public void neitherSideSavedLeavesEverythingEmpty() throws Exception {
        open(null);
        assertEquals("1.  " + EMPTY, label(1));
        // With neither side saved, nothing is uploaded, so the server save has no bookmarks key,
        // and the latest dialog is not left showing.
        assertFalse(serverSave().has("bookmarks"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void localOnlyIsUploaded() throws Exception {
        localSave(slots(1, "Ren Prologue"), "", 500);
        open(null);
        assertEquals("2. Ren Prologue", label(2));
        // The upload happens after the screen opens, so the server is polled until the bookmarks
        // key appears.
        waitFor(() -> serverSave().has("bookmarks"));
        JSONObject save = serverSave();
        BookmarkRepository repo = BookmarkRepository.getInstance();
        assertEquals(slots(1, "Ren Prologue").toString(), save.getJSONArray("bookmarks").toString());
        assertEquals(repo.getSavedTime(), String.valueOf(save.getLong("saved_time")));
        // The empty user id from localSave has been replaced by the signed-in user.
        assertEquals("user1", repo.getUserId());
    }

    @Test
    public void bothSavedNewerLocalKeptWithoutAsking() throws Exception {
        // The local save is newer (2000 over 1500) and belongs to the same user, so no dialog
        // appears, the local slots show, and the server's saved_time stays 1500 because nothing
        // was uploaded.
        localSave(slots(0, "Local"), "user1", 2000);
        serverSave(slots(0, "Server"), 1500);
        open(null);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("1. Ren Local", label(1));
        assertEquals(1500, serverSave().getLong("saved_time"));
    }

    /** Both saved, the server's newer (or another user's): the choice dialog. */
    private AlertDialog choice() throws Exception {
        // The local save at 1000 is older than the server's at 1500, which brings up the dialog;
        // its message lists the server's slots from 1, with "---" for an empty one.
        localSave(slots(0, "Local"), "user1", 1000);
        serverSave(slots(2, "Server"), 1500);
        open(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server Saved Bookmarks are Following.\n\n1: ---\n2: ---\n3: Ren Server\n",
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void bothSavedLocalDataChosenIsUploaded() throws Exception {
        choice().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted, before the labels are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1. Ren Local", label(1));
        // The server's slot index 2 turning null again shows the local array, whose only entry is
        // at index 0, replaced the server's.
        waitFor(() -> serverSave().optJSONArray("bookmarks").isNull(2));
        assertEquals(BookmarkRepository.getInstance().getSavedTime(),
                String.valueOf(serverSave().getLong("saved_time")));
    }

    @Test
    public void bothSavedServerDataChosenIsShown() throws Exception {
        choice().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.  " + EMPTY, label(1));
        assertEquals("3. Ren Server", label(3));
        // the adopted slot is the one restored
        slot(3).performClick();
        // The slot's title reaches PreferenceStore as soon as the click is handled, before the
        // next activity is started.
        assertEquals("Server", PreferenceStore.getInstance().get(AdvVariables.TITLE));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    @Test
    public void afterALoadedBookmarkAnotherAsksFirst() throws Exception {
        localSave(slots(0, "Ren Prologue"), "user1", 1000);
        serverSave(slots(0, "Ren Prologue"), 1000);
        // With a bookmark already marked as loaded, a filled-slot click first shows the dispose
        // confirmation instead of restoring.
        ScenarioSettings.getInstance().setBookmarkLoaded(true);
        open(null);
        slot(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.dialog_msg_bookmark_dispose), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the confirmation started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        slot(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("ren_0.db", shadowOf(screen).getNextStartedActivity().getStringExtra("DB_NAME"));
    }

    /** A long press in the player and the choice of a slot; returns the slots it offered. */
    private static String save(StartActivity player, int slot) {
        ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0).performLongClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        String offered = Arrays.toString(shadowOf(choice).getItems());
        shadowOf(choice).clickOnItem(slot);
        return offered;
    }

    @Test
    public void thePlayerSavesSlotsThatAreUploadedAndRestored() throws Exception {
        ScenarioSettings.getInstance().setSpeedMode(ScenarioSettings.SpeedMode.Batch);
        SmapBaseActivity host = Robolectric.buildActivity(GoMyPageActivity.class).create().get();
        host.openDbFile(ScenarioJobsTest.fetch(host, "sora_0.db"));
        StartActivity sora = AppDriver.next(host);
        // The first save goes into index 0 at the chapter's start; after one tap, index 0 is saved
        // again, and a third save from Ren's chapter goes into index 1.
        assertEquals("[1: ---, 2: ---, 3: ---]", save(sora, 0));
        ScenarioJobsTest.tap(sora);
        assertEquals("[1: Sora Prologue, 2: ---, 3: ---]", save(sora, 0));
        host.openDbFile(ScenarioJobsTest.fetch(host, "ren_0.db"));
        assertEquals("[1: Sora Prologue, 2: ---, 3: ---]", save(AppDriver.next(host), 1));

        // no server save: the slots show and are uploaded; slot 1 continues Sora's story where it was saved
        open(null);
        assertEquals("1. Sora Prologue", label(1));
        assertEquals("2. Ren Prologue", label(2));
        waitFor(() -> serverSave().has("bookmarks"));
        slot(1).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Slot 1 holds the state saved after the tap, so the continued player's second shown block
        // is the one reached by that tap.
        assertEquals("Sora waves from the shore.", ScenarioJobsTest.shown(AppDriver.next(screen), 2));
    }
}
