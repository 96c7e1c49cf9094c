/*
 * Walks the photo screens: from My page into the character list, then into a character's stills,
 * then into one enlarged still. It also covers the bonus screen with its category spinner and
 * locks. Each test signs in through StubSession and builds the first activity. It then builds each
 * next activity from the intent the previous one started, either directly or through
 * `AppDriver.next`. List rows are made real with `populateItems` before children are counted.
 * Unread marks are checked both before a still is opened and after the album is paused and
 * resumed.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.InvitationRequest;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.debug.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {

    /**
     * Stops the server through the handle `StubServer.start` returns, since no test here keeps one
     * in a field.
     */
    @After
    public void stopServer() throws Exception {
        StubServer.start().stop();
    }

    /**
     * A15: the album (from My page) lists the characters with unread marks and the bonus row; a character's
     * stills are fetched and listed; a still opens enlarged (cropped to the screen, message and
     * header on a tap, saved), and is then no longer unread.
     */
    @Test
    public void albumToEnlargedStill() throws Exception {
        // The context `signIn` returns is used for the preference store. The common prologue flag
        // is set before My page is built, as in MyPageTest.
        PreferenceStore.with(StubSession.signIn()).put("isCommonPrologue", "true");
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        AppDriver.waitFor(() -> page.findViewById(R.id.newsText) != null);
        // The album is reached through My page's photo button, so it opens with exactly the intent
        // My page sends.
        page.findViewById(R.id.photoImage).performClick();
        ActivityController<PhotoInfoActivity> albumController = Robolectric.buildActivity(
                PhotoInfoActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        PhotoInfoActivity album = albumController.get();
        ListView characters = album.findViewById(R.id.photoListView);
        // `populateItems` lays the adapter's rows out as children; only after it do the child
        // count and the row views reflect the list.
        shadowOf(characters).populateItems();
        // Three rows in this data: the characters at indexes 0 and 1, and the bonus row at index
        // 2.
        assertEquals(3, characters.getChildCount());
        assertEquals(View.VISIBLE, characters.getChildAt(0).findViewById(R.id.iv_photo_unread).getVisibility());
        // every bonus photo is locked yet, so the bonus row has no unread mark
        assertEquals(View.INVISIBLE, characters.getChildAt(2).findViewById(R.id.iv_photo_unread).getVisibility());
        // Only the bonus row's image opens the bonus screen; a click on the row itself, below,
        // starts nothing.
        characters.getChildAt(2).findViewById(R.id.photoImage).performClick();
        assertEquals(PhotoBonusActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        shadowOf(characters).performItemClick(2);
        assertNull(shadowOf(album).getNextStartedActivity());
        shadowOf(characters).performItemClick(0);
        PhotoDetailActivity stills = AppDriver.next(album);
        // The stills are fetched as files into `stillDir`. Both still_1.png and still_1_2.png must
        // exist before the list is read.
        AppDriver.waitFor(() -> new File(stills.stillDir, "still_1.png").isFile()
                && new File(stills.stillDir, "still_1_2.png").isFile());
        ListView rows = stills.findViewById(R.id.lv_photo);
        shadowOf(rows).populateItems();
        // Two stills for the first character; the second row's title comes from the fetched data.
        assertEquals(2, rows.getChildCount());
        assertEquals("Ren at the station",
                ((TextView) rows.getChildAt(1).findViewById(R.id.tv_photo_title)).getText().toString());
        shadowOf(rows).performItemClick(0);

        PhotoEnlargeActivity enlarge = AppDriver.next(stills);
        // Opened from the album, the still carries still_type "album"; the bonus screen passes
        // "inviter" or "invitee" instead.
        assertEquals("album", enlarge.getIntent().getStringExtra("still_type"));
        ImageView main = enlarge.findViewById(R.id.iv_main);
        Bitmap shown = ((BitmapDrawable) main.getDrawable()).getBitmap();
        // The bitmap shown matches the display in both width and height, so the still has been cut
        // to the screen size.
        assertEquals(SgpUtility.getDisplayWidth(enlarge), shown.getWidth());
        assertEquals(SgpUtility.getDisplayHeight(enlarge), shown.getHeight());
        View tap = enlarge.findViewById(R.id.iv_tap_label);
        // The tap label hides itself after a delay. The clock advances in 100 ms steps, at most 80
        // of them, i.e. 8 seconds, and stops as soon as the label is no longer visible.
        for (int i = 0; i < 80 && tap.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.INVISIBLE, tap.getVisibility());
        // The header starts gone; a tap on the image shows it, along with the still's message.
        View header = enlarge.findViewById(R.id.titleBar);
        assertEquals(View.GONE, header.getVisibility());
        main.performClick();
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("First photo", ((TextView) enlarge.findViewById(R.id.tv_msg)).getText().toString());
        enlarge.findViewById(R.id.btnSave).performClick();
        assertEquals("The photo was saved.", ShadowToast.getTextOfLatestToast());

        // After the album resumes its rows are populated again, and the first character's unread
        // mark must now be gone because its still was viewed.
        albumController.pause().resume();
        shadowOf(characters).populateItems();
        assertEquals(View.INVISIBLE, characters.getChildAt(0).findViewById(R.id.iv_photo_unread).getVisibility());
    }

    /**
     * The bonus screen's spinner shows all / inviter / invitee photos; a locked photo shows the
     * key and does not open; an unlocked one (a friend entered this user's code) opens as inviter.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bonusCategoriesAndLocks() throws Exception {
        // The user's own invitation code is posted as a friend's entry, which unlocks an inviter
        // photo. The metadata is then fetched so the bonus screen sees the unlock.
        SgpBaseActivity host = StubSession.signIn();
        ApiClient.post(InvitationRequest.PATH, "auth", "friend", "token", "t",
                "code", SgpAppBean.getBean(host).getInvitationCode());
        DataManager.fetchMetaData(host);
        PhotoBonusActivity bonus = Robolectric.buildActivity(PhotoBonusActivity.class).setup().get();
        Spinner category = bonus.findViewById(R.id.spn_category_select);
        ListView photos = bonus.findViewById(R.id.lv_bonus_inviter);
        // Expected rows per spinner position: 0 (all) gives 3, 1 (inviter) gives 2, 2 (invitee)
        // gives 1.
        int[] counts = {3, 2, 1};
        // Positions run from 2 down to 0, so the loop ends on "all" and leaves the full list for
        // the lock checks that follow.
        for (int i = 2; i >= 0; i--) {
            category.setSelection(i);
            AppDriver.waitFor(() -> true);
            // the chosen category is readable in the bar (its text line fits inside the item)
            TextView chosen = (TextView) category.getSelectedView();
            assertEquals(category.getAdapter().getItem(i), chosen.getText().toString());
            // The item's height minus its top and bottom padding must leave room for one line of
            // text. NATIVE graphics mode makes these sizes come from real measurement.
            assertTrue(chosen.getHeight() - chosen.getTotalPaddingTop() - chosen.getTotalPaddingBottom()
                    >= chosen.getLineHeight());
            shadowOf(photos).populateItems();
            assertEquals(counts[i], photos.getChildCount());
            // the category heading shows only when all photos are listed
            assertEquals(i == 0 ? View.VISIBLE : View.GONE,
                    photos.getChildAt(0).findViewById(R.id.layout_title).getVisibility());
        }
        // After the loop the list shows all photos: row 0 is the unlocked photo and row 1 a locked
        // one.
        ImageView unlocked = photos.getChildAt(0).findViewById(R.id.iv_photo);
        ImageView locked = photos.getChildAt(1).findViewById(R.id.iv_photo);
        // `getCreatedFromResId` tells which resource the drawable was made from, so the locked row
        // must show the key image.
        assertEquals(R.drawable.x00_photo_key, shadowOf(locked.getDrawable()).getCreatedFromResId());
        assertTrue(unlocked.getDrawable() instanceof BitmapDrawable);

        // A locked photo starts no activity; the unlocked one opens with its type and still id as
        // extras.
        photos.getChildAt(1).performClick();
        assertNull(shadowOf(bonus).getNextStartedActivity());
        photos.getChildAt(0).performClick();
        Intent opened = shadowOf(bonus).getNextStartedActivity();
        assertEquals("inviter", opened.getStringExtra("still_type"));
        assertEquals("901", opened.getStringExtra("photo_still_id"));
    }

    /** A character row that reuses the bonus row's view (its thumbnail missing) keeps neither the bonus image nor its tap. */
    @Test
    public void characterRowRecycledFromTheBonusRow() throws Exception {
        // Deleting still_1.png removes the first character's thumbnail. The reused view then gets
        // no new image that could hide the old one.
        new File(StubSession.signIn().getFilesDir(), "content/still_1.png").delete();
        ListView list = Robolectric.buildActivity(PhotoInfoActivity.class).setup().get().findViewById(R.id.photoListView);
        // With a null convertView the adapter inflates the bonus row fresh at position 2; its
        // image must have a drawable and be clickable.
        View row = list.getAdapter().getView(2, null, list);
        ImageView image = row.findViewById(R.id.photoImage);
        assertTrue(image.getDrawable() != null && image.isClickable());
        // Passing that row as the convertView for position 0 makes the adapter reuse it for a
        // character. The image must then be cleared and made unclickable, and `performClick`
        // returns false because no listener is attached.
        list.getAdapter().getView(0, row, list);
        assertNull(image.getDrawable());
        assertFalse(image.isClickable());
        assertFalse(image.performClick());
    }

    /** With photo_save_type "0" the enlarged photo has no Save button. */
    @Test
    @Config(qualifiers = "mcc901")
    public void saveHiddenWhenPhotoSaveTypeIsZero() throws Exception {
        // The `mcc901` qualifier makes resources resolve for that country code; the test relies on
        // photo_save_type being "0" there.
        StubSession.signIn();
        // The enlarged screen is opened directly with an invitee still id, without going through
        // the album.
        Intent intent = new Intent().putExtra("still_type", "invitee").putExtra("photo_still_id", "951");
        PhotoEnlargeActivity enlarge = Robolectric.buildActivity(PhotoEnlargeActivity.class, intent).setup().get();
        assertEquals(View.INVISIBLE, enlarge.findViewById(R.id.btnSave).getVisibility());
    }
}
