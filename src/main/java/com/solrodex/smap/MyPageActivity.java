/*
 * Drives the main "my page" screen from launch onward. onCreate loads the preference store and
 * copies a saved player name into ScenarioSettings. It then either routes by start state or, when
 * content is not yet unpacked, shows a blocking wait dialog while ImageLoader extracts the
 * content. routeByStartState sends first launches to name registration or the prologue, and later
 * launches to setupMainView once startup data is loaded. setupMainView builds the layout and wires
 * the buttons; the update methods refresh the character image, title, start button and unread
 * marks, and onResume repeats them on each return. The held bitmap, the wait dialog and the banner
 * are released in onDestroy.
 */
package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.constants.AdvVariables;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.entity.ChapterInfo;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.scenario.ScenarioSettings;
import com.solrodex.smap.api.BookmarkUploader;
import com.solrodex.smap.ui.BannerView;
import com.solrodex.smap.ui.ObservableScrollView;
import com.solrodex.smap.ui.UnreadImageView;

/**
 * マイページActivity
 */
public final class MyPageActivity extends SmapBaseActivity {

    /** マイページ画像 */
    private Bitmap pageBitmap = null;

    /** 待機中ダイアログ */
    private ProgressDialog waitDialog;

    /**
     * Set to true by resumeStory just before the chapter load starts; because it is static, the
     * value belongs to the class and not to one screen instance.
     */
    static boolean sChapterLoading = false;

