/*
 * Checks MenuListActivity's buttons under the default resources and under the mcc002 qualifier,
 * with the app reset before each test. The default run clicks every button and asserts the class
 * each started intent targets. It also expects a hidden movie button and eleven rows. The mcc002
 * runs cover the hidden mail button and a twelfth row that clears meta data, unpacked files and
 * the unpack mark and schedules an alarm. They also cover the movie button, which starts
 * OpeningMovieActivity with request code 1 and finishes it on completion.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.solrodex.smap.data.DataManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** A9 menu and A20 the opening movie from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuListActivityTest {

    @Before
    public void resetApp() throws Exception {
        AppDriver.resetApp();
    }

    /** A9: each button opens its screen; production settings: mail on, no movie, no reset. */
    @Test
    public void eachButtonOpensItsScreen() {
        MenuListActivity menu = Robolectric.buildActivity(MenuListActivity.class).setup().get();
        // Each pair is a button id and the activity class that clicking it must start.
        Object[][] buttons = {
                {R.id.inviteYourFriends, InviteActivity.class}, {R.id.settings, SettingsActivity.class},
                {R.id.quickStartGuide, StartupGuideListActivity.class}, {R.id.faq, FaqListActivity.class},
                {R.id.charactersInfo, CharacterInfoActivity.class},
                {R.id.storyInfo, StoryCharacterInfoActivity.class},
                {R.id.buyStory, BuyStoryInfoActivity.class}, {R.id.photoAlbum, PhotoInfoActivity.class},
                {R.id.policies, PoliciesActivity.class}, {R.id.mail, MailInfoActivity.class}};
        for (Object[] button : buttons) {
            // performClick returns true only if a click listener ran, so a button with no listener
            // fails here.
            assertTrue(menu.findViewById((Integer) button[0]).performClick());
            // getNextStartedActivity pops each intent, so every loop step sees only its own
            // button's start.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
        }
        assertEquals(View.GONE, menu.findViewById(R.id.openingMovie).getVisibility());
        // Eleven rows here, against twelve under mcc002, where the extra last row is the reset.
        assertEquals(11, ((LinearLayout) menu.findViewById(R.id.linearLayout1)).getChildCount());
    }

    /**
     * A development build (server type 2) without mail: the mail button is hidden and the reset
     * button clears the master data and the files, then arms the restart.
     */
    @Test
    @Config(qualifiers = "mcc002")
    public void devResetButtonClearsMasterDataAndRestarts() throws Exception {
        MenuListActivity menu = Robolectric.buildActivity(MenuListActivity.class).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.mail).getVisibility());
        // Loads minimal meta data so the reset has meta data to clear.
        DataManager.setMetaData(new JSONObject("{\"characters\":[]}"));
        File content = new File(menu.getFilesDir(), "content/page.html");
        content.getParentFile().mkdirs();
        assertTrue(content.createNewFile());
        // Marks the content as unpacked so the reset must clear that mark too.
        menu.markTarUnpacked();

        LinearLayout list = (LinearLayout) menu.findViewById(R.id.linearLayout1);
        assertEquals(12, list.getChildCount());
        // Child 11, the last of twelve, is the reset row.
        list.getChildAt(11).performClick();

        assertFalse(DataManager.getInstance().isMetaLoaded());
        assertFalse(content.exists());
        assertFalse("the restarted app unpacks the content again", menu.isTarUnpacked());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE));
        // The reset schedules an alarm to start the app again.
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    /** A20: the movie button plays the opening movie, whose end returns to the menu. */
    @Test
    @Config(qualifiers = "mcc002")
    public void openingMovieReturnsToTheMenu() throws Exception {
        MenuListActivity menu = Robolectric.buildActivity(MenuListActivity.class).setup().get();
        assertTrue(menu.findViewById(R.id.openingMovie).performClick());
        // The started intent carries request_code 1, and 0 here would mean the extra is absent.
        assertEquals(1, shadowOf(menu).peekNextStartedActivity().getIntExtra("request_code", 0));

        OpeningMovieActivity movie = AppDriver.next(menu);
        VideoView video = (VideoView) movie.findViewById(R.id.videoView);
        // The shadow VideoView's listeners are called by hand, and preparing starts playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Completion finishes the movie and starts no screen, so the menu underneath comes back.
        assertTrue(movie.isFinishing());
        assertNull(shadowOf(movie).getNextStartedActivity());
    }
}
