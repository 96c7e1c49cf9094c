/*
 * Checks the two ways My page ends a session, each test starting from `AppDriver.resetApp`. With
 * only prologue_skipped set, building My page shows a system-error dialog. Confirming it finishes
 * the page, clears the stores and leaves an alarm whose pending intent starts
 * OpeningMovieActivity. The Back key instead asks before exiting; confirming clears the session
 * values and keeps the settings saved through `PreferenceStore.with`.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.scenario.ScenarioSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** A23: the restart after a system error, and exit. */
@RunWith(RobolectricTestRunner.class)
public class RestartExitTest {

    /**
     * The application that both tests read system services, started intents and the lasting store
     * from.
     */
    private Application app;

    @Before
    public void freshApp() throws Exception {
        AppDriver.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void systemErrorRestartsTheApp() throws Exception {
        // Nothing but this one key is set before the page is built; in that state the page opens
        // with the system-error dialog.
        PreferenceStore.getInstance().put("prologue_skipped", "true");
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A system error has occurred. It will restart the application.",
                shadowOf(dialog).getMessage().toString());
        // The button's effects run through the main looper, so it is idled before the page is
        // checked for finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertNull("stores cleared", PreferenceStore.getInstance().get("prologue_skipped"));

        // the armed broadcast, a second later, starts the app again from its launcher
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set for a time after now, not for immediate delivery.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        // Robolectric does not fire scheduled alarms, so the pending intent is sent directly and
        // its start is read from the application.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(OpeningMovieActivity.class.getName(), start.getComponent().getClassName());
    }

    @Test
    public void exitClearsTheStores() {
        // `exp_params` goes to the session store, while `isCommonPrologue` goes through
        // `PreferenceStore.with(app)`, the store expected to survive exit.
        PreferenceStore.getInstance().put("exp_params", "{\"LOVE\":\"3\"}");
        PreferenceStore.with(app).put("isCommonPrologue", "true");
        ScenarioSettings.getInstance().setPlaying(true);
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel keeps the app
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        // A second Back brings up a fresh confirm dialog, and this time its positive button is
        // pressed.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // Exit clears the session store, drops the story in play and marks the startup data as not
        // loaded.
        assertNull(PreferenceStore.getInstance().get("exp_params"));
        assertFalse("the story in play is forgotten with its title", ScenarioSettings.getInstance().isStoryStarted());
        assertFalse(DataManager.getInstance().isStartupDataLoaded());
        // the lasting settings stay
        assertEquals("true", PreferenceStore.with(app).get("isCommonPrologue"));
    }
}
