/*
 * Plays chapters through StartActivity and checks how `startScenario` chooses between three
 * outcomes. It either opens a chapter, asks to continue or replay it, or asks before overwriting
 * another chapter in progress. A GoMyPageActivity that is only created acts as host, both for
 * `startScenario` and for fetching chapter files through BookmarkUploader. The playing flag, the
 * stored chapter path and the progress count in PreferenceStore decide which dialog appears, and
 * each test sets them before the call. The static helpers read the player's text by child position
 * and tap its root view.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.api.BookmarkUploader;
import com.solrodex.smap.constants.AdvVariables;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.scenario.ScenarioSettings;
import com.solrodex.smap.scenario.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/** A5 (play a chapter) and A6 (start, continue, replay, overwrite). */
@RunWith(RobolectricTestRunner.class)
public class ScenarioJobsTest {

    private StubServer server;
    private SmapBaseActivity host;
    private PreferenceStore store;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AppDriver.resetApp();
        SgpAppBean.getBean(RuntimeEnvironment.getApplication()).setAuthInfo("auth1", null);
        // Only `create()` is run: the host is never started or resumed, yet it can still start
        // activities and hold dialogs.
        host = Robolectric.buildActivity(GoMyPageActivity.class).create().get();
        store = PreferenceStore.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the uploader has answered; returns the local path. */
    static String fetch(Activity activity, String chapter) throws InterruptedException {
        // `result[0]` holds the status as text and stays null until the callback runs, which is
        // what the wait polls; `result[1]` holds the path.
        final String[] result = new String[2];
        new BookmarkUploader(activity, (status, path, detail) -> {
            result[0] = String.valueOf(status);
            result[1] = path;
        }).load(chapter);
        AppDriver.waitFor(() -> result[0] != null);
        // Only status 200 is accepted; any other answer fails the test before its path is used.
        assertEquals("200", result[0]);
        return result[1];
    }