    /**
     * エラー時のダイアログ
     */
    private void showSystemErrorDialog() {
        // Built with setCancelable(false), so back and outside taps do not close it, and OK with
        // SystemErrorOkListener is the only way out. onResume shows it whenever isPrologueSkipped
        // is true.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Information");
        builder.setMessage("A system error has occurred. It will restart the application.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new SystemErrorOkListener(this));
        builder.create().show();
    }

    /**
     * マイページ画像を更新
     */
    private void updateMyPageImage() {

        // マイページ画像セット
        if(findViewById(getResId("mypageImage")) != null){

            // The lookup above guards against calls made before setupMainView has set the layout,
            // as when onResume runs while startup data is not yet loaded; in that case nothing is
            // done.
            ImageView imgMypage = (ImageView) findViewById(getResId("mypageImage"));

            DataManager manager = DataManager.getInstance();
            PreferenceStore store = PreferenceStore.getInstance();
            ScenarioSettings settings = ScenarioSettings.getInstance();
            // With a started story, the image is the current chapter's character, found from the
            // chapter key saved under NOW_ADV_KEY. With no chapter info or no named character, the
            // previous image and listener stay as they are.
            if(settings.isStoryStarted()){

                ChapterInfo info = manager.getChapterInfo(store.getValue(AdvVariables.NOW_ADV_KEY));
                if (info != null) {

                    CharacterItem target = manager.getCharacter(info.getCharacterId());
                    if (target != null && target.getName() != null) {
                        // The previous character bitmap is recycled before the next is loaded, so
                        // pageBitmap holds at most one between calls.
                        if (pageBitmap != null) {
                            pageBitmap.recycle();
                            pageBitmap = null;
                        }
                        pageBitmap = ImageLoader.loadBitmap(target.getImageName(), getFilesDir().getAbsolutePath() + "/content/");
                        imgMypage.setImageBitmap(null);
                        imgMypage.setImageBitmap(pageBitmap);

                        // 画像クリック
                        imgMypage.setOnClickListener(new StoryImageClickListener(this));
                    }
                }
            } else {
                // When no story is started, the default image from getMyPageImageName is set
                // directly and is not kept in pageBitmap.
                imgMypage.setImageBitmap(null);
                imgMypage.setImageBitmap(ImageLoader.loadBitmap(DataManager.getInstance()
                        .getMyPageImageName(), getFilesDir().getAbsolutePath() + "/content/"));

                // 画像クリック
                imgMypage.setOnClickListener(new MyPageImageClickListener(this));
            }

            // Sizing runs in every branch, using whatever drawable the view holds now; a display
            // width of 720 gives 710.
            setImage(imgMypage, imgMypage.getDrawable(), SgpUtility.getDisplayWidth(this) - 10);
        }
    }

    /**
     * タイトル表示とスタートボタンを更新
     */
    private void updateTitleArea(){

        // Same layout guard as in updateMyPageImage; before the layout is set nothing happens.
        if (findViewById(getResId("titleText")) != null) {
            TextView txtTitle = (TextView) findViewById(getResId("titleText"));
            ImageView imgBtn = (ImageView) findViewById(getResId("startImage"));

            ScenarioSettings settings = ScenarioSettings.getInstance();
            PreferenceStore file = PreferenceStore.getInstance();
            if(settings.isStoryStarted()){

                // The three values come from preferences written elsewhere; a chapter of "0" is
                // treated as having no chapter number.
                String character = file.getValue("NOW_ADV_CHARACTER");
                String episodeTitle = file.getValue(AdvVariables.NOW_ADV_TITLE);
                String chapter = file.getValue(AdvVariables.NOW_ADV_CHAPTER);

                txtTitle.setVisibility(View.VISIBLE);

                // Example: character "Ken" and title "Ken First Date" leave "First Date".
                // String.replace removes every occurrence of the name followed by a space, not
                // only a leading one.
                if(isCharacterNamePrefixed()){
                    // タイトル先頭のキャラクター名を除去
                    episodeTitle = episodeTitle.replace(character + " ", "");
                }

                // Chapter "0" uses the no-chapter format with two arguments, and the character
                // slot gets "" when isPrologueCharaDisplayEnabled is false. Any other chapter uses
                // the three-argument format with character, title and chapter.
                if("0".equals(chapter)){

                    if(isPrologueCharaDisplayEnabled()){
                        txtTitle.setText(String.format(ResourceLookup.getString("text_format_mypage_story_title_no_chapter"), character, episodeTitle));
                    }else{
                        txtTitle.setText(String.format(ResourceLookup.getString("text_format_mypage_story_title_no_chapter"), "", episodeTitle));
                    }
                }else{
                    txtTitle.setText(String.format(ResourceLookup.getString("text_format_mypage_story_title"), character, episodeTitle, chapter));
                }

                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
                txtTitle.setTextColor( getColorValue("site_color"));

                // A started story gives the resume drawable and ResumeStoryClickListener.
                // Otherwise the title is hidden and the button starts a new story; both images are
                // sized to the display width less 10.
                imgBtn.setImageDrawable(ResourceLookup.getDrawable("x02_01_resumestory"));
                setImage(imgBtn, imgBtn.getDrawable(), SgpUtility.getDisplayWidth(context) - 10);
                imgBtn.setOnClickListener(new ResumeStoryClickListener(this));

            }else{
                txtTitle.setVisibility(View.GONE);
                imgBtn.setImageDrawable(ResourceLookup.getDrawable("x02_01_startyourromance"));
                setImage(imgBtn, imgBtn.getDrawable(), SgpUtility.getDisplayWidth(context) - 10);
                imgBtn.setOnClickListener(new StartRomanceClickListener(this));
            }
        }
    }

    /**
     * 未読アルバム有りCL
     */
    private void updateAlbumUnreadIcon(){
        // アルバムにマーク
        if(findViewById(getResId("albumUnreaadImage")) != null){
            // The mark is set or cleared from hasUnreadAlbum on each call, so calling it again
            // after the data changes brings the icon up to date.
            UnreadImageView imgUnread = (UnreadImageView) findViewById(getResId("albumUnreaadImage"));
            imgUnread.setImageDrawable(ResourceLookup.getDrawable("x02_01_unread"));

            DataManager manager = DataManager.getInstance();
            if(manager.hasUnreadAlbum()){
                imgUnread.setUnread();
            }else{
                imgUnread.clearUnread();
            }
        }
    }

    /**
     * 未読お知らせ有りCL
     */
    private void updateUnreadIcon(){
        // お知らせにマーク
        if(findViewById(getResId("unreadIcon")) != null){
            // Same pattern as the album mark, driven by hasUnreadNews.
            UnreadImageView imgUnread = (UnreadImageView) findViewById(getResId("unreadIcon"));
            imgUnread.setImageDrawable(ResourceLookup.getDrawable("x02_01_unread"));

            DataManager manager = DataManager.getInstance();
            if(manager.hasUnreadNews()){
                imgUnread.setUnread();
            }else{
                imgUnread.clearUnread();
            }
        }
    }

    /**
     * 未読メールボックス有りCL
     */
    private void updateMailBoxIcon(){
        // mailboxにマーク
        if(findViewById(getResId("uiv_mail_box")) != null){
            UnreadImageView imgUnread = (UnreadImageView) findViewById(getResId("uiv_mail_box"));
            imgUnread.setImageDrawable(ResourceLookup.getDrawable("x02_01_unread"));

            // Unlike the other two marks, the mail state comes from ApiClient for the user id held
            // in SessionInfo.
            ApiClient ac = ApiClient.getInstance();
            String uid = SessionInfo.getUserId();
            if (ac.hasUnreadMail(uid)) {
                imgUnread.setUnread();
            }else{
                imgUnread.clearUnread();
            }
        }
    }

    /**
     * Created with the instance and handed to each BookmarkUploader that resumeStory starts, so
     * the result returns to this activity through MyPageLoadCallback.
     */
    BookmarkUploader.BookMarkLoadListener dataCallback = new MyPageLoadCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // preferのロード
        PreferenceStore store = PreferenceStore.init(this.context);
        // The store is loaded first because routing and the update methods read it through
        // PreferenceStore.getInstance.
        store.load(this.context);

        // 保存データからScenario設定
        String playerName = SessionInfo.getPlayerName();
        // A null or empty saved name leaves ScenarioSettings unchanged.
        if (null != playerName && !playerName.equals("")) {
            ScenarioSettings.getInstance().setPlayerName(playerName);
        }

        // Returning here leaves the activity with no content view; onResume then shows the system
        // error dialog.
        if (isPrologueSkipped()) {
            return;
        }
        // When content is already unpacked, routing runs at once; otherwise prepareInitialData
        // extracts it first.
        if (isTarUnpacked()) {
            routeByStartState();
        } else {
            prepareInitialData();
        }
    }

