/*
 * Shows one still picture full screen, cropped around its centre to the display's aspect ratio,
 * with a fading tap label and a save action. onCreate turns the intent extras into a StillInfo
 * through createStillInfo, where still_type picks the data source: the extras alone for story, or
 * a DataManager lookup for album, inviter and invitee. showCroppedStill and onSave both get the
 * bitmap from that StillInfo, and loadBitmap reads it from a folder chosen by the same still_type.
 * onSaveInstanceState copies each type's extras into the bundle under the same keys, and
 * onRestoreInstanceState writes them back into the intent.
 */
package com.solrodex.smap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.AlbumStill;
import com.solrodex.smap.entity.BonusItem;
import com.solrodex.smap.debug.ImageLoader;

/**
 * スチル（写真）の画像の拡大表示
 * パラメタ
 * still_type ... 画像の種類を指定（story / album / inviter / invitee）
 * photo_still_id ... スチルの画像のID
 * photo_character_id ... スチルの画像のキャラクターID（story / album）
 * photo_product_id ... プロダクトID（album）
 * photo_message ... スチルの画像のメッセージ（story）
 * photo_title ... スチルの画像のタイトル（story）
 * photo_file_name ... スチルの画像ファイル名（story）
 */
public class PhotoEnlargeActivity extends SmapBaseActivity {
    /**
     * Fade-in (1 s), hold (3 s) and fade-out (2 s) for the tap label, rebuilt in each onResume;
     * they are package-visible, and only appeAnime is started in this class, with anmListener
     * attached.
     */
    AlphaAnimation appeAnime, keepAnime, disappAnime;
    Animation.AnimationListener anmListener;
    private ImageView mainView;

    /**
     * The still being shown, built once in onCreate; showCroppedStill and onSave read it with no
     * null check of their own.
     */
    StillInfo still;
    /**
     * The tap label, found in onCreate and animated from onResume.
     */
    ImageView tapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layouts, ids and drawables are looked up by name through resourceLookup, not through
        // generated resource constants.
        setContentView(resourceLookup.getLayoutId("photo_enlarge_activity_layout"));

        // A missing or unknown still_type, or a null hit during a lookup, yields null. The
        // activity then closes before any view is touched, because showCroppedStill needs a still.
        still = createStillInfo(savedInstanceState);
        if (still == null) {
            finish();
            return;
        }

        // The header title comes from the still's title, which is null for a story still whose
        // photo_title extra was not passed.
        setupHeaderWithSave("page_title_photo_enlarge", new String[]{still.getTitle()});

        ((LinearLayout) findViewById(resourceLookup.getIdentifier("titleBar", "id"))).setVisibility(View.GONE);
        mainView = (ImageView) findViewById(resourceLookup.getIdentifier("iv_main", "id"));
        mainView.setOnClickListener(new MainImageClickListener(this));

