/*
 * Checks the information screens that show pages in a WebView. These cover the FAQ, news and
 * startup guide lists built from meta data, the FAQ inquiry link, and the privacy and terms pages.
 * Content-dependent tests first parse the stub meta_data.json into DataManager and unpack the
 * bundled content through ImageLoader, waiting on a latch. openRow builds a list screen, clicks a
 * row and builds the started page through AppDriver.next. pageUrl reads the last URL loaded by
 * that page's mainView WebView, so the assertions compare file URLs under filesDir/content,
 * filesDir/policy or the assets.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.debug.ImageLoader;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A18 FAQ, news and guide pages; A19 policies. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * Runs both before and after each test, so no app state from one test reaches the next.
     */
    @Before
    @After
    public void resetApp() throws Exception {
        AppDriver.resetApp();
    }

    /** Unpacks the bundled content into filesDir, as the first start does. */
    private static void unpackContent() throws Exception {
        // The extraction reports through a callback, and the latch turns that into a condition
        // that waitFor can poll. The success flag is not checked, so a failed unpack only shows up
        // later as missing files.
        final CountDownLatch done = new CountDownLatch(1);
        ImageLoader.extractContent(RuntimeEnvironment.getApplication(), new ImageLoader.ContentCallback() {
            @Override
            public void onExtracted(boolean success) {
                done.countDown();
            }
        });
        AppDriver.waitFor(() -> done.getCount() == 0);
    }

    /** Taps the row of a list screen and opens the page it leads to; returns the page's URL. */
    private static String openRow(Class<? extends Activity> list, int listId, int row) throws Exception {
        Activity screen = Robolectric.buildActivity(list).setup().get();
        ListView view = (ListView) screen.findViewById(listId);
        // performItemClick needs a row view, so a freshly built one from the adapter is passed,
        // with row as both position and id.
        view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
        // AppDriver.next builds the started activity, so the URL is read from the page screen, not
        // from the list.
        return pageUrl(AppDriver.next(screen));
    }

    private static String pageUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.mainView)).getLastLoadedUrl();
    }

    /** A18: the lists come from the meta data, and each row opens its page from content/. */
    @Test
    public void listsOpenTheirPages() throws Exception {
        DataManager.setMetaData(new JSONObject(StubServer.data("meta_data.json")));
        unpackContent();
        String content = "file://" + RuntimeEnvironment.getApplication().getFilesDir() + "/content/";
        // Each pair holds the expected page name and the URL actually loaded. All three rows are
        // opened while the array is built, before any assertion runs.
        for (String[] list : new String[][] {{"faq_2.html", openRow(FaqListActivity.class, R.id.faqListView, 1)},
                {"news_1.html", openRow(NewsListActivity.class, R.id.newsListView, 0)},
                {"guide_2.html", openRow(StartupGuideListActivity.class, R.id.startupGuideListView, 1)}}) {
            assertEquals(content + list[0], list[1]);
            // The URL must also point at a file that exists, not just carry the right name.
            assertTrue(new File(Uri.parse(list[1]).getPath()).exists());
        }
    }

    /** A18: a recycled FAQ row bound to a FAQ whose image is not there shows no picture, not the last row's. */
    @Test
    public void recycledFaqRowDropsThePreviousImage() throws Exception {
        DataManager.setMetaData(new JSONObject(StubServer.data("meta_data.json")));
        unpackContent();
        // Deleting the second FAQ's image leaves its row with no picture to show.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "content/faq_2.png").delete();
        ListView list = Robolectric.buildActivity(FaqListActivity.class).setup().get().findViewById(R.id.faqListView);
        // Row 0 is built fresh and gets its image, then the same view is passed back as
        // convertView for row 1.
        View row = list.getAdapter().getView(0, null, list);
        ImageView image = row.findViewById(R.id.faqImage);
        assertNotNull(image.getDrawable());
        list.getAdapter().getView(1, row, list);
        // Rebinding must clear the drawable rather than keep row 0's picture.
        assertNull(image.getDrawable());
    }

    /** A18: the inquiry link of a FAQ page opens a mail composer with the device details. */
    @Test
    public void inquiryLinkComposesMail() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smap://mailto"));
        FaqDetailActivity faq = Robolectric.buildActivity(FaqDetailActivity.class, link).setup().get();
        Intent mail = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body must carry the manufacturer and the model, separated by one space.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MANUFACTURER + " " + Build.MODEL));
        assertTrue(faq.isFinishing());
    }

    /** Without a mail app the inquiry shows the error message. */
    @Test
    public void inquiryWithoutMailApp() {
        // With activity checks on and no mail app to resolve ACTION_SENDTO, the start fails and
        // the screen shows the error toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smap://mailto"));
        Robolectric.buildActivity(FaqDetailActivity.class, link).setup();
        assertEquals("No mail app could be opened.", ShadowToast.getTextOfLatestToast());
    }

    /** A19: the policy pages come from files/policy/ when present, else from the app's assets. */
    @Test
    public void policyPagesPreferTheFilesCopy() throws Exception {
        PoliciesActivity policies = Robolectric.buildActivity(PoliciesActivity.class).setup().get();
        policies.findViewById(R.id.privavyBtn).performClick();
        // peek leaves the intent queued so AppDriver.next can still consume it, and the copy is
        // kept to rebuild the page after unpacking.
        Intent privacy = shadowOf(policies).peekNextStartedActivity();
        // Before unpacking there is no files/policy copy, so the asset URL is loaded.
        assertEquals("file:///android_asset/policy/html_policy.html", pageUrl(AppDriver.next(policies)));
        policies.findViewById(R.id.termOfUseBtn).performClick();
        Intent terms = shadowOf(policies).peekNextStartedActivity();
        assertEquals("file:///android_asset/policy/html_tou.html", pageUrl(AppDriver.next(policies)));
        // Opening and closing both asset paths proves the fallback files really exist, since an
        // absent asset would throw.
        policies.getAssets().open("policy/html_policy.html").close();
        policies.getAssets().open("policy/html_tou.html").close();

        // Unpacking adds files/policy, so the same intents, rebuilt now, load the files copy
        // instead of the assets.
        unpackContent();
        String dir = "file://" + policies.getFilesDir() + "/policy/";
        assertEquals(dir + "html_policy.html",
                pageUrl(Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get()));
        assertEquals(dir + "html_tou.html",
                pageUrl(Robolectric.buildActivity(TermOfUseActivity.class, terms).setup().get()));
    }
}
