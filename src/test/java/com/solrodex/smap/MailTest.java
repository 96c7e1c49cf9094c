/*
 * Drives the mail screens against the stub server's mails for the user mailuser. MailInfoActivity
 * lists characters with unread marks, MailBoxActivity lists one character's mails, and
 * MailDetailActivity shows one mail file. setUp resets the server and the app, loads the stub meta
 * data, signs in, sets the player name and clears MailBoxActivity.pendingRefresh. The start helper
 * waits for a started intent, because some screens fetch a mail file before starting the next one.
 * The open and unread helpers bind a fresh row through the adapter and inspect its banner drawable
 * or unread badge.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.entity.MailData;
import com.solrodex.smap.scenario.ScenarioSettings;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** A16: the mail screens against the stand-in server's mails. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /**
     * Started and reset in setUp, and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.reset();
        AppDriver.resetApp();
        DataManager.setMetaData(new JSONObject(StubServer.data("meta_data.json")));
        SgpAppBean.getBean(RuntimeEnvironment.getApplication()).setAuthInfo("mailuser", null);
        ScenarioSettings.getInstance().setPlayerName("Alex");
        // pendingRefresh is a static field, so it is reset here before every test.
        MailBoxActivity.pendingRefresh = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void readAMailFromMyPage() throws Exception {
        // My page is built with isCommonPrologue stored as the string true, and its mailbox image
        // can appear later, hence the wait below.
        PreferenceStore.with(RuntimeEnvironment.getApplication()).put("isCommonPrologue", "true");
        MyPageActivity myPage = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        AppDriver.waitFor(() -> myPage.findViewById(R.id.mailboxImage) != null);
        myPage.findViewById(R.id.mailboxImage).performClick();
        MailInfoActivity info = start(myPage, MailInfoActivity.class);
        // Row 1's unread mark appears only once the server's mails are in, so waiting on it means
        // the list is complete.
        AppDriver.waitFor(() -> unread(info, 1));

        ListView characters = (ListView) info.findViewById(R.id.characterListView);
        // Two characters are listed, and the first also has an unread mail.
        assertEquals(2, characters.getCount());
        assertTrue(unread(info, 0));
        View ren = characters.getAdapter().getView(0, null, characters);
        // The first character's row shows a picture.
        assertNotNull(((ImageView) ren.findViewById(R.id.characterImage)).getDrawable());
        // A null view still reaches the list's item listener for position 0.
        characters.performItemClick(null, 0, 0);
        MailBoxActivity box = start(info, MailBoxActivity.class);
        // mails is read directly, and the first character has two of them.
        assertEquals(2, box.mails.size());
        assertEquals("Ren", text(row(box, 0), R.id.tv_sender_name));
        assertEquals("Thank you", text(row(box, 0), R.id.tv_mail_subject));

        ((ListView) box.findViewById(R.id.lv_mail_list)).performItemClick(null, 0, 0);
        MailDetailActivity detail = start(box, MailDetailActivity.class);
        assertEquals("FROM : Ren", text(detail.getWindow().getDecorView(), R.id.tv_from_label));
        assertEquals("TO : Alex", text(detail.getWindow().getDecorView(), R.id.tv_to_label));
        assertEquals("SUBJECT : Thank you", text(detail.getWindow().getDecorView(), R.id.tv_subject_label));
        // The date is checked by pattern, yyyy/MM/dd HH:mm, rather than by value.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_recive_data_label).matches("DATE : \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertEquals("Thank you for coming to the cafe today.\nThe usual is on me next time!",
                text(detail.getWindow().getDecorView(), R.id.tv_mail_text));
        LinearLayout layoutText = (LinearLayout) detail.findViewById(R.id.layoutText);
        // The mail body ends with an image view after its text.
        assertTrue(layoutText.getChildAt(layoutText.getChildCount() - 1) instanceof ImageView);
        // Idling 200 ms of main-looper time runs delayed work that adds at least a second child to
        // layoutBase.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(((LinearLayout) detail.findViewById(R.id.layoutBase)).getChildCount() >= 2);
    }

    @Test
    public void unreadMarksFollowOpening() throws Exception {
        // The screen opens without waiting for the server's mails; their marks show once they come.
        CountDownLatch opened = new CountDownLatch(1);
        // A one-element array lets the lambda reach the Endpoint that server.on returns, which is
        // only assigned after the lambda is created.
        StubServer.Endpoint[] mails = new StubServer.Endpoint[1];
        // The handler blocks for up to five seconds on the latch. If the screen waited for the
        // answer during setup, the latch would never open in time and the reply would be a 503
        // instead of the mails.
        mails[0] = server.on("r2/mail/get/", r -> opened.await(5, TimeUnit.SECONDS) ? mails[0].handle(r)
                : StubServer.Reply.error(503, "the screen waited for the answer"));
        MailInfoActivity info = Robolectric.buildActivity(MailInfoActivity.class).setup().get();
        ListView list = (ListView) info.findViewById(R.id.characterListView);
        // Right after setup, before the latch opens, the second laid-out row's unread badge is
        // invisible.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.uiv_unread).getVisibility());
        opened.countDown();
        // Releasing the latch lets the reply through, and the badge then turns visible on the row
        // already on screen.
        AppDriver.waitFor(() -> list.getChildAt(1).findViewById(R.id.uiv_unread).getVisibility() == View.VISIBLE);
        assertTrue(unread(info, 0));
        MailBoxActivity box = box("1");
        // Before anything is opened, character 1's first mail shows the closed banner.
        assertFalse(open(row(box, 0)));

        // Opening mail 1 in the detail screen marks it opened. A rebuilt box then shows it open
        // while mail 2 stays closed, and row 0 is still unread.
        open("1");
        box = box("1");
        assertTrue(open(row(box, 0)));
        assertFalse(open(row(box, 1)));
        assertTrue(unread(info, 0));

        // Opening mail 2 leaves row 0 with no unread mail, while row 1 stays unread.
        open("2");
        assertFalse(unread(info, 0));
        assertTrue(unread(info, 1));
        // Mails come once: a new look at the server brings no copies and keeps them opened.
        info = Robolectric.buildActivity(MailInfoActivity.class).setup().get();
        assertFalse(unread(info, 0));
        // Still two mails, because the second fetch added no duplicates.
        assertEquals(2, box("1").mails.size());
    }

    @Test
    public void deleteAsksDeletesAndReturns() throws Exception {
        mailInfo();
        // Kept as a controller so the box can be paused and later resumed, as when returning from
        // the detail screen.
        ActivityController<MailBoxActivity> box = Robolectric.buildActivity(MailBoxActivity.class,
                new Intent().putExtra("characterId", "1")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        box.pause();
        MailDetailActivity detail = open("1");

        // onDelete is called directly with a null view, and it first asks through an alert dialog.
        detail.onDelete(null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this mail?", shadowOf(ask).getMessage().toString());
        // Cancelling keeps the detail screen open and the mail on the server.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detail.isFinishing());
        assertNotNull(ApiClient.getInstance().getMail("mailuser", "1"));

        detail.onDelete(null);
        // Confirming deletes the mail on the server and finishes the detail screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        assertNull(ApiClient.getInstance().getMail("mailuser", "1"));
        // Resuming reloads the box, which now lists only the other mail.
        box.resume();
        assertEquals(1, box.get().mails.size());
        assertEquals("Rain again", text(row(box.get(), 0), R.id.tv_mail_subject));
    }

    @Test
    public void aMailFileThatCannotBeHadOpensNothingAndFreesTheList() throws Exception {
        mailInfo();
        MailBoxActivity box = box("1");
        ListView list = (ListView) box.findViewById(R.id.lv_mail_list);
        // Row 0's mail is replaced by one whose request_param names none.db, a file the click
        // cannot fetch.
        box.mails.set(0, new MailData(new JSONObject().put("mail_id", "9").put("request_param", "name=none.db")));
        list.performItemClick(null, 0, 0);
        // Waits until pendingRefresh is clear, and by then the failed click must have started no
        // screen.
        AppDriver.waitFor(() -> !MailBoxActivity.pendingRefresh);
        assertNull(shadowOf(box).getNextStartedActivity());

        // The list still responds afterwards: row 1 opens mail 2.
        list.performItemClick(null, 1, 0);
        assertEquals("2", start(box, MailDetailActivity.class).mail.getMailId());
    }

    @Test
    public void goToInboxOrSkip() {
        YouHaveGotMailActivity got = Robolectric.buildActivity(YouHaveGotMailActivity.class).setup().get();
        assertEquals("You have got mail!", text(got.getWindow().getDecorView(), R.id.getMailMessageText));
        got.findViewById(R.id.gotoMailBoxImage).performClick();
        assertEquals(MailInfoActivity.class.getName(),
                shadowOf(got).getNextStartedActivity().getComponent().getClassName());
        // Both buttons finish the notice after starting their screen.
        assertTrue(got.isFinishing());

        got = Robolectric.buildActivity(YouHaveGotMailActivity.class).setup().get();
        got.findViewById(R.id.skipMailBoxImage).performClick();
        assertEquals(MyPageActivity.class.getName(),
                shadowOf(got).getNextStartedActivity().getComponent().getClassName());
        assertTrue(got.isFinishing());
    }

    @Test
    public void newMailAtAChaptersEndShowsTheNotice() throws Exception {
        // two new mails from two characters (Ren's second was handed out before)
        server.user("mailuser").put("mails", new HashSet<String>(Collections.singleton("2")));
        PreferenceStore.with(RuntimeEnvironment.getApplication()).put("isCommonPrologue", "true");
        // Coming back from a chapter shows this notice here, because the user has new mail.
        YouHaveGotMailActivity got = backFromAChapter(YouHaveGotMailActivity.class);
        got.findViewById(R.id.gotoMailBoxImage).performClick();
        MailInfoActivity info = start(got, MailInfoActivity.class);
        assertTrue(unread(info, 0));
        assertTrue(unread(info, 1));
        info.findViewById(R.id.btnMypage).performClick();
        MyPageActivity myPage = start(info, MyPageActivity.class);
        AppDriver.waitFor(() -> myPage.findViewById(R.id.uiv_mail_box) != null);
        // My page's mailbox badge is visible while unread mail remains.
        assertEquals(View.VISIBLE, myPage.findViewById(R.id.uiv_mail_box).getVisibility());
        // no new mail: straight to My page
        backFromAChapter(MyPageActivity.class);
    }

    /** A recycled row bound to a character whose image is not there shows no picture, not the last row's. */
    @Test
    public void recycledRowDropsThePreviousImage() throws Exception {
        // Only prologue_1.png is put into content, so the first row has a picture and the second
        // has none.
        File content = new File(RuntimeEnvironment.getApplication().getFilesDir(), "content");
        content.mkdirs();
        java.nio.file.Files.copy(new File("stubs/server/images/detail_1.png").toPath(),
                new File(content, "prologue_1.png").toPath());
        ListView list = (ListView) Robolectric.buildActivity(MailInfoActivity.class).setup().get()
                .findViewById(R.id.characterListView);
        View row = list.getAdapter().getView(0, null, list);
        ImageView image = (ImageView) row.findViewById(R.id.characterImage);
        assertNotNull(image.getDrawable());
        // Rebinding the same view for position 1 must clear the drawable.
        list.getAdapter().getView(1, row, list);
        assertNull(image.getDrawable());
    }

    /** The screen that GoMyPageActivity, where a chapter hands back to My page, opens. */
    private static <T extends Activity> T backFromAChapter(Class<T> type) throws Exception {
        // The next screen is started by delayed work, which 800 ms of looper time lets run.
        GoMyPageActivity go = Robolectric.buildActivity(GoMyPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        return start(go, type);
    }

    /** The screen that the activity started (waiting for the mail file where one is fetched). */
    private static <T extends Activity> T start(Activity from, Class<T> type) throws Exception {
        // Polls because the start can come after a background fetch. peek leaves the intent for
        // AppDriver.next to consume and build.
        AppDriver.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        return AppDriver.next(from);
    }

    /** The mail characters screen, once the server's mails are in. */
    private static MailInfoActivity mailInfo() throws Exception {
        MailInfoActivity info = Robolectric.buildActivity(MailInfoActivity.class).setup().get();
        AppDriver.waitFor(() -> unread(info, 1));
        return info;
    }

    private static MailBoxActivity box(String characterId) {
        return Robolectric.buildActivity(MailBoxActivity.class,
                new Intent().putExtra("characterId", characterId)).setup().get();
    }

    /** Opens a mail of Ren's with its mail file. */
    private static MailDetailActivity open(String mailId) {
        // Mail "1" maps to mail_1_1.db and any other id to mail_1_2.db, both under the stub
        // server's chapters folder.
        String file = mailId.equals("1") ? "mail_1_1.db" : "mail_1_2.db";
        return Robolectric.buildActivity(MailDetailActivity.class, new Intent()
                .putExtra("characterId", "1").putExtra("mailId", mailId)
                .putExtra("filePath", new File(StubServer.HOME, "chapters/" + file).getAbsolutePath()))
                .setup().get();
    }

    private static View row(MailBoxActivity box, int position) {
        ListView list = (ListView) box.findViewById(R.id.lv_mail_list);
        // A fresh row each time, so what is read is the adapter's current binding, not a recycled
        // view.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean open(View mailRow) {
        ImageView banner = (ImageView) mailRow.findViewById(R.id.iv_mail_open_close);
        // Two loads of the same drawable resource are distinct objects that share a constant
        // state, so comparing states tells whether the banner is the open one.
        return banner.getDrawable().getConstantState()
                == ResourceLookup.getDrawable("x04_15_m_open").getConstantState();
    }

    private static boolean unread(MailInfoActivity info, int position) {
        ListView list = (ListView) info.findViewById(R.id.characterListView);
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(R.id.uiv_unread).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
