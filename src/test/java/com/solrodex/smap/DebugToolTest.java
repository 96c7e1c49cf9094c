/*
 * Drives the debug panel that an edge swipe opens on top of an activity. setUp signs in a debug
 * user, requires the meta-data fetch to succeed and builds BuyStoryInfoActivity. Tests then find
 * the panel among the window manager's views and press its buttons. Helpers go through the views:
 * panel finds the window view that holds btn_close, sub is the pane that button presses fill, find
 * searches a view tree depth first, and checkText runs the long-text check until its output ends.
 * tearDown dismisses the tool built for the latest screen and turns auto play off, so neither
 * carries into the next test.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.constants.AdvVariables;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.debug.DebugTool;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.scenario.ScenarioSettings;
import com.solrodex.smap.scenario.StartActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/** A24: the debug tool (debug mode on through the mcc902 settings variant). */
@RunWith(RobolectricTestRunner.class)
public class DebugToolTest {

    /**
     * Tests reassign this as they move to other screens, so tearDown's getInstance(screen)
     * dismisses the tool for the latest one.
     */
    private SmapBaseActivity screen;

    @Before
    public void setUp() throws Exception {
        StubServer.start().reset();
        SgpAppBean.getBean(RuntimeEnvironment.getApplication()).setAuthInfo("debug-user", null);
        AppDriver.resetApp();
        ApiClient.init(RuntimeEnvironment.getApplication());
        ScenarioSettings.getInstance().setSpeedMode(ScenarioSettings.SpeedMode.Batch);
        // The meta data is fetched before the screen is built; the second swipe test shows that a
        // tool built before the meta data arrives only opens once it has.
        assertTrue(DataManager.fetchMetaData(Robolectric.buildActivity(BuyStoryInfoActivity.class).get()));
        screen = Robolectric.buildActivity(BuyStoryInfoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        DebugTool.getInstance(screen).dismiss();
        ScenarioSettings.getInstance().setAutoPlayMode(ScenarioSettings.AutoPlayMode.Off);
    }

    /** A swipe from fromX to toX (a fraction of the display width) across the screen. */
    static boolean swipe(Activity activity, float fromX, float toX) {
        // The touch goes down at fromX times the width, y 100, then moves in four quarter steps
        // and comes up at toX; e.g. from 0.05 to 0.6 on a width of 1000 the moves are at 187.5,
        // 325, 462.5 and 600. The result ANDs the down and move dispatch results and ignores the
        // up; tests expect false from a swipe that opens the tool.
        int width = SgpUtility.getDisplayWidth(activity);
        long t = SystemClock.uptimeMillis();
        boolean passed = activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX * width, 100, 0));
        for (int i = 1; i <= 4; i++) {
            float x = (fromX + (toX - fromX) * i / 4) * width;
            passed &= activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX * width, 100, 0));
        return passed;
    }

    /** The debug panel in the activity's window manager, or null. */
    static View panel(Activity activity) {
        // The window manager's shadow lists every attached view, and the first one containing
        // btn_close is taken as the panel.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view.findViewById(R.id.btn_close) != null) {
                return view;
            }
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        // The search is pre-order and depth first, so the root itself wins if it matches, then the
        // first match in child order; null means no view of that type.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View sub(View panel) {
        return panel.findViewById(R.id.fl_sub_pain);
    }

    /** The button of the open sub pane with this text. */
    private static View button(View panel, String text) {
        // Fails with IndexOutOfBoundsException if the open sub pane has no view with that text.
        ArrayList<View> found = new ArrayList<View>();
        sub(panel).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Runs the long-text check of the panel; its output. */
    private static String checkText(View panel) throws InterruptedException {
        // Opens the check pane, presses its start button, then polls the TextView inside the
        // pane's ScrollView until "done" appears, since the check finishes later.
        panel.findViewById(R.id.btn_check_text).performClick();
        button(panel, "開始").performClick();
        TextView result = find(find(sub(panel), ScrollView.class), TextView.class);
        AppDriver.waitFor(() -> result.getText().toString().contains("done"));
        return result.getText().toString();
    }

    @Test
    @Config(qualifiers = "mcc902")
    public void a24EdgeSwipeOpensTheToolWhoseButtonsWork() throws Exception {
        // A swipe from 5% to 60% of the width opens the panel; its status line starts with LOVE at
        // 0.
        assertFalse(swipe(screen, 0.05f, 0.6f));
        View panel = panel(screen);
        assertEquals("LOVE : 0  ", ((TextView) panel.findViewById(R.id.tv_status)).getText().toString());

        // DL: Sora's (second character's) free prologue is fetched into the data path.
        panel.findViewById(R.id.btn_dl_2).performClick();
        ListView list = find(sub(panel), ListView.class);
        assertEquals("sora_0.db", list.getItemAtPosition(0));
        // Clicking the first item downloads sora_0.db into the data path; the confirmation toast
        // arrives later, so it is polled.
        list.performItemClick(null, 0, 0);
        File chapter = new File(((SmapBaseActivity) screen).getSdCardDataPath(), "sora_0.db");
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("DL完了: " + chapter.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // The long-text check finds the five-line block of the downloaded chapter.
        String found = checkText(panel);
        // The output is passed as the message so a failure shows all of it; it begins with the
        // chapter path and its label "shore", then the block's lines, and ends with the count
        // "done: 1".
        assertTrue(found, found.startsWith(chapter.getAbsolutePath() + " shore\nI come down here every morning.\n"));
        assertTrue(found.endsWith("done: 1\n"));

        // Exp param edit and breakpoint are kept.
        panel.findViewById(R.id.btn_exp_param).performClick();
        // Idling lets the spinner settle on its selection before its selected view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("LOVE", ((TextView) find(sub(panel), Spinner.class).getSelectedView()).getText());
        find(sub(panel), EditText.class).setText("3");
        // The OK button is found by the platform's ok string, so the lookup follows the locale's
        // text.
        button(panel, RuntimeEnvironment.getApplication().getString(android.R.string.ok)).performClick();
        assertEquals("3", PreferenceStore.getInstance().getExpParam("LOVE"));
        panel.findViewById(R.id.btn_bleak_point).performClick();
        find(sub(panel), EditText.class).setText("tide");
        button(panel, RuntimeEnvironment.getApplication().getString(android.R.string.ok)).performClick();
        assertEquals("tide", PreferenceStore.getInstance().getBreakPoint());
        // Confirming closes the edit, leaving the sub pane with no children.
        assertEquals(0, ((ViewGroup) sub(panel)).getChildCount());

        // GO: Sora's chapters' labels; "shore" plays the chapter from that label.
        panel.findViewById(R.id.btn_go_2).performClick();
        list = find(sub(panel), ListView.class);
        assertEquals("shore", list.getItemAtPosition(1));
        // Picking the label at position 1 closes the panel and starts the player on the downloaded
        // chapter's path.
        list.performItemClick(null, 1, 0);
        AppDriver.waitFor(() -> panel(screen) == null);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(chapter.getAbsolutePath(), play.getStringExtra("db_file_path"));
        StartActivity player = Robolectric.buildActivity(StartActivity.class, play).setup().get();
        assertTrue(ScenarioJobsTest.shown(player, 2).startsWith("I come down here every morning."));

        // On the player: no GO row, and the text check leaves the chapter playable.
        swipe(player, 0.05f, 0.6f);
        View tool = panel(player);
        // The GO row is hidden on the player.
        assertEquals(View.GONE, tool.findViewById(R.id.ll_go_layout).getVisibility());
        checkText(tool);
        // After the check on the player, a tap still advances to the next block.
        ScenarioJobsTest.tap(player);
        assertEquals("The tide comes in slowly.", ScenarioJobsTest.shown(player, 2));

        // Reset clears the play state and restarts the app; close removes the panel.
        PreferenceStore.getInstance().setExpParam("LOVE", "5");
        player.markTarUnpacked();
        panel(player).findViewById(R.id.btn_reset).performClick();
        assertEquals("0", PreferenceStore.getInstance().getExpParam("LOVE"));
        assertFalse("the restarted app unpacks the content again", player.isTarUnpacked());
        AlarmManager alarms = (AlarmManager) player.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        panel(player).findViewById(R.id.btn_close).performClick();
        assertNull(panel(player));
    }

    @Test
    @Config(qualifiers = "mcc902")
    public void onlyASwipeFromTheLeftTenthToPastAThirdOpensTheTool() {
        // A swipe starting at 15%, or one ending at 30% (short of a third), opens nothing.
        assertTrue(swipe(screen, 0.15f, 0.9f));
        assertTrue(swipe(screen, 0.05f, 0.3f));
        assertNull(panel(screen));

        // A tool built before the meta data came opens after it came.
        DataManager.getInstance().clear();
        // The tool is built while the meta data is cleared; fetching afterwards is enough for the
        // next swipe to open it.
        DebugTool.getInstance(screen);
        assertTrue(DataManager.fetchMetaData(screen));
        assertFalse(swipe(screen, 0.05f, 0.6f));
        assertNotNull(panel(screen));
    }

    @Test
    public void debugModeOffOpensNothing() {
        // Without the mcc902 qualifier, debug mode is off, so the swipe returns true and adds no
        // panel.
        assertTrue(swipe(screen, 0.05f, 0.6f));
        assertNull(panel(screen));
    }

    private static int shownOn(View panel, int id) {
        View button = panel.findViewById(id);
        // The consume-purchase button's own visibility is read; for the other buttons, the
        // visibility of the row holding them is read.
        return id == R.id.btn_consume_purchase ? button.getVisibility() : ((View) button.getParent()).getVisibility();
    }

    @Test
    @Config(qualifiers = "mcc902")
    public void screenButtonsShowOnlyOnTheirScreensAndAct() throws Exception {
        swipe(screen, 0.05f, 0.6f);
        View panel = panel(screen);
        assertEquals(View.GONE, shownOn(panel, R.id.btn_consume_purchase));
        assertEquals(View.GONE, shownOn(panel, R.id.btn_read_flg_on));
        assertEquals(View.GONE, shownOn(panel, R.id.btn_status));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_go_layout).getVisibility());

        // Buy story detail: consume purchase and review status off.
        BuyStoryDetailActivity detail = Robolectric.buildActivity(BuyStoryDetailActivity.class,
                new Intent(screen, BuyStoryDetailActivity.class).putExtra("characterId", "1")).setup().get();
        screen = detail;
        swipe(detail, 0.05f, 0.6f);
        panel = panel(detail);
        assertEquals(View.GONE, shownOn(panel, R.id.btn_read_flg_on));
        // A purchase made while paid leaves a pending purchase, which the consume-purchase button
        // then removes.
        InAppBillingService.setPaid(true);
        InAppBillingService.purchase("ren_chapter_1", "u", (result, data, signature) -> { });
        InAppBillingService.setPaid(false);
        panel.findViewById(R.id.btn_consume_purchase).performClick();
        assertTrue(InAppBillingService.getPendingPurchases().isEmpty());
        ListView chapters = detail.findViewById(R.id.lv_story_detail);
        // The status button closes the panel and sets chapter "2" of character "1" to status 0.
        panel.findViewById(R.id.btn_status).performClick();
        assertNull(panel(detail));
        assertEquals(0, DataManager.getInstance().getChapterInfo("1", "2").getStatus());
        // Measuring and laying out the list makes it create its row views; without this,
        // getChildAt(1) would have nothing to return.
        chapters.measure(0, 0);
        chapters.layout(0, 0, 1080, 5000);
        View buy = chapters.getChildAt(1).findViewById(R.id.iv_buy_read_btn);
        assertTrue(shadowOf(buy).getOnClickListener() instanceof StoryBuyClickListener);

        // Name registration: prologue skip registers the names and goes on.
        NameRegistrationActivity registration = Robolectric.buildActivity(NameRegistrationActivity.class).setup().get();
        screen = registration;
        swipe(registration, 0.05f, 0.6f);
        panel = panel(registration);
        assertEquals(View.GONE, shownOn(panel, R.id.btn_consume_purchase));
        assertEquals(View.GONE, shownOn(panel, R.id.btn_status));
        // The prologue-skip button starts PrologueEndInfoActivity.
        panel.findViewById(R.id.btn_read_flg_on).performClick();
        assertEquals(PrologueEndInfoActivity.class.getName(),
                shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first lines shown, one per block, as the player goes on by tap or by auto play. */
    private static List<String> play(StartActivity player, boolean tap) {
        // Takes at most seven steps and stops early once the player finishes; a line is added only
        // when it differs from the last one recorded, so a block seen over several steps counts
        // once. Auto play advances by letting the main looper run 1600 ms.
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 7 && !player.isFinishing(); i++) {
            String line = ScenarioJobsTest.shown(player, 2).split("\n")[0];
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(line)) {
                shown.add(line);
            }
            if (tap) {
                ScenarioJobsTest.tap(player);
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            }
        }
        return shown;
    }

    @Test
    public void playerShowsIfBlocksByTheExpParamsAndAutoPlayStopsAtTheBreakpoint() throws Exception {
        // With LOVE at 3 and the breakpoint "tide", auto play shows five blocks and halts on the
        // tide line. The player is not finishing, auto play is switched off and the breakpoint
        // cleared.
        String path = ScenarioJobsTest.fetch(screen, "sora_0.db");
        Intent intent = new Intent(screen, StartActivity.class).putExtra("db_file_path", path);
        PreferenceStore store = PreferenceStore.getInstance();
        store.setExpParam("LOVE", "3");
        store.setBreakPoint("tide");
        ScenarioSettings.getInstance().setAutoPlayMode(ScenarioSettings.AutoPlayMode.On);
        StartActivity player = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        assertEquals(List.of("Hey! Careful, the waves are strong today.", "Sora waves from the shore.",
                "I come down here every morning.", "Maybe tomorrow you could come too?", "The tide comes in slowly."),
                play(player, false));
        assertFalse(player.isFinishing());
        assertEquals(ScenarioSettings.AutoPlayMode.Off, ScenarioSettings.getInstance().getAutoPlayMode());
        assertEquals("", store.getBreakPoint());

        // With LOVE at 2 and the progress count at 2, tapping shows only two blocks before the
        // player finishes.
        store.setExpParam("LOVE", "2");
        store.put(AdvVariables.KEY_PROGRESS_COUNT, "2");
        player = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        assertEquals(List.of("I come down here every morning.", "The tide comes in slowly."), play(player, true));
        assertTrue(player.isFinishing());
    }
}