        // Must run after mainView is found, since the cropped bitmap goes straight into it.
        showCroppedStill();

//      指タップ
        tapView = (ImageView) findViewById(resourceLookup.getIdentifier("iv_tap_label", "id"));
        tapView.setImageDrawable(resourceLookup.getDrawable("x02_14_tap"));
        // メッセージ非表示
        final RelativeLayout msgLayout = (RelativeLayout) findViewById(resourceLookup.getIdentifier("layout_msg", "id"));
        msgLayout.setVisibility(View.GONE);
    }

    /**
     * Scales the still so it covers the whole display without distortion and keeps the centred
     * part. The scale that leaves the picture at least as large as the screen on the other axis
     * wins. The source rectangle for drawBitmap is Rect(tx, by, bx, ty), so tx and bx are the left
     * and right edges and by and ty are the top and bottom, all in bitmap pixels.
     */
    private void showCroppedStill() {
        //処理項目１ 幅と高さで画像の中心部をcropする
        final int width = SgpUtility.getDisplayWidth(this);
        final int height = SgpUtility.getDisplayHeight(this);
        Bitmap bitmap = still.loadBitmap();
        int nw = bitmap.getWidth();
        int nh = bitmap.getHeight();
        // Screen pixels per bitmap pixel when fitting the width (mw) or the height (mh).
        float mw = width * 1.0f / nw;
        float mh = height * 1.0f / nh;

        // sw is the bitmap height after scaling by mw; sh is the bitmap width after scaling by mh.
        int sw = (int) (nh * mw);
        int sh = (int) (nw * mh);

        int tx;
        int ty;
        int bx;
        int by;

        // Fitting the width would leave the picture no taller than the screen, so fit the height
        // and trim equal strips left and right. Example: a 1080x1920 screen and a 1000x1000 bitmap
        // give mw 1.08, mh 1.92, sw 1080 and sh 1920; the overflow (1920 - 1080) / 2 = 420 screen
        // pixels becomes 420 / 1.92 = 218 bitmap pixels, so columns 218 to 782 are kept over the
        // full height.
        if (sw <= height) {
            // (sh - width) / 2 is integer division in screen pixels; dividing by mh turns it into
            // bitmap pixels before the cast truncates.
            tx = (int) (((sh - width) / 2) / mh);
            ty = nh;
            bx = nw - (int) (((sh - width) / 2) / mh);
            by = 0;
        } else {
            // Fitting the width makes the picture taller than the screen, so trim top and bottom
            // instead. Example: the same screen and a 1000x3000 bitmap give mw 1.08 and sw 3240;
            // (3240 - 1920) / 2 = 660 becomes 660 / 1.08 = 611, keeping rows 611 to 2389 across
            // the full width.
            tx = 0;
            ty = nh - (int) (((sw - height) / 2) / mw);
            bx = nw;
            by = (int) (((sw - height) / 2) / mw);
        }

        //    画像の中心だけ切り抜き
        Canvas canvas = new Canvas();
        // The output is exactly the display size in ARGB_8888, so each call allocates width x
        // height x 4 bytes, about 8.3 MB at 1080x1920.
        Bitmap dstbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(dstbmp);
        // 画像を描画
        canvas.drawBitmap(bitmap, new Rect(tx, by, bx, ty), new Rect(0, 0, width, height), null);

        //処理項目１ここまで
        mainView.setImageBitmap(null);
        mainView.setImageBitmap(dstbmp);
    }

    /**
     * Only the still_type extra decides the branch; any value other than the four known ones
     * matches no branch and returns null. Album, inviter and invitee take only identifiers from
     * the extras and get the rest from DataManager.
     */
    public StillInfo createStillInfo(Bundle savedInstanceState) {
        StillInfo info = null;
        final String stillType = getIntent().getStringExtra("still_type");
        final DataManager manager = DataManager.getInstance();

        try {

            // A story still is built entirely from the extras, so its file name, title and message
            // are whatever the caller passed, or null for any missing key.
            if ("story".equals(stillType)) {
                    // ストーリーモードでGET
                    String stillId = getIntent().getStringExtra(("photo_still_id"));
                    String characterId = getIntent().getStringExtra(("photo_character_id"));
                    String message = getIntent().getStringExtra(("photo_message"));
                    String title = getIntent().getStringExtra(("photo_title"));
                    String fileName = getIntent().getStringExtra(("photo_file_name"));
                    info = new StillInfo();
                    info.setCharacterId(characterId);
                    info.setStillId(stillId);
                    info.setMessage(message);
                    info.setTitle(title);
                    info.setStillType(stillType);
                    info.setFileName(fileName);
            }
            else if ("album".equals(stillType)) {
                // The album still is found by character, product and still id; a null result makes
                // the StillInfo constructor throw NullPointerException, and the catch turns that
                // into a null return.
                AlbumStill ss = manager.getAlbumStill
                        (getIntent().getStringExtra(("photo_character_id")),
                                getIntent().getStringExtra(("photo_product_id")),
                                getIntent().getStringExtra(("photo_still_id")));
                info = new StillInfo(ss);
                // stillType is set after construction because loadBitmap picks the folder from it.
                info.setStillType(stillType);
            }
            else if ("inviter".equals(stillType)) {
                // Inviter and invitee differ only in which DataManager lookup resolves the still
                // id; both copy the BonusItem fields into StillInfo.
                BonusItem item = manager.getInviterItem(getIntent().getStringExtra("photo_still_id"));
                info = new StillInfo(item);
                info.setStillType(stillType);
            } else if ("invitee".equals(stillType)) {
                BonusItem item = manager.getInviteeItem(getIntent().getStringExtra("photo_still_id"));
                info = new StillInfo(item);
                info.setStillType(stillType);
            }
        }catch(NullPointerException e){
            info = null;
        }
        return info;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //生成したBitmapを都度破棄
        System.gc();
    }

    // bundleから再度必要なパラメータを復帰
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The keys mirror onSaveInstanceState type by type. still_type is read from the bundle
        // only to pick the branch and is not written back into the intent.
        super.onRestoreInstanceState(savedInstanceState);
        String stillType = savedInstanceState.getString("still_type");
        if ("story".equals(stillType)) {
            // ストーリーモードでbundleより復帰
            getIntent().putExtra("photo_character_id", savedInstanceState.getString("photo_character_id"));
            getIntent().putExtra("photo_still_id", savedInstanceState.getString("photo_still_id"));
            getIntent().putExtra("photo_message", savedInstanceState.getString("photo_message"));
            getIntent().putExtra("photo_title", savedInstanceState.getString("photo_title"));
            getIntent().putExtra("photo_file_name", savedInstanceState.getString("photo_file_name"));
        } else if ("album".equals(stillType)) {
            getIntent().putExtra("photo_character_id", savedInstanceState.getString("photo_character_id"));
            getIntent().putExtra("photo_product_id", savedInstanceState.getString("photo_product_id"));
            getIntent().putExtra("photo_still_id", savedInstanceState.getString("photo_still_id"));
        } else if ("inviter".equals(stillType)) {
            getIntent().putExtra("photo_still_id", savedInstanceState.getString("photo_still_id"));
        } else if ("invitee".equals(stillType)) {
            getIntent().putExtra("photo_still_id", savedInstanceState.getString("photo_still_id"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume builds new animations and restarts the tap label's fade from fully
        // transparent; keepAnime and disappAnime are only built in this method, not started.
        appeAnime = new AlphaAnimation(0.0f, 1.0f);
        appeAnime.setDuration(1000);

        keepAnime = new AlphaAnimation(1.0f, 1.0f);
        keepAnime.setDuration(3000);

        disappAnime = new AlphaAnimation(1.0f, 0.0f);
        disappAnime.setDuration(2000);

        anmListener = new FadeAnimationListener(this);

        appeAnime.setAnimationListener(anmListener);

        tapView.startAnimation(appeAnime);

        log("startAnime: mAppeAnime");
    }

    //保存ボタン
    public void onSave(View view) {
        // Saves the full uncropped bitmap, loaded again through loadBitmap, under the still's file
        // name; which message appears depends only on saveImage's boolean result.
        if (ImageLoader.saveImage(activity, still.loadBitmap(), still.getFileName())) {
            SgpUtility.showMessage(activity, resourceLookup.getString("dialog_msg_still_enlarge_saved"));
        } else {
            SgpUtility.showMessage(activity, resourceLookup.getString("dialog_msg_still_enlarge_failed"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // still_type is always saved. The other keys are saved only for the four known types, with
        // the same key set per type that createStillInfo reads.
        String stillType = getIntent().getStringExtra(("still_type"));
        // 画像の種類を保存
        outState.putString("still_type", getIntent().getStringExtra("still_type"));
        if ("story".equals(stillType)) {
            outState.putString("photo_character_id", getIntent().getStringExtra("photo_character_id"));
            outState.putString("photo_still_id", getIntent().getStringExtra("photo_still_id"));
            outState.putString("photo_message", getIntent().getStringExtra("photo_message"));
            outState.putString("photo_title", getIntent().getStringExtra("photo_title"));
            outState.putString("photo_file_name", getIntent().getStringExtra("photo_file_name"));
        } else if ("album".equals(stillType)) {
            outState.putString("photo_character_id", getIntent().getStringExtra("photo_character_id"));
            outState.putString("photo_product_id", getIntent().getStringExtra("photo_product_id"));
            outState.putString("photo_still_id", getIntent().getStringExtra("photo_still_id"));
        } else if ("inviter".equals(stillType)) {
            outState.putString("photo_still_id", getIntent().getStringExtra("photo_still_id"));
        } else if ("invitee".equals(stillType)) {
            outState.putString("photo_still_id", getIntent().getStringExtra("photo_still_id"));
        }
    }

    /**
     * Holds what the screen needs about one still, either set from the extras through the
     * no-argument constructor and setters or copied from a BonusItem or AlbumStill. stillType must
     * be set separately before loadBitmap is called.
     */
    class StillInfo {

        private String fileName;
        private String productId;
        private String characterId;
        private String title;
        private String message;
        private String stillType;
        private AlbumStill album;
        private String stillId;


        public StillInfo() {
        }

        /**
         * Copies still id, product id, title, message and file name; a null item throws
         * NullPointerException at the first getter.
         */
        public StillInfo(BonusItem item) {
            stillId = item.getStillId();
            productId = item.getProductId();
            title = item.getTitle();
            message = item.getMessage();
            fileName = item.getFileName();
        }

        /**
         * Copies the same display fields except a product id, and keeps the AlbumStill itself in
         * album.
         */
        public StillInfo(AlbumStill as) {
            stillId = as.getStillId();
            fileName = as.getFileName();
            title = as.getTitle();
            message = as.getMessage();
            album = as;
        }

        public String getFileName() {
            return fileName;
        }

        public void setStillId(String stillId) {
            this.stillId = stillId;
        }

        public String getTitle() {
            return title;
        }

        public void setCharacterId(String characterId) {
            this.characterId = characterId;
        }

        public String getMessage() {
            return message;
        }

        public void setStillType(String stillType) {
            this.stillType = stillType;
        }

        /**
         * Story and album stills are read from the stillCache folder under the cache dir, inviter
         * and invitee stills from the content folder under the files dir; any other type,
         * including null, gives null.
         */
        public Bitmap loadBitmap() {

            if ("story".equals(stillType)) {
                return ImageLoader.loadImage(PhotoEnlargeActivity.this, fileName, getCacheDir().getAbsoluteFile() + "/stillCache/");
            } else if ("album".equals(stillType)) {
                return ImageLoader.loadImage(PhotoEnlargeActivity.this, fileName, getCacheDir().getAbsoluteFile() + "/stillCache/");
            } else if ("inviter".equals(stillType)) {
                return ImageLoader.loadImage(PhotoEnlargeActivity.this, fileName, getFilesDir().getAbsoluteFile() + "/content/");
            } else if ("invitee".equals(stillType)) {
                return ImageLoader.loadImage(PhotoEnlargeActivity.this, fileName, getFilesDir().getAbsoluteFile() + "/content/");
            }
            return null;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

}