    /**
     * 起動状態に応じた画面遷移
     */
    public void routeByStartState() {

        // First start with no registered name opens name registration; with a name it goes to
        // goToPrologueEnd if isCommonPrologue is true, else to goToStart. Later starts build the
        // screen only once all startup data is loaded.
        if (isFirstStarting()) {
            // 初回起動
            showMessage("初回起動");
            if (!ScenarioSettings.getInstance().isNameRegistered()) {
                // 未設定の場合
                Intent intent = new Intent(MyPageActivity.this, NameRegistrationActivity.class);
                startActivity(intent);
            } else {
                // 設定済の場合
                if (isCommonPrologue()) {
                    goToPrologueEnd();
                } else {
                    goToStart();
                }
            }
        } else {
            // 初回以外
            DataManager manager = DataManager.getInstance();
            if(manager.isStartupDataLoaded()){
                // 全起動時データ取得済
                setupMainView();
            }else{
                // 全起動時データ取得
                showMessage("初回以外の起動 且つ 全起動データ取得処理：" + isLoadingDataDownloaded());
                // The screen is not built on this path here; loadStartupData receives this
                // activity.
                DataManager.loadStartupData(this);
            }
        }
    }

    /**
     * 待機ダイアログを表示して初期データを準備
     */
    public void prepareInitialData() {

        // The dialog cannot be cancelled. It stays until dismissWaitDialog closes it.
        showWaitDialog(ResourceLookup.getString("wait_message"));
        // prepare is called before extractContent, which gets the context and an
        // InitialDataCallback bound to this activity.
        ImageLoader.prepare(context);
        ImageLoader.extractContent(this.context, new InitialDataCallback(this));
    }

