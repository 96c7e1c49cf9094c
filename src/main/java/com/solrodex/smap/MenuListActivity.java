/*
 * Builds the "other" menu screen: after the shared header and navigation buttons are set up, each
 * menu ImageView gets its drawable, is sized to the display width less 10 with one shared margin
 * array, and receives a click listener built with this activity. The opening movie and mail
 * entries appear only when their resource settings allow; otherwise they are set to GONE. For
 * server types 1 and 2 a plain reset Button is appended to linearLayout1. The back key is taken
 * over on release and routed to handleBackKey.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpUtility;

/**
 * その他画面Activity
 */
public class MenuListActivity extends SmapBaseActivity{

    /** {@inheritDoc} */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // Only the release (ACTION_UP) of the back key is taken over; the press and every other
        // key go to the base dispatcher. After handleBackKey, false is returned instead of calling
        // super, so the base class never receives the release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {

            handleBackKey();
            ret = false;

        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below; otherwise each lookup returns null
        // and the first setImageDrawable throws.
        setContentView(ResourceLookup.getLayoutId("menu_activity_layout"));
        setupHeader("page_title_menu", (Object[]) null);
        setupNaviButtons();

        // One array is reused for every button, so a change here changes the spacing of all
        // entries at once.
        Integer[] margins = new Integer[]{ 5, 2, 5, 0 };

        // Inviteボタン
        ImageView btnInvite = (ImageView) findViewById(getResId("inviteYourFriends"));
        btnInvite.setImageDrawable(ResourceLookup.getDrawable("x04_01_btn_invite"));
        // Width example: a display width of 720 gives a target width of 710 for the image.
        setImageWithMargins(btnInvite, btnInvite.getDrawable(),SgpUtility.getDisplayWidth(context) - 10,margins);
        btnInvite.setOnClickListener(new OpenInviteListener(this));

        // 設定ボタン
        ImageView btnSetting = (ImageView) findViewById(getResId("settings"));
        btnSetting.setImageDrawable(ResourceLookup.getDrawable("x04_01_btn_set"));
        setImageWithMargins(btnSetting, btnSetting.getDrawable(),SgpUtility.getDisplayWidth(context) - 10,margins);
        btnSetting.setOnClickListener(new OpenSettingsListener(this));

        // Quick Start Guideボタン
        ImageView QuickStartGuide = (ImageView) findViewById(getResId("quickStartGuide"));
        QuickStartGuide.setImageDrawable(ResourceLookup.getDrawable("x04_01_btn_guide"));
        setImageWithMargins(QuickStartGuide, QuickStartGuide.getDrawable(),SgpUtility.getDisplayWidth(context) - 10,margins);
        QuickStartGuide.setOnClickListener(new GuideClickListener(this));

        // FAQボタン
        ImageView faq = (ImageView) findViewById(getResId("faq"));
        faq.setImageDrawable(ResourceLookup.getDrawable("x04_01_btn_faq"));
        setImageWithMargins(faq, faq.getDrawable(),SgpUtility.getDisplayWidth(context) - 10,margins);
        faq.setOnClickListener(new OpenFaqListener(this));

        // Characters Infoボタン
        ImageView charactersInfo = (ImageView) findViewById(getResId("charactersInfo"));
        charactersInfo.setImageDrawable(ResourceLookup.getDrawable("x04_01_btn_chara"));
        setImageWithMargins(charactersInfo, charactersInfo.getDrawable(),SgpUtility.getDisplayWidth(context) - 10,margins);
        charactersInfo.setOnClickListener(new OpenCharacterInfoListener(this));

        // Stories infoボタン
        ImageView storiesInfo = (ImageView) findViewById(getResId("storyInfo"));
        storiesInfo.setImageDrawable(ResourceLookup.getDrawable("x04_01_btn_story"));
        setImageWithMargins(storiesInfo, storiesInfo.getDrawable(),SgpUtility.getDisplayWidth(context) - 10,margins);
        storiesInfo.setOnClickListener(new OpenStoryCharacterInfoListener(this));

        // Buy Stories Infoボタン
        ImageView buyStories = (ImageView) findViewById(getResId("buyStory"));
        buyStories.setImageDrawable(ResourceLookup.getDrawable("x04_01_btn_buy"));
        setImageWithMargins(buyStories, buyStories.getDrawable(),SgpUtility.getDisplayWidth(context) - 10,margins);
        buyStories.setOnClickListener(new OpenBuyStoryInfoListener(this));

        // Opening Movieボタン
        ImageView openingMovie = (ImageView) findViewById(getResId("openingMovie"));
        // Without an opening movie URL the view is hidden and gets no listener, so it takes no
        // space and cannot be tapped.
        if(ResourceLookup.getOpeningMovieUrl() != null){
            openingMovie.setImageDrawable(ResourceLookup.getDrawable("x04_01_btn_movie"));
            setImageWithMargins(openingMovie, openingMovie.getDrawable(),SgpUtility.getDisplayWidth(context) - 10,margins);
            openingMovie.setOnClickListener(new OpenOpeningMovieListener(this));
        }else{
            // URL設定が無い場合は非表示
            openingMovie.setVisibility(View.GONE);
        }

        // Photo Albumボタン
        ImageView photoAlbum = (ImageView) findViewById(getResId("photoAlbum"));
        photoAlbum.setImageDrawable(ResourceLookup.getDrawable("x04_01_btn_photo"));
        setImageWithMargins(photoAlbum, photoAlbum.getDrawable(),SgpUtility.getDisplayWidth(context) - 10,margins);
        photoAlbum.setOnClickListener(new OpenPhotoInfoListener(this));

        // privacy Policyボタン
        ImageView policies = (ImageView) findViewById(getResId("policies"));
        policies.setImageDrawable(ResourceLookup.getDrawable("x04_01_btn_policie"));
        setImageWithMargins(policies, policies.getDrawable(),SgpUtility.getDisplayWidth(context) - 10,margins);
        policies.setOnClickListener(new OpenPoliciesListener(this));


        // Mailボタン
        ImageView mail = (ImageView) findViewById(getResId("mail"));
        // The result is compared with "1".equals, so null or any other value hides the mail entry
        // instead of throwing.
        Object mailType = ResourceLookup.getString("mail_type");
        if ("1".equals(mailType)) {
            mail.setImageDrawable(ResourceLookup.getDrawable("x04_01_btn_mail"));
            setImageWithMargins(mail, mail.getDrawable(), SgpUtility.getDisplayWidth(context) - 10, margins);
            mail.setOnClickListener(new OpenMailInfoListener(this));
        }else{
            // 非表示
            mail.setVisibility(View.GONE);
        }

        // サーバ種別が1または2の場合のみ
        if(ResourceLookup.getServerType() == 1
                || ResourceLookup.getServerType() == 2){

            // 開発用リセットボタン
            LinearLayout main = (LinearLayout) findViewById(getResId("linearLayout1"));
            Button btnReset = new Button(this);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            btnReset.setLayoutParams(layout);
            btnReset.setText("開発用リセットボタン");
            // addView without an index puts the button after every view already in linearLayout1,
            // at the bottom of the menu.
            main.addView(btnReset);
            btnReset.setOnClickListener(new ResetDataClickListener(this));
        }
    }
}
