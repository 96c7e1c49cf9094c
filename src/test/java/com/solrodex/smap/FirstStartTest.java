/*
 * Drives the first-start flow through Robolectric activities against a StubServer that is started
 * and reset before each test and stopped after it. setUp clears app state, turns on activity
 * resolution checks, gives the app a signed-in identity and selects batch speed mode. The tests
 * follow the chain of started intents. MyPageActivity unpacks content and starts StartActivity,
 * the prologue hands off to GoMyPageActivity, and a later MyPageActivity goes to
 * NameRegistrationActivity. Registration then leads to PrologueEndInfoActivity. The helper next
 * pops one started intent per call and asserts its target class.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.solrodex.sgp.SgpAppBean;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/** A2 (first start), A3 (name registration), A4 (prologue end). */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * The offline a4 test stops this server partway through, and stopServer stops it again after
     * every test.
     */
    private StubServer server;
    /**
     * The application's files directory, where unpacked content such as content/mypage.png lands.
     */
    private File files;

    @After
    public void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.reset();
        AppDriver.resetApp();
        // With activity checks on, starting an activity that nothing resolves fails as it would on
        // a device, instead of only being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Sets the signed-in identity before any activity is built, so screens that call the
        // server have a user.
        SgpAppBean.getBean(RuntimeEnvironment.getApplication()).setAuthInfo("auth1", null);
        files = RuntimeEnvironment.getApplication().getFilesDir();
        // Set before any scenario screen is built, so every test's prologue runs in batch mode.
        ScenarioSettings.getInstance().setSpeedMode(ScenarioSettings.SpeedMode.Batch);
    }

    /**
     * Removes the next started intent from the shadow's queue and asserts its component. If
     * nothing was started, the intent is null and this fails with a NullPointerException rather
     * than an assertion message.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void a2FirstStartUnpacksOncePlaysThePrologueThenRegistersTheName() throws Exception {
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        // Right after setup, the latest dialog is the unpacking wait dialog, so it is captured
        // before waiting on it.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(ResourceLookup.getString("wait_message"), shadowOf(wait).getMessage().toString());
        // Unpacking ends when the dialog is dismissed, and only after that are the file and flag
        // checks meaningful.
        AppDriver.waitFor(() -> !wait.isShowing());
        assertTrue(new File(files, "content/mypage.png").isFile());
        assertTrue(page.isTarUnpacked());

        Intent start = next(page, StartActivity.class);
        // A first start passes no extras to the prologue.
        assertNull(start.getExtras());
        StartActivity prologue = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        assertEquals("Spring. A new town, a new life.", ScenarioJobsTest.shown(prologue, 2));
        // Each tap advances the prologue one step, and the following assertions read what the
        // screen shows after it.
        ScenarioJobsTest.tap(prologue);
        assertEquals("Station master", ScenarioJobsTest.shown(prologue, 1));
        assertEquals("Welcome! You must be the newcomer.\nTwo people are waiting to meet you.",
                ScenarioJobsTest.shown(prologue, 2));
        ScenarioJobsTest.tap(prologue);
        // Two more taps reach the end of the prologue, which starts GoMyPageActivity.
        ScenarioJobsTest.tap(prologue);
        next(prologue, GoMyPageActivity.class);
        assertTrue(prologue.isFirstStarting());

        // The second start does not unpack again and goes to name registration.
        new File(files, "content/mypage.png").delete();
        // The marker file was deleted first, so any second unpack would bring it back, and the
        // final check rules that out.
        MyPageActivity again = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        next(again, NameRegistrationActivity.class);
        assertEquals("My page's status texts are not shown outside debug builds", 0, ShadowToast.shownToastCount());
        // Gives any background unpack time to run and then drains the main looper, so a late
        // extraction would be caught by the exists check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(files, "content/mypage.png").exists());
    }

    @Test
    public void a3RegistersTheNamesGrantsTheIncentivesAndOpensThePrologueEnd() {
        // Built without an intent, so the first-name field starts with the first_name resource
        // text.
        NameRegistrationActivity reg = Robolectric.buildActivity(NameRegistrationActivity.class).setup().get();
        EditText first = reg.findViewById(reg.getResId("firstNameText"));
        assertEquals(ResourceLookup.getString("first_name"), first.getText().toString());
        first.setText("Aoi");
        ((EditText) reg.findViewById(reg.getResId("lastNameText"))).setText("Mori");
        // One click stores both names, sets the common-prologue flag, posts the grant requests and
        // starts the prologue end screen.
        reg.findViewById(reg.getResId("iv_regist_btn")).performClick();

        assertEquals("Aoi", ScenarioSettings.getInstance().getFirstName());
        assertEquals("Mori", ScenarioSettings.getInstance().getLastName());
        assertTrue(reg.isCommonPrologue());
        String log = server.log.toString();
        // The server log must record both codes 1 and 2, and the log itself is the failure
        // message.
        assertTrue(log, log.contains("code=1") && log.contains("code=2"));
        next(reg, PrologueEndInfoActivity.class);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void a4PrologueEndListsTheCharactersAndOpensTheChosenOnesStory() {
        // The flag is stored as the string true, and picking a character clears it, as checked at
        // the end.
        PreferenceStore.getInstance().putString("isFirstStarting", "true");
        PrologueEndInfoActivity end = Robolectric.buildActivity(PrologueEndInfoActivity.class).setup().get();
        // The character list comes from the meta data request made during setup.
        assertTrue(server.log.toString().contains("r2/meta_data/get/"));
        ListView list = end.findViewById(end.getResId("prologueListView"));
        assertEquals(2, list.getAdapter().getCount());

        // Picking row 1 opens that character's story, and its id travels as the string extra
        // characterId, here "2".
        shadowOf(list).performItemClick(1);
        Intent detail = next(end, BuyStoryDetailActivity.class);
        assertEquals("2", detail.getStringExtra("characterId"));
        assertFalse(end.isFirstStarting());
        assertTrue(end.isFinishing());
    }

    @Test
    public void a4OfflineThePrologueEndOpensWithNoCharacters() {
        // With the server stopped, the meta data request fails and the screen still opens, with an
        // empty list.
        server.stop();
        PrologueEndInfoActivity end = Robolectric.buildActivity(PrologueEndInfoActivity.class).setup().get();
        assertEquals(0, ((ListView) end.findViewById(end.getResId("prologueListView"))).getCount());
    }
}