    /**
     * 画面構成
     */
    public void setupMainView(){

        // With the exit extra set nothing is built; onResume clears the extra before it calls this
        // method, so that call builds normally.
        boolean exit = getIntent().getBooleanExtra("exit", false);
        if (exit) {
            return ;
        }

        if(isPrologueSkipped()){
            return ;
        }

        // The layout branch runs on a first start or when isCommonPrologue is true; a later start
        // without it goes to goToStart instead.
        if(!isFirstStarting() && !isCommonPrologue()){
            showMessage("共通プロローグスタート");
            goToStart();
        }else{
            // main
            setContentView(ResourceLookup.getLayoutId("mypage_activity_layout"));
            setupHeader("page_title_myroom", (Object[]) null);
            setupNaviButtons();

            // newsボタン
            LinearLayout newsBtn = (LinearLayout) findViewById(getResId("newsLayout"));
            newsBtn.setOnClickListener(new NewsClickListener(this));

            // Widths below scale with the screen: the news image takes 111.5/320 of it, so 320
            // gives 111 and 720 gives 250 after the int cast.
            int screenWidth = SgpUtility.getDisplayWidth(getApplicationContext());

            ImageView imgAllNews = (ImageView) findViewById(getResId("newsImage"));
            imgAllNews.setImageDrawable(ResourceLookup.getDrawable("x02_01_seeallnews"));
            setImageLayout(imgAllNews, imgAllNews.getDrawable(), (int)(screenWidth * 111.5F / 320), new Integer[]{5, 5, 5, 5}, 16);

            // マイページ+お知らせ画像
            FrameLayout infoBg = (FrameLayout) findViewById(getResId("infomation"));
            infoBg.setBackgroundDrawable(ResourceLookup.getDrawable("x02_01_news"));

            // お知らせテキスト
            TextView newsText = (TextView) findViewById(getResId("newsText"));

            newsText.setText(DataManager.getInstance().getNewsText());
            newsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
            newsText.setTextColor(getColorValue("mypage_news_color"));

            newsText.setOnTouchListener(new NewsTouchListener(this));

            ImageView imgMypage = (ImageView) findViewById(getResId("mypageImage"));
            // updateMyPageImage replaces this listener when a story is started.
            imgMypage.setOnClickListener(new MyPageImageClickListener(this));

            // １本目の線
            ImageView imgLine1 = (ImageView) findViewById(getResId("line1"));
            imgLine1.setImageDrawable(ResourceLookup.getDrawable("x02_01_line"));

            // start your romance ボタン
            ImageView imgStartYourRomance = (ImageView) findViewById(getResId("startImage"));
            // The start image keeps its layout drawable here; updateTitleArea swaps it and its
            // listener afterwards, except on a first start, where the updates are skipped.
            setImage(imgStartYourRomance, imgStartYourRomance.getDrawable(), SgpUtility.getDisplayWidth(this) - 10);

            // bookmark ボタン
            ImageView imgBookmark = (ImageView) findViewById(getResId("bookmarkImage"));
            imgBookmark.setImageDrawable(ResourceLookup.getDrawable("x02_01_bookmark"));
            // Half-width buttons: a display width of 720 gives 350 each.
            setImage(imgBookmark, imgBookmark.getDrawable(), SgpUtility.getDisplayWidth(this) / 2 - 10);
            imgBookmark.setOnClickListener(new BookmarkClickListener(this));

            // photo album ボタン
            ImageView imgPhotoAlbum = (ImageView) findViewById(getResId("photoImage"));
            imgPhotoAlbum.setImageDrawable(ResourceLookup.getDrawable("x02_01_photoalbum"));
            setImage(imgPhotoAlbum, imgPhotoAlbum.getDrawable(), SgpUtility.getDisplayWidth(this) / 2 - 10);
            imgPhotoAlbum.setOnClickListener(new PhotoClickListener(this));

            // mail box ボタン
            ImageView imgMailBox = (ImageView) findViewById(getResId("mailboxImage"));

            Object mailType = ResourceLookup.getString("mail_type");
            // Same mail_type rule as the menu screen, but here the whole mailboxLayout is hidden
            // and not only the image.
            if ("1".equals(mailType)) {
                imgMailBox.setImageDrawable(ResourceLookup.getDrawable("x02_01_mailbox"));
                setImage(imgMailBox, imgMailBox.getDrawable(),SgpUtility.getDisplayWidth(this) - 10);
                imgMailBox.setOnClickListener(new MailboxClickListener(this));
            } else {
                // 非表示
                RelativeLayout layout = (RelativeLayout) findViewById(getResId("mailboxLayout"));
                layout.setVisibility(View.GONE);
            }

            // ２本目の線
            ImageView imgLine2 = (ImageView) findViewById(getResId("line2"));
            imgLine2.setImageDrawable(ResourceLookup.getDrawable("x02_01_line"));

            // like ボタン
            ImageView imgLike = (ImageView) findViewById(getResId("likeImage"));
            imgLike.setImageDrawable(ResourceLookup.getDrawable("x02_01_like"));
            imgLike.setOnClickListener(new LikeClickListener(this));

            // facebook ボタン
            ImageView imgFacebook = (ImageView) findViewById(getResId("facebookImage"));
            imgFacebook.setImageDrawable(ResourceLookup.getDrawable("x02_01_facebook"));
            imgFacebook.setOnClickListener(new OpenFacebookTopListener(this));

            // twitter ボタン
            ImageView imgTwitter = (ImageView) findViewById(getResId("twitterImage"));
            imgTwitter.setImageDrawable(ResourceLookup.getDrawable("x02_01_twitter"));
            imgTwitter.setOnClickListener(new ShareToTwitterListener(this));

            // mail ボタン
            ImageView imgMail = (ImageView) findViewById(getResId("mailImage"));
            imgMail.setImageDrawable(ResourceLookup.getDrawable("x02_01_mail"));
            imgMail.setOnClickListener(new ShareByMailListener(this));

            // バナー
            if (isBannerOn()) {

                ObservableScrollView sv = (ObservableScrollView) findViewById(getResId("scrollView"));
                sv.setOnScrollChangedListener(new MyPageScrollListener(this));

                BannerView bv = (BannerView) findViewById(getResId("bvBanner"));
                Drawable bannerBgDrawable = ResourceLookup.getDrawable("x02_01_banner");
                Drawable bannerText = ResourceLookup.getDrawable("x02_01_seeall_apps");
                String url = "";
                // The server type picks the banner URL resource: 0 banner_url_pro, 1
                // banner_url_stg, 2 banner_url_dev; any other type leaves the URL as "".
                switch (ResourceLookup.getServerType()) {
                    case 0:
                        url = ResourceLookup.getString("banner_url_pro");
                        break;
                    case 1:
                        url = ResourceLookup.getString("banner_url_stg");
                        break;
                    case 2:
                        url = ResourceLookup.getString("banner_url_dev");
                        break;
                    default:
                        break;
                }
                // setup runs before start; onResume calls start again and onDestroy calls release.
                bv.setup(bannerBgDrawable, bannerText, url, new OpenAllAppsListener(this), new BannerClickListener(this));
                bv.start();

                ImageView imgLine3 = (ImageView) findViewById(getResId("line3"));
                imgLine3.setImageDrawable(ResourceLookup.getDrawable("x02_01_line"));

            } else {

                View bannerLayout = findViewById(getResId("bannerLayout"));
                bannerLayout.setVisibility(View.GONE);
            }

            // On a first start the character image, title and unread marks stay as the layout
            // defines them.
            if (!isFirstStarting()) {
                updateMyPageImage();
                updateTitleArea();
                updateAlbumUnreadIcon();
                updateUnreadIcon();
                updateMailBoxIcon();
            }
        }
    }

