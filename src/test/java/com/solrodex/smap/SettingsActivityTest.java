/*
 * Robolectric tests for SettingsActivity. Each test builds the activity, drives it by clicking its
 * image buttons and filling its two name fields, then checks two things: the ScenarioSettings
 * singleton, and the drawable resource each button now shows. Because that singleton outlives one
 * activity, AppDriver.resetApp runs both before and after every test. The image helper turns a
 * button's picture into an R.drawable id, and changeName submits a name pair and returns the
 * resulting dialog text. Under the default configuration the layout_bgm row is gone; under the
 * mcc002 qualifier it is visible.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrodex.smap.scenario.ScenarioSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A10 settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The settings are kept in a static instance: each test starts and leaves them at their defaults. */
    @Before
    @After
    public void resetApp() throws Exception {
        AppDriver.resetApp();
    }

    private static SettingsActivity open() {
        // setup() takes the activity through create, start and resume, so its views are bound and
        // drawn from the current settings. Every call builds a new activity, which is how a test
        // tells a persisted value from one that is only on screen.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static int image(SettingsActivity settings, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the test can
        // compare it directly with R.drawable constants.
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String changeName(SettingsActivity settings, String first, String last) {
        ((EditText) settings.findViewById(R.id.edt_txt_first_name)).setText(first);
        ((EditText) settings.findViewById(R.id.edt_txt_last_name)).setText(last);
        settings.findViewById(R.id.iv_change_btn).performClick();
        // getLatestAlertDialog returns the last dialog shown in this test, so the answer is only
        // meaningful if the change button itself shows a dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A10: the speed switches, persists and is redrawn; a name change is saved. */
    @Test
    public void speedAndNameChange() {
        SettingsActivity settings = open();
        assertEquals(View.GONE, settings.findViewById(R.id.layout_bgm).getVisibility());
        // Before any click the speed is at its default, so iv_nomal_btn shows its "on" drawable.
        assertEquals(R.drawable.x04_05_btn_normal_on, image(settings, R.id.iv_nomal_btn));
        // One click both stores Fast in the singleton and redraws the pair: fast becomes "on" and
        // nomal becomes "off".
        settings.findViewById(R.id.iv_fast_btn).performClick();
        assertEquals(ScenarioSettings.SpeedMode.Fast, ScenarioSettings.getInstance().getSpeedMode());
        assertEquals(R.drawable.x04_05_btn_fast_on, image(settings, R.id.iv_fast_btn));
        assertEquals(R.drawable.x04_05_btn_norma_off, image(settings, R.id.iv_nomal_btn));

        // A fresh activity must read Fast back from ScenarioSettings, proving the mode was kept
        // and not only drawn.
        settings = open();
        assertEquals(R.drawable.x04_05_btn_fast_on, image(settings, R.id.iv_fast_btn));
        assertEquals("Your name has been changed.", changeName(settings, "Anna", "Lee"));
        assertEquals("Anna", ScenarioSettings.getInstance().getFirstName());
        assertEquals("Lee", ScenarioSettings.getInstance().getLastName());

        // The link-accounts button only shows a dialog; it changes no setting.
        settings.findViewById(R.id.iv_linkyouraccounts_btn).performClick();
        assertEquals("This feature is not available yet.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Names of 1 to 10 characters each are saved; an empty or longer one is refused. */
    @Test
    public void nameMustHaveOneToTenCharacters() {
        SettingsActivity settings = open();
        // The expected error text is read from the string resource, so the check does not depend
        // on its wording.
        String error = settings.getString(R.string.dialog_msg_settings_name_change_error);
        // An empty first name is refused, and so is an 11-character last name ("Abcdefghijk").
        assertEquals(error, changeName(settings, "", "Lee"));
        assertEquals(error, changeName(settings, "Anna", "Abcdefghijk"));
        // Still "" after both refusals, so a refused pair saves neither half, not even the valid
        // "Anna".
        assertEquals("", ScenarioSettings.getInstance().getFirstName());
        // One character and exactly ten ("Abcdefghij") are the accepted bounds.
        assertFalse(error.equals(changeName(settings, "A", "Abcdefghij")));
        assertEquals("Abcdefghij", ScenarioSettings.getInstance().getLastName());
    }

    /** Auto play is offered only with sound on ("sound_type" "1"), and switches both ways. */
    @Test
    @Config(qualifiers = "mcc002")
    public void autoPlaySwitchesWithSoundOn() {
        SettingsActivity settings = open();
        // With mcc002 the auto-play row is shown; under the default configuration it is gone (see
        // speedAndNameChange).
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_bgm).getVisibility());
        settings.findViewById(R.id.iv_on_btn).performClick();
        assertEquals(ScenarioSettings.AutoPlayMode.On, ScenarioSettings.getInstance().getAutoPlayMode());
        assertEquals(R.drawable.x04_05_btn_on_on, image(settings, R.id.iv_on_btn));
        // Switching back proves the change works in both directions and redraws off as "on".
        settings.findViewById(R.id.iv_off_btn).performClick();
        assertEquals(ScenarioSettings.AutoPlayMode.Off, ScenarioSettings.getInstance().getAutoPlayMode());
        assertEquals(R.drawable.x04_05_btn_off_on, image(settings, R.id.iv_off_btn));
    }
}
