/*
 * Tests for the story shop, story info and character info screens, run against StubServer's meta
 * data and images and the InAppBillingService stub. setUp puts a user on SgpAppBean, initialises
 * ResourceLookup and ApiClient, and loads meta data. It uses a MenuListActivity that is only
 * constructed, serving as a Context and as the source of intents. Navigation is followed with
 * next, which reads the intent an activity started, and start, which checks the target class and
 * builds that screen. Purchases, pending orders and the static fetchingChapter flags outlive one
 * test, so tearDown clears all three.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingService;
import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.scenario.StartActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Buy story (A12), story info (A13) and character info (A14), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoryShopTest {

    private StubServer server;
    private MenuListActivity menu;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.reset();
        // Auth info is set directly on the bean, so API calls carry a user without running the
        // platform start.
        SgpAppBean.getBean(RuntimeEnvironment.getApplication()).setAuthInfo("shop-user", null);
        ResourceLookup.init(RuntimeEnvironment.getApplication());
        ApiClient.init(RuntimeEnvironment.getApplication());
        // Built without setup(), so its onCreate never runs; it is only a Context and an intent
        // source here.
        menu = Robolectric.buildActivity(MenuListActivity.class).get();
        // Character lists, chapters and purchase states all come from this meta data, so a failed
        // fetch stops the test here.
        assertTrue(DataManager.fetchMetaData(menu));
    }

    @After
    public void tearDown() {
        InAppBillingService.setPaid(false);
        for (String order : InAppBillingService.getPendingPurchases()) {
            // The regex pulls the token out of each order's JSON, so "purchaseToken":"token.1"
            // yields token.1. Consuming every pending order leaves none for the next test.
            InAppBillingService.consume(order.replaceAll(".*\"purchaseToken\":\"([^\"]*)\".*", "$1"));
        }
        // These flags are static, so a test that ends mid-fetch would otherwise leave them set for
        // the next one.
        BuyStoryDetailActivity.fetchingChapter = false;
        StoryDetailActivity.fetchingChapter = false;
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        // The check on the intent's target makes a wrong navigation fail here rather than as a
        // confusing error later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns. Each call therefore yields the
        // next one, and null once none are left, which comingSoonDoesNothing relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View row(ListView list, int position, String id) {
        // A ListView creates its row children only after measure and layout. 5000 pixels of height
        // lays out every row used here, so child index equals adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(position).findViewById(ResourceLookup.getIdentifier(id, "id"));
    }

    private ActivityController<BuyStoryDetailActivity> buyDetail(String characterId) {
        // The controller is returned, not the activity, so a test can call get() again after the
        // list has been refreshed.
        return Robolectric.buildActivity(BuyStoryDetailActivity.class,
                new Intent(menu, BuyStoryDetailActivity.class).putExtra("characterId", characterId)).setup();
    }

    @Test
    public void buyStoryFromTheNavigationBar() throws Exception {
        StoryCharacterInfoActivity screen = Robolectric.buildActivity(StoryCharacterInfoActivity.class).setup().get();
        screen.findViewById(R.id.btnBuyStory).performClick();
        BuyStoryInfoActivity shop = start(next(screen), BuyStoryInfoActivity.class);
        ListView characters = shop.findViewById(R.id.characterListView);
        assertEquals(2, characters.getCount());
        // performItemClick with a null view still calls the item click listener for position 0.
        characters.performItemClick(null, 0, 0);
        BuyStoryDetailActivity detail = start(next(shop), BuyStoryDetailActivity.class);

        detail.findViewById(R.id.iv_about_btn).performClick();
        Intent about = next(detail);
        assertEquals(CharacterDetailActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("1", about.getStringExtra("characterId"));

        ListView chapters = detail.findViewById(R.id.lv_story_detail);
        row(chapters, 0, "iv_story_btn").performClick();
        Intent story = next(detail);
        assertEquals(StoryDetailActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("1", story.getStringExtra("scenarioId"));

        detail.findViewById(R.id.iv_free_btn).performClick();
        // The free button starts a chapter fetch, and the flag goes false when it ends; the intent
        // exists only after that.
        AppDriver.waitFor(() -> !BuyStoryDetailActivity.fetchingChapter);
        Intent play = next(detail);
        assertEquals(StartActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("ren_0.db", play.getStringExtra("DB_NAME"));
    }

    @Test
    public void unpaidPurchaseLeavesTheRowAsItWas() throws Exception {
        BuyStoryDetailActivity detail = buyDetail("1").get();
        View buy = row(detail.findViewById(R.id.lv_story_detail), 0, "iv_buy_read_btn");
        // Before any purchase, the row's button carries the buy listener.
        assertTrue(shadowOf(buy).getOnClickListener() instanceof StoryBuyClickListener);
        buy.performClick();
        // Idling the main looper runs any posted callbacks, so "nothing changed" is checked after
        // they ran.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.log.stream().noneMatch(r -> r.startsWith("r2/purchase/regist/")));
        assertTrue(InAppBillingService.getPendingPurchases().isEmpty());
        assertFalse(DataManager.getInstance().getChapterInfo("1", "1").isPurchased());
        // An unpaid answer leaves the buy listener in place.
        assertTrue(shadowOf(buy).getOnClickListener() instanceof StoryBuyClickListener);
    }

    @Test
    public void paidPurchaseIsRegisteredAndTheRowReads() throws Exception {
        ActivityController<BuyStoryDetailActivity> controller = buyDetail("1");
        // Paid must be set before the click, since purchase reads the flag when it is called.
        InAppBillingService.setPaid(true);
        row(controller.get().findViewById(R.id.lv_story_detail), 0, "iv_buy_read_btn").performClick();
        // DataManager is marked purchased asynchronously. The idle then lets the posted list
        // refresh run before the row is read again.
        AppDriver.waitFor(() -> DataManager.getInstance().getChapterInfo("1", "1").isPurchased());
        shadowOf(Looper.getMainLooper()).idle();
        BuyStoryDetailActivity detail = controller.get();
        // The row is fetched again because the refresh rebinds views.
        View read = row(detail.findViewById(R.id.lv_story_detail), 0, "iv_buy_read_btn");
        // The same view now holds the read listener.
        assertTrue(shadowOf(read).getOnClickListener() instanceof StoryReadClickListener);

        read.performClick();
        AppDriver.waitFor(() -> !BuyStoryDetailActivity.fetchingChapter);
        // Reading chapter 1 opens StartActivity with ren_1.db, where the free chapter gave
        // ren_0.db.
        assertEquals("ren_1.db", next(detail).getStringExtra("DB_NAME"));
    }

    @Test
    public void comingSoonDoesNothing() throws Exception {
        BuyStoryDetailActivity detail = buyDetail("1").get();
        View soon = row(detail.findViewById(R.id.lv_story_detail), 1, "iv_buy_read_btn");
        // performClick returns false only when no click listener is set, so coming-soon buttons
        // have none.
        assertFalse(soon.performClick());
        StoryDetailActivity story = Robolectric.buildActivity(StoryDetailActivity.class,
                new Intent(menu, StoryDetailActivity.class).putExtra("characterId", "1")
                        .putExtra("scenarioId", "2")).setup().get();
        assertFalse(story.findViewById(R.id.iv_buy_read_btn).performClick());
        // Null from both shows that no screen was started.
        assertNull(next(detail));
        assertNull(next(story));
    }

    @Test
    public void storyInfoFromTheMenu() throws Exception {
        // The listener is called with a null view.
        new OpenStoryCharacterInfoListener(menu).onClick(null);
        StoryCharacterInfoActivity characters = start(next(menu), StoryCharacterInfoActivity.class);
        ((ListView) characters.findViewById(R.id.storyCharacterListView)).performItemClick(null, 1, 0);
        StoryInfoActivity chapters = start(next(characters), StoryInfoActivity.class);
        ((ListView) chapters.findViewById(R.id.storyListView)).performItemClick(null, 1, 0);
        Intent intent = next(chapters);
        assertEquals("1", intent.getStringExtra("scenarioId"));
        ActivityController<StoryDetailActivity> controller =
                Robolectric.buildActivity(StoryDetailActivity.class, intent).setup();
        ImageView image = controller.get().findViewById(R.id.storyDetailImage);
        // The story image arrives asynchronously from StubServer, so the test waits for it to be
        // visible and set.
        AppDriver.waitFor(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        // StubServer logs the path, "?", and the request parameters, here "{}".
        assertTrue(server.log.contains("image/story_2_1.png?{}"));
        // fitted to the 320-wide screen as a local image is (48x32 → 320x213)
        assertEquals(320, image.getLayoutParams().width);
        // 32 × 320 / 48 = 213.3, which ends as 213.
        assertEquals(213, image.getLayoutParams().height);

        InAppBillingService.setPaid(true);
        controller.get().findViewById(R.id.iv_buy_read_btn).performClick();
        AppDriver.waitFor(() -> DataManager.getInstance().getChapterInfo("2", "1").isPurchased());
        shadowOf(Looper.getMainLooper()).idle();
        StoryDetailActivity detail = controller.get();
        detail.findViewById(R.id.iv_buy_read_btn).performClick();
        AppDriver.waitFor(() -> !StoryDetailActivity.fetchingChapter);
        assertEquals("sora_1.db", next(detail).getStringExtra("DB_NAME"));
    }

    @Test
    public void characterInfoFromTheMenuDownloadsOnlyAMissingImage() throws Exception {
        new OpenCharacterInfoListener(menu).onClick(null);
        CharacterInfoActivity list = start(next(menu), CharacterInfoActivity.class);
        ((ListView) list.findViewById(R.id.characterListView)).performItemClick(null, 0, 0);
        Intent intent = next(list);
        CharacterDetailActivity detail = start(intent, CharacterDetailActivity.class);
        View progress = detail.findViewById(R.id.detailProgress);
        // The progress view goes to GONE when the download has finished.
        AppDriver.waitFor(() -> progress.getVisibility() == View.GONE);
        ImageView image = detail.findViewById(R.id.charaDetailImage);
        assertTrue(image.getDrawable() != null);
        // 80 × 320 / 48 = 533.3, which ends as 533.
        assertEquals(533, image.getLayoutParams().height); // 48x80 fitted to 320 wide
        assertTrue(server.log.contains("image/detail_1.png?{}"));
        // The downloaded image is saved under files/content, where the second half of the test
        // puts its own copy.
        assertTrue(new File(menu.getFilesDir(), "content/detail_1.png").isFile());

        // Clearing the log means the emptiness check covers only the screen opened next.
        server.reset();
        Files.write(new File(menu.getFilesDir(), "content/detail_2.png").toPath(),
                Files.readAllBytes(new File("stubs/server/images/detail_2.png").toPath()));
        // putExtra replaces characterId in the reused intent, so this opens character 2.
        CharacterDetailActivity local = start(intent.putExtra("characterId", "2"), CharacterDetailActivity.class);
        // The progress view is already gone right after setup(), so no download was started.
        assertEquals(View.GONE, local.findViewById(R.id.detailProgress).getVisibility());
        assertTrue(server.log.isEmpty());
    }

    /** A recycled row bound to a character or chapter whose image is not there shows no picture, not the last row's. */
    @Test
    @SuppressWarnings("unchecked")
    public void recycledRowsDropThePreviousImage() throws Exception {
        File content = new File(menu.getFilesDir(), "content");
        content.mkdirs();
        // One image is copied under each screen's name for row 0. Row 1 has no local picture on
        // any screen.
        for (String name : new String[] {"buy_1.png", "prologue_1.png", "info_1.png"}) {
            Files.copy(new File("stubs/server/images/detail_1.png").toPath(), new File(content, name).toPath());
        }
        for (Object[] screen : new Object[][] {{BuyStoryInfoActivity.class, R.id.characterListView, R.id.characterImage},
                {StoryInfoActivity.class, R.id.storyListView, R.id.storyImage},
                {CharacterInfoActivity.class, R.id.characterListView, R.id.characterImage},
                {PrologueEndInfoActivity.class, R.id.prologueListView, R.id.prologueEndImage}}) {
            // The unchecked cast lets buildActivity take classes kept in an Object array.
            ListView list = Robolectric.buildActivity((Class<Activity>) screen[0],
                    new Intent().putExtra("characterId", "1")).setup().get().findViewById((Integer) screen[1]);
            // getView with null builds a new row. Passing that row back as convertView for
            // position 1 reproduces list recycling.
            View row = list.getAdapter().getView(0, null, list);
            ImageView image = row.findViewById((Integer) screen[2]);
            assertNotNull(image.getDrawable());
            list.getAdapter().getView(1, row, list);
            // The screen class is the failure message, naming the screen whose adapter kept the
            // old picture.
            assertNull(screen[0].toString(), image.getDrawable());
        }
    }
}