    /**
     * 待機中ダイアログを閉じる
     */
    public void dismissWaitDialog() {

        // Null-checked and cleared, so a second call, or a call with no dialog open, does nothing.
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // Same back-key handling as the other screens: the back release goes to handleBackKey and
        // false is returned without calling super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {

            handleBackKey();
            ret = false;

        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * 待機中ダイアログ
     * @param message
     */
    public void showWaitDialog(String message) {

        // Each call replaces waitDialog, and dismissWaitDialog dismisses only the latest one.
        waitDialog = new ProgressDialog(this.context);
        // Back and outside touches cannot close it; only dismissWaitDialog does.
        waitDialog.setCancelable(false);
        waitDialog.setMessage(message);
        waitDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the character bitmap held from updateMyPageImage.
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }

        // Closing the dialog here keeps a blocking progress dialog from staying open after the
        // activity is gone.
        dismissWaitDialog();

        // findViewById returns null when the layout was never set, as when onCreate returned
        // early, so the banner is released only if present.
        BannerView banner = (BannerView) findViewById(getResId("bvBanner"));
        if (banner != null) {
            banner.release();
        }
    }

    /**
     * Continues the current chapter: fetches its file, then handleResponse opens it.
     */
    void resumeStory() {
        ChapterInfo info = DataManager.getInstance().getChapterInfo(
                PreferenceStore.getInstance().getValue(AdvVariables.NOW_ADV_KEY));
        // Without chapter info for the saved key, startBuyStory(null) is called and nothing is
        // loaded.
        if (info == null) {
            startBuyStory(null);
            return;
        }
        sChapterLoading = true;
        // The chapter is requested by its name, and the result comes back through dataCallback.
        new BookmarkUploader(this, dataCallback).load(info.getName());
    }