    /**
     * Reads the TextView at the given index inside the player's root layout; in these tests index
     * 1 holds the speaker name and index 2 the message text.
     */
    static String shown(Activity player, int index) {
        View root = ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) ((ViewGroup) root).getChildAt(index)).getText().toString();
    }

    /**
     * Clicks the player's root layout, the same tap a reader uses to advance the text.
     */
    static void tap(Activity player) {
        ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    @Test
    public void a5PlaysAChapterToItsEndThenMyPageOffersResume() throws Exception {
        String path = fetch(host, "ren_0.db");
        // Batch speed shows each block whole at once, so the text can be read right after setup
        // without advancing the clock.
        ScenarioSettings.getInstance().setSpeedMode(ScenarioSettings.SpeedMode.Batch);
        host.startScenario(path, false);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());

        StartActivity player = Robolectric.buildActivity(StartActivity.class, open).setup().get();
        assertEquals("Ren", shown(player, 1));
        assertEquals("Oh, you're the new face in town.\nI'm Ren. I run this little cafe.", shown(player, 2));
        // The progress count is the index of the block shown, stored as text: "0" for the first
        // block, "1" after one tap.
        assertEquals("0", store.get(AdvVariables.KEY_PROGRESS_COUNT));
        tap(player);
        // A narration block shows an empty name.
        assertEquals("", shown(player, 1));
        assertEquals("The smell of coffee fills the room.", shown(player, 2));
        assertEquals("1", store.get(AdvVariables.KEY_PROGRESS_COUNT));
        // The second tap goes past the last block, which ends the chapter.
        tap(player);

        assertTrue(player.isFinishing());
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(GoMyPageActivity.class.getName(), next.getComponent().getClassName());
        // At the end the chapter path, the story key "1_0" and the state line "name=ren_0.db" are
        // saved, and the story counts as started.
        assertEquals(path, store.get(AdvVariables.KEY_CHAPTER_PATH));
        assertEquals("1_0", store.get(AdvVariables.NOW_ADV_KEY));
        assertEquals("name=ren_0.db", store.get(AdvVariables.ADV_STATE_KEY_1));
        assertTrue(ScenarioSettings.getInstance().isStoryStarted());

        GoMyPageActivity go = Robolectric.buildActivity(GoMyPageActivity.class, next).setup().get();
        // GoMyPageActivity moves on to My page after a delay; 800 ms of clock is enough for that
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent myPage = shadowOf(go).getNextStartedActivity();
        assertEquals(MyPageActivity.class.getName(), myPage.getComponent().getClassName());
        // The prologue flag and the unpacked mark are set before My page is built, so it opens to
        // its main view and shows the title.
        store.putValuePersistent("isCommonPrologue", "true");
        host.markTarUnpacked();
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class, myPage).setup().get();
        TextView title = page.findViewById(page.getResId("titleText"));
        assertEquals(View.VISIBLE, title.getVisibility());
        assertTrue(title.getText().toString(), title.getText().toString().contains("Prologue"));
    }

    @Test
    public void aBlockLongerThanFourLinesShowsWhole() throws Exception {
        ScenarioSettings.getInstance().setSpeedMode(ScenarioSettings.SpeedMode.Batch);
        host.startScenario(fetch(host, "sora_0.db"), false);
        StartActivity player = Robolectric.buildActivity(StartActivity.class, started()).setup().get();
        tap(player);
        tap(player);
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        assertTrue(text.getText().toString().endsWith("\nand some days it just sparkles."));
        // The last line's bottom must lie within the text area's inner height, so no line is cut
        // off.
        assertTrue("the last line lies inside the text window", text.getLayout().getLineBottom(text.getLineCount() - 1)
                <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
    }

    private Intent started() {
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Finds a button in the continue dialog's custom view by its label and clicks it. The cast
     * assumes every child of that view is a Button.
     */
    private void clickInContinueDialog(String label) {
        ViewGroup buttons = (ViewGroup) shadowOf(host.confirmDialog).getView();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
                buttons.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void a6StartContinueReplayAndOverwrite() {
        // These paths need not exist: only the intent `startScenario` starts and the progress it
        // stores are checked.
        String ren = "/data/ren_1.db";
        String sora = "/data/sora_1.db";
        // Not playing: the state is reset and the chapter opens.
        store.put(AdvVariables.KEY_PROGRESS_COUNT, "3");
        host.startScenario(ren, false);
        assertEquals(ren, started().getStringExtra("db_file_path"));
        assertEquals("0", store.get(AdvVariables.KEY_PROGRESS_COUNT));

        // Playing the same chapter: Continue keeps the progress, Replay clears it, Cancel nothing.
        ScenarioSettings.getInstance().setPlaying(true);
        store.put(AdvVariables.KEY_CHAPTER_PATH, ren);
        store.put(AdvVariables.KEY_PROGRESS_COUNT, "3");
        // With the playing flag set, the same path as the stored chapter brings up the continue
        // dialog instead of opening the chapter at once.
        host.startScenario(ren, false);
        clickInContinueDialog("Continue");
        assertFalse(host.confirmDialog.isShowing());
        Intent open = started();
        // Continue passes the file name alone, "ren_1.db", as DB_NAME, and keeps the progress at
        // "3".
        assertEquals("ren_1.db", open.getStringExtra("DB_NAME"));
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", store.get(AdvVariables.KEY_PROGRESS_COUNT));
        host.startScenario(ren, false);
        host.confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel's effects run through the main looper, so it is idled before the dialog and the
        // started intents are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.confirmDialog.isShowing());
        assertNull(started());
        assertEquals("3", store.get(AdvVariables.KEY_PROGRESS_COUNT));
        host.startScenario(ren, false);
        clickInContinueDialog("Replay from Ch.1");
        assertEquals(ren, started().getStringExtra("db_file_path"));
        assertEquals("0", store.get(AdvVariables.KEY_PROGRESS_COUNT));

        // Playing another chapter: the overwrite confirm names the one in play.
        store.put(AdvVariables.KEY_PROGRESS_COUNT, "3");
        // The chapter number, story name and character of the chapter in play are stored so the
        // overwrite message can name them.
        store.put(AdvVariables.KEY_CHAPTER_NO, "1");
        store.put(AdvVariables.KEY_ADV_NAME, "First Meeting");
        store.put("NOW_ADV_CHARACTER", "Ren");
        // The sora path differs from the stored ren path, so the overwrite confirm appears instead
        // of the continue dialog.
        host.startScenario(sora, false);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Character: Ren\n Story: First Meeting\n Chapter: 1"));
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertNull(started());
        assertEquals("3", store.get(AdvVariables.KEY_PROGRESS_COUNT));
        host.startScenario(sora, false);
        // Confirming the overwrite opens sora through db_file_path and resets the progress to "0".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sora, started().getStringExtra("db_file_path"));
        assertEquals("0", store.get(AdvVariables.KEY_PROGRESS_COUNT));
    }

    @Test
    public void playerTypesAtNormalSpeedAutoPlaysAndContinuesAtTheSavedBlock() {
        // A chapter file read straight from disk, relative to the working directory, so no fetch
        // is needed.
        String path = new File("stubs/server/chapters/ren_1.db").getAbsolutePath();
        Intent open = new Intent(host, StartActivity.class).putExtra("db_file_path", path);
        ScenarioSettings settings = ScenarioSettings.getInstance();
        // The name set here is put into the text, as the greeting "Good morning, Aoi!" later
        // shows.
        settings.setName("Aoi", "Mori");
        settings.setSpeedMode(ScenarioSettings.SpeedMode.Normal);
        settings.setAutoPlayMode(ScenarioSettings.AutoPlayMode.Off);
        store.put(AdvVariables.KEY_CHAPTER_PATH, path);
        // A saved progress of 2 for the same chapter path makes the player start at that block
        // rather than the first.
        store.put(AdvVariables.KEY_PROGRESS_COUNT, "2");

        StartActivity player = Robolectric.buildActivity(StartActivity.class, open).setup().get();
        // At normal speed the text types out; after 80 ms only the first two characters, "Le", are
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        assertEquals("Le", shown(player, 2));
        // A tap while the text is typing completes the block at once. The next tap moves to a new
        // block, which starts empty.
        tap(player);
        assertEquals("Let me walk you home - it's getting dark.", shown(player, 2));
        tap(player);
        assertEquals("", shown(player, 2));
        // With auto-play off, two seconds of clock let the next block type out in full.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("The street lights come on one by one.", shown(player, 2));

        settings.setSpeedMode(ScenarioSettings.SpeedMode.Batch);
        settings.setAutoPlayMode(ScenarioSettings.AutoPlayMode.On);
        store.put(AdvVariables.KEY_PROGRESS_COUNT, "0");
        // A new player is built so it reads the batch and auto-play settings and the reset
        // progress of "0".
        player = Robolectric.buildActivity(StartActivity.class, open).setup().get();
        assertEquals("Good morning, Aoi! The usual?", shown(player, 2));
        // With auto-play on, 1.5 s of clock moves to the next block without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("You nod, and Ren smiles.", shown(player, 2));
    }
}
