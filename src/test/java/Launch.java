/*
 * Robolectric run of the first-start path. It starts StubServer and launches OpeningMovieActivity,
 * then repeats up to ten times: drain the main looper, print the screen's visible texts and any
 * new dialog, act as a user would, and follow the activity that screen started. A screen that
 * fails to set up, or starts nothing, ends the run, and the server is always stopped.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrodex.sgp.R;
import com.solrodex.smap.OpeningMovieActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Runs the app from its launcher against the stand-in server started in-process, as a new user,
 * and prints what each screen on the way shows: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        // every screen the app starts must be declared in the manifest, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            // setup takes the activity through create, start and resume.
            Activity screen = Robolectric.buildActivity(OpeningMovieActivity.class).setup().get();
            // a new user's first start: movie, platform start, My page, the common prologue, name
            // registration, the prologue end's character list, that character's stories
            for (int step = 0; step < 10 && screen != null; step++) {
                // Each step handles one screen; ten bounds the run if screens keep leading on.
                settle();
                print(screen);
                screen = act(screen);
            }
        } finally {
            server.stop();
        }
    }

    /** Does what a user would on this screen, and returns the screen it leads to. */
    private static Activity act(Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        if (name.equals("SgpWebviewActivity")) {
            // A touch on the title base first, then a click on the button.
            tap(screen.findViewById(R.id.sgpTitleBase));
            screen.findViewById(R.id.sgpFirstBtnFFT).performClick();
        } else if (name.equals("OpeningMovieActivity")) {
            tap(id(screen, "videoView"));
        } else if (name.equals("StartActivity")) {
            // The content view's first child is the root layout that carries the click and
            // long-click listeners.
            View root = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
                root.performClick();
                // the tap's click and the text typing at the speed setting run on the clock
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
                if (!screen.isFinishing()) {
                    System.out.println("    tap -> " + texts(root));
                }
            }
        } else if (name.equals("NameRegistrationActivity")) {
            id(screen, "iv_regist_btn").performClick();
        } else if (name.equals("PrologueEndInfoActivity")) {
            shadowOf((android.widget.ListView) id(screen, "prologueListView")).performItemClick(0);
        } else if (name.equals("GoMyPageActivity")) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // Polls for a started activity for up to about 35 s: 100 rounds of roughly 300 ms settling
        // plus a 50 ms sleep.
        for (int i = 0; i < 100; i++) {
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                try {
                    // The started intent is passed on, so the new screen sees its extras.
                    return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                } catch (RuntimeException e) {
                    // A failure during setup, e.g. an activity missing from the manifest, is
                    // printed and ends the run.
                    System.out.println("== " + next.getComponent().getShortClassName()
                            + ": cannot be shown yet (" + e + ")");
                    return null;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static View id(Activity screen, String name) {
        // Looks up the view ID by name at run time, in the app's own package.
        return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
    }

    private static void settle() throws InterruptedException {
        // Alternates draining with short sleeps so work posted back from other threads still gets
        // run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private static void tap(View view) {
        // A down at (1,1), then an up 10 ms later, dispatched as a synthetic touch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The last dialog printed, so each dialog appears in the output once.
     */
    private static Dialog shown;

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": "
                + texts(screen.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shown) {
            shown = dialog;
            System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
        }
    }

    /** The texts of the visible text views, in layout order. */
    private static String texts(View view) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are shown as '/' to keep each view's text on one output line.
            out.append(" [").append(((TextView) view).getText().toString().replace('\n', '/')).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