    /**
     * The chapter file fetched for resumeStory: opens it (with the continue dialog while it is
     * being played).
     */
    void handleResponse(String path) {
        // A null path leads to no navigation; startScenario gets false as its second argument.
        if (path != null) {
            startScenario(path, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /** {@inheritDoc} */
    @SuppressLint("HandlerLeak") @Override
    public void onResume() {
        super.onResume();

        // 終了処理の場合
        boolean exit = getIntent().getBooleanExtra("exit", false);
        if (exit) {
            // Cleared first, so a later onResume does not restart again and setupMainView below is
            // not stopped by the flag.
            getIntent().putExtra("exit", false);

            // The restart is posted as a message to RestartHandler and not run inline.
            Handler handler = new RestartHandler(this);
            Message msg = new Message();
            handler.sendMessage(msg);
        }

        if(isPrologueSkipped()){
            // エラー
            showSystemErrorDialog();
        }

        // Except on a first start, resuming rebuilds the main view when startup data is loaded and
        // then refreshes every dynamic part, so changes made on other screens show on return.
        if (!isFirstStarting()) {

            if (DataManager.getInstance().isStartupDataLoaded()) {
                setupMainView();
            }

            updateMyPageImage();
            updateTitleArea();
            updateAlbumUnreadIcon();
            updateUnreadIcon();
            updateMailBoxIcon();

            // バナー
            BannerView banner = (BannerView) findViewById(getResId("bvBanner"));
            // The banner view is null until setupMainView has set the layout.
            if (banner != null) {
                banner.start();
            }
        }
    }
}
