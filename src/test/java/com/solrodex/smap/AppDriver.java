/*
 * Helpers for the screen tests: waitFor keeps the main looper running while the app's worker
 * threads finish, next builds whichever activity a screen last started from that intent, resetApp
 * clears the singletons that outlive Robolectric's per-test application, and tap sends a press and
 * release pair. resetApp has to run before a test builds any screen, so no singleton carries state
 * over from an earlier test.
 */
package com.solrodex.smap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Test helper: runs screens the way the app hands them on, and waits for the app's threads. */
final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper until the condition holds (the app works on threads); fails after 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 passes with a 50 ms sleep give the 10 s limit; the looper is idled before each check
        // so posted results are visible.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The next screen this one started, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // The recorded start is consumed, so each call returns the screen started after the
        // previous one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        // The class is loaded by the intent's component name, so the cast to T is unchecked and a
        // wrong T fails only where the caller uses the result.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * A fresh app for each test: forgets the singletons the app keeps for its whole process
     * (Robolectric gives each test a new application and files).
     */
    static void resetApp() throws Exception {
        for (Class<?> cls : new Class<?>[] {com.solrodex.smap.data.ApiClient.class,
                com.solrodex.smap.debug.PreferenceStore.class,
                com.solrodex.smap.scenario.ScenarioSettings.class,
                com.solrodex.smap.scenario.storage.bookmark.BookmarkRepository.class}) {
            for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
                // Only static fields whose type is the class itself are set to null; other static
                // fields keep their values.
                if (field.getType() == cls && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // DataManager is cleared rather than nulled, and ResourceLookup is set up again with this
        // test's application.
        com.solrodex.smap.data.DataManager.getInstance().clear();
        ResourceLookup.init(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** A tap (press and release) on a view. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The release follows 10 ms after the press at the same point, so it reads as a tap rather
        // than a move.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
