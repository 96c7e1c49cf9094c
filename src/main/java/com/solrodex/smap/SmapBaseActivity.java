/*
 * Base activity for the app's screens. It sizes the header, buttons and images from the display
 * width, with 320 as the reference width, and gives common navigation, sharing and scenario
 * start-up methods. onCreate sets up ResourceLookup, the API client and the tracker and picks a
 * window background by screen class. onResume resumes sound, sends pending incentives and may
 * redirect to my page; onPause reports the session; onDestroy strips drawables from the view tree.
 * startScenario reads the PreferenceStore singleton to choose a continue dialog, an overwrite
 * confirmation, or a reset followed by openDbFile.
 */
package com.solrodex.smap;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.IncentiveSender;
import com.solrodex.smap.constants.AdvVariables;
import com.solrodex.smap.constants.PathConstants;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.ChapterDataLoader;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.data.SessionReporter;
import com.solrodex.smap.debug.ActivityTracker;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.entity.ChapterInfo;
import com.solrodex.smap.entity.IncentiveItem;
import com.solrodex.smap.scenario.ScenarioSettings;
import com.solrodex.smap.scenario.StartActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

/**
* アプリ全体で共通の処理を定義する基底クラスです。
* 
*/
public abstract class SmapBaseActivity extends SgpBaseActivity {

	/** ジェスチャーのリスナー */
	GestureDetector.OnGestureListener gestureListener = new DebugGestureListener(this);
	/** タッチイベント */
	GestureDetector gestureDetector;

	/** Resource lookup by name (ResourceLookup's methods through an instance). */
	public final ResourceLookup resourceLookup = new ResourceLookup();

	/** 再開確認ダイアログ */
	AlertDialog confirmDialog;

	/**
	 * Scales a 2-unit padding from the 320 reference width to the real display width, rounding
	 * half up. For a 720 px display: 720 * 2 / 320 = 4.5, plus 0.5 gives 5.0, truncated to 5.
	 */
	protected int getPaddingDp() {
		int padding = 2;
		int maxWidth = 320;
		int width = SgpUtility.getDisplayWidth(getApplicationContext());
		int paddingDp = (int) (1.0f * width * padding / maxWidth + 0.5);
		return paddingDp;
	}

    /**
     * ヘッダーレイアウトを設定します。
     */
    private void setHeaderLayout() {

        // Sizes the header view to the full display width and to a height that keeps the header
        // image's aspect ratio. scaleButton repeats the same height formula, so header and buttons
        // match.
        RelativeLayout relative = (RelativeLayout) findViewById(getResId("header"));
        Drawable drawable = ResourceLookup.getDrawable("x00_00_header_android");
        relative.setBackgroundDrawable(drawable);

        /* ヘッダーの横幅と画面のサイズ比 */
        int headerWidth = SgpUtility.getDisplayWidth(activity);
        // Example: a 720 px display and a 640 px wide header image give a rate of 1.125; an 88 px
        // tall image then gives a header height of 99 px.
        float headerMagnificationRate = headerWidth * 1.0f / drawable.getIntrinsicWidth();

        /* headerMagnificationRateを使い縦幅を取得 */
        int headerHeight = (int) (headerMagnificationRate * drawable.getIntrinsicHeight());
        // The existing layout params are changed in place; nothing new is created.
        ViewGroup.LayoutParams layoutParams = relative.getLayoutParams();
        layoutParams.height = headerHeight;
        layoutParams.width = headerWidth;
    }
    
    /**
     * 戻るボタンのレイアウトを設定します。
     */
    private void setBackButton() {

        /* 戻るボタンの設定 */
        ImageButton btnBack = (ImageButton) findViewById(getResId("btnBack"));
        // The back image is set before scaleButton runs, because scaleButton reads the button's
        // current drawable to get its aspect ratio.
        btnBack.setImageDrawable(ResourceLookup.getDrawable("x00_00_back_android"));
        scaleButton(btnBack);
    }
    
    /**
     * 削除ボタンのレイアウトを設定します。
     */
    private void setDeleteButton() {
        /* 削除ボタンの設定 */
        ImageButton btnDelete = (ImageButton) findViewById(getResId("btnDelete"));
        // As with the back button, the drawable must be in place before scaleButton measures it.
        btnDelete.setImageDrawable(ResourceLookup.getDrawable("x00_00_delete_android"));
        scaleButton(btnDelete);
    }

    /**
     * 保存ボタンのレイアウトを設定します。
     */
    private void setSaveButton() {

        /* 保存ボタンの設定 */
        ImageButton btnSave = (ImageButton) findViewById(getResId("btnSave"));
        // The image goes in before scaling, since scaleButton takes the width and height from this
        // drawable.
        btnSave.setImageDrawable(ResourceLookup.getDrawable("x00_00_save_android"));
        scaleButton(btnSave);

          /* 保存なしの設定時は保存ボタンを非表示にする */
		if ("0".equals(ResourceLookup.getString("photo_save_type"))){
            // INVISIBLE, unlike GONE, keeps the button's layout space, so the rest of the header
            // keeps its position.
            btnSave.setVisibility( View.INVISIBLE);
          }
    }

    /**
     * システムUIを目立たない表示にします。
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void hideSystemUi() {
        // LOW_PROFILE only dims the system bars. onCreate and onWindowFocusChanged both call this
        // method, so the flag is applied again each time the window regains focus.
        ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        contentView.setSystemUiVisibility(uiOptions);
    }

    /**
     * 通知する情報があるか確認し、あれば通知します。
     */
    private void showPendingNotice() {
        // Looks up a notice key and the device model code, and shows the notice only if
        // DataManager reports one for that pair.
        DataManager dataManager = DataManager.getInstance();

        String noticeKey = dataManager.getNoticeKey();
        String deviceModelCode = SgpConfig.getInstance(getApplicationContext()).getModelCode();

        boolean hasNotice = dataManager.hasNotice(noticeKey, deviceModelCode);
        if (hasNotice) {

            dataManager.showNotice(this);
        }
    }
    
    /**
     * シナリオプレイ中の場合はシナリオロジッククラスからシナリオプレイフラグを取得します。
     * @return シナリオプレイ中の場合はtrueを返します。
     */
    private boolean isScenarioPlaying() {
    	// Used by startScenario to tell whether a story is already in progress.
    	return ScenarioSettings.getInstance().isStoryStarted();
    }

    /**
     * Bitmapを破棄します。
     * @param bitmap 破棄したいBitmap
     */
    private final void recycleBitmap(Bitmap bitmap) {
        // A null bitmap is skipped, so callers can pass whatever a drawable holds.
        if (bitmap != null)
            bitmap.recycle();
    }

    /**
     * BitmapDrawableのBitmapを破棄します。
     * @param d 破棄したいドローワブル
     */
    private final void recycleDrawable(Drawable d) {
        // The drawable is cast to BitmapDrawable before its bitmap is taken.
        if (d != null)
            recycleBitmap(((BitmapDrawable) d).getBitmap());
    }

    /**
     * 有効なリソースを持つViewならば、CallBackをnullにセットします。<br>
     * 配下にViewがあれば、再帰的に呼び出します。<br>
     * @param view CallBackをnullにしたいView
     */
    private final void recycleView(View view) {
        // Walks the view tree depth first from the given view. For each view it clears the
        // background's callback and removes its drawables, so the drawables no longer refer back
        // to the views. onDestroy runs it on the content root.
        if (view == null)
            return;

        /* Backgroundのコールバックを解除 */
        Drawable background = view.getBackground();
        if (background != null)
            background.setCallback(null);

        // The branches are checked in order and only the first match runs. ImageButton is tested
        // before ImageView, and TextView before Button. Since Button extends TextView, the Button
        // branch is only reached by a Button that is not a TextView.
        if (view instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) view;
            imageButton.setImageDrawable(null);
            recycleDrawable(imageButton.getDrawable());
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
            recycleDrawable(imageView.getDrawable());
        } else if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(null);
            seekBar.setThumb(null);
            recycleDrawable(seekBar.getProgressDrawable());
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setBackgroundDrawable(null);
            recycleDrawable(textView.getBackground());
        } else if (view instanceof Button) {
            Button btn = (Button) view;
            btn.setBackgroundDrawable(null);
            recycleDrawable(btn.getBackground());
        }
        // After the type-specific steps, every view also loses its background.
        view.setBackgroundDrawable(null);

        /* 配下にViewがあれば再帰的に処理 */
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            // The child count is read once before the loop; recursion handles nested groups at any
            // depth.
            int size = vg.getChildCount();
            for (int i = 0; i < size; i++) {
                recycleView(vg.getChildAt(i));
            }
        }
    }
    
    /**
     * ボタンの大きさをヘッダーの高さに合わせて調整します。
     * @param imageButton 調整するボタン
     */
    private void scaleButton(ImageButton imageButton)
    {
        // Sets the button's height to the header height and scales its width by the image's own
        // aspect ratio. Example: header height 99 and an 60x80 image give a width of 60 * 99 / 80
        // = 74.25, stored as 74.
        int dWidth = imageButton.getDrawable().getIntrinsicWidth();
        int dHeight = imageButton.getDrawable().getIntrinsicHeight();

        // Uses the same header image and formula as setHeaderLayout, so the button height equals
        // the header height.
        Drawable drawable = ResourceLookup.getDrawable("x00_00_header_android");

        /* ヘッダーの横幅と画面のサイズ比 */
        int headerWidth = SgpUtility.getDisplayWidth(activity);
        float headerMagnificationRate = headerWidth * 1.0f / drawable.getIntrinsicWidth();

        /* headerMagnificationRateを使い縦幅を取得 */
        int headerHeight = (int) (headerMagnificationRate * drawable.getIntrinsicHeight());
        ViewGroup.LayoutParams layoutParams = imageButton.getLayoutParams();
        layoutParams.height = headerHeight;
        layoutParams.width =
                (int) (dWidth * (layoutParams.height * 1.0f / dHeight));
    }

    /**
     * 音、音声設定ダイアログを表示するかどうかを返します。
     * @param context コンテキスト
     * @return 音、音声設定ダイアログを表示する場合はtrue
     */
    public static boolean isMcwTypeEnabled(Context context) {
    
        // Static form that reads SgpConfig, while isMcwTypeOn reads ResourceLookup. Only the exact
        // string "1" counts as enabled; null or any other value gives false.
        SgpConfig config = SgpConfig.getInstance(context);
        String type = config.getString("mcw_type");
        return "1".equals(type);
    }
    
    /**
     * 音、音声再生可否判定
     * @param context コンテキスト
     * @return 音、音声を再生する場合はtrue
     */
    public static boolean isSoundTypeEnabled(Context context) {
    
        // As with mcw_type, only "1" enables sound; a missing value leaves it off.
        SgpConfig config = SgpConfig.getInstance(context);
        String type = config.getString("sound_type");
        return "1".equals(type);
    }

    /**
     * プロローグでの相手キャラ名、ヒロインの表示の有無を返します。
     * @param context コンテキスト
     * @return 表示する場合はtrue、設定がない場合もtrueを返す。
     */
    public static boolean isPrologueCharaDisplayType(Context context) {

        // Reads the flag from SgpConfig and logs the raw value before deciding.
        SgpConfig config = SgpConfig.getInstance(context);
        String result = config.getString("prologue_chara_display");

        config.log("BaseActivity.isPrologueCharaDisplayType(context)", "prologue_chara_display: "
                + result);

        // A missing setting means show. Otherwise Boolean.parseBoolean applies, which is true only
        // for "true" in any letter case, so "1" or "yes" give false.
        return result == null ? true : Boolean.parseBoolean(result);
    }
    
    /**
     * ヘッダーのタイトルを設定します。
     * @param strId タイトルの文字列のリソースID
     * @param args タイトルに挿入する値
     */
    private void setHeaderTitle(String strId, Object[] args) {

        // The text size is in pixels (COMPLEX_UNIT_PX), since getTitleTextSize already scales it
        // to the display width.
        TextView title = (TextView) findViewById(getResId("title"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());

        // With args == null the string is used as is. Otherwise it is a format string, so a
        // literal % in it must be written as %%.
        if (args == null) {
            title.setText(ResourceLookup.getString(strId));
        } else {
            title.setText(String.format(ResourceLookup.getString(strId), args));
        }

        // getColorValue turns the named color resource into an ARGB int.
        title.setTextColor(getColorValue("header_title_color"));
    }
    
    /**
     * 指定した文字列をUTF-8でURLエンコードします。
     * @param text 変換したい文字列
     * @return 変換後の文字列
     */
    public static String urlEncode(String text) throws UnsupportedEncodingException {
        // URLEncoder writes spaces as '+' and percent-encodes other reserved characters as UTF-8
        // bytes.
        return URLEncoder.encode(text, "UTF-8");
    }

    /**
     * 再開ダイアログを表示します。
     * @param path 開くチャプターのパス
     */
    private void showContinueDialog(final String path) {
        // The dialog offers Continue, Replay from Ch.1 and Cancel. Each listener gets this
        // activity, and the first two also get the chapter path. The built dialog is kept in
        // confirmDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm");
        builder.setView(createContinueView(path));
        // The negative button gets the standard cancel label from the platform.
        builder.setNegativeButton(android.R.string.cancel, new CancelListener(
                this));

        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * 再開ダイアログを作成します。
     * @param path 開くチャプターのパス
     * @return 作成したビュー
     */
    private View createContinueView(final String path) {

        // Builds a vertical, centred layout of two buttons. FILL_PARENT width gives both buttons
        // the full dialog width.
        LinearLayout linearLayout = new LinearLayout(this);
        Button btnContinue = new Button(this);
        Button btnReplay = new Button(this);

        linearLayout.addView(btnContinue);
        linearLayout.addView(btnReplay);

        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        btnContinue.setText("Continue");
        btnContinue.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnContinue.setOnClickListener(new ContinueListener(this, path));

        btnReplay.setText("Replay from Ch.1");
        btnReplay.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnReplay.setOnClickListener(new ReplayListener(this, path));

        return linearLayout;
    }

    /**
     * 上書き確認ダイアログを表示します。
     */
    private void showOverwriteConfirm(final String path) {

        // Builds the message from the saved story state so the user sees which progress an OK
        // would replace.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        PreferenceStore pref = PreferenceStore.getInstance();
        String advNum = pref.get(AdvVariables.KEY_CHAPTER_NO);

        String advInfo;
        // Chapter "0" is the prologue. There the character line appears only if
        // isPrologueCharaDisplayEnabled allows it. Example: chapter "3" gives three lines:
        // character, story and "Chapter: 3".
        if (advNum.equals("0")) {
            if (isPrologueCharaDisplayEnabled()) {
                String heroineName = pref.get("NOW_ADV_CHARACTER");
                String advName = pref.get(AdvVariables.KEY_ADV_NAME);
                advInfo = String.format("Character: %s\n Story: %s", heroineName, advName);
            } else {
                String advName = pref.get(AdvVariables.KEY_ADV_NAME);
                advInfo = String.format("Story: %s", advName);
            }
        } else {
            String heroineName = pref.get("NOW_ADV_CHARACTER");
            String advName = pref.get(AdvVariables.KEY_ADV_NAME);
            advInfo = String.format("Character: %s\n Story: %s\n Chapter: %s", heroineName, advName,
                    advNum);
        }

        String msg = ResourceLookup.getString("dialog_msg_overwhite_confirm");
        builder.setMessage(msg + "\n\n" + advInfo);
        // Cancel and OK each get their own listener; only the OK listener receives the path to
        // open.
        builder.setNegativeButton(android.R.string.cancel, new OverwriteCancelListener(this));

        builder.setPositiveButton(android.R.string.ok, new OverwriteOkListener(this, path));

        AlertDialog dialog = builder.create();
        dialog.show();

    }
    
    /**
     * Twitter送信メッセージを生成します。
     * @param url 記載するURL
     * @return 生成したメッセージ
     */
    private String buildTwitterText(String url) {
        // The format takes two %s values in order: the share URL, then the download URL.
        String twitterFormat = ResourceLookup.getString("share_twitter_submit_text_format");
        String downloadUrl = ResourceLookup.getString("share_download_url");
        String text = String.format(twitterFormat, url, downloadUrl);

        return text;
    }

    /**
     * メール送信メッセージを生成します。
     * @param url 記載するURL
     * @return 生成したメッセージ
     */
    private String buildMailText(String url) {

        // Same argument order as the Twitter text: share URL first, download URL second.
        String mailFormat = ResourceLookup.getString("share_mail_text_format");
        String downloadUrl = ResourceLookup.getString("share_download_url");
        String mailText = String.format(mailFormat, url, downloadUrl);
        return mailText;
    }

    /**
     * Facebook「いいね！」を開きます。
     */
    public void openFacebookLike() {
        // Opens the configured like-page URL in whatever app handles ACTION_VIEW. If none exists,
        // a message is shown instead of crashing.
        try {
            String urlStr = ResourceLookup.getString("share_facebook_like");
            Uri uri = Uri.parse(urlStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SgpUtility.showMessage(activity, ResourceLookup.getString("dialog_msg_invite_call_facebook_error"));
        }
    }

    /**
     * Facebook企業トップを開きます。
     */
    public void openFacebookTop() {
        // Same pattern as openFacebookLike, with a different URL resource.
        try {
            String url = ResourceLookup.getString("share_facebook_top");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SgpUtility.showMessage(activity, ResourceLookup.getString("dialog_msg_invite_call_facebook_error"));
        }
    }

    /**
     * Twitter送信画面を開きます。
     * メッセージは予めURLエンコードします。
     */
    public void shareToTwitter() {
        // The message is URL-encoded first, because it is inserted as a query value into the
        // submit URL format.
        try {
            // Twitter 送信用URLの生成
            String messageStr = buildTwitterText(getShareUrl());
            messageStr = urlEncode(messageStr);

            String format = ResourceLookup.getString("share_twitter_submit_url_format");
            String twitterUrl = String.format(format, messageStr);
            Uri uri = Uri.parse(twitterUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException gets the generic error message. Any missing handler for
            // the final URL gets the Twitter-specific one.
            SgpUtility.showMessage(activity, ResourceLookup.getString("dialog_msg_invite_unkonwn_error"));
        } catch (ActivityNotFoundException e) {
            SgpUtility.showMessage(activity, ResourceLookup.getString("dialog_msg_invite_call_twitter_error"));
        }
    }

    /**
     * メール送信画面を開きます。
     */
    public void shareByMail() {
        try {
            // ACTION_SENDTO with a bare mailto: URI only matches mail apps. The subject and body
            // travel as extras.
            Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            it.putExtra(Intent.EXTRA_SUBJECT, ResourceLookup.getString("share_mail_subject"));
            it.putExtra(Intent.EXTRA_TEXT, buildMailText(getShareUrl()));
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            SgpUtility.showMessage(activity, ResourceLookup.getString("dialog_msg_invite_call_mailer_error"));
        }
    }

    /**
     * 使用できるSDカードのパスを取得します。
     * @return 使用できるSDカードのパス
     */
    public String getSdCardDataPath() {

        // The data path is the storage root, a slash, the package name, then
        // PathConstants.DATA_DIR. Example: root "/sdcard" and package "p" give "/sdcard/p"
        // followed by DATA_DIR.
        String sdcardPath = activity.getStorage().getSdCardPath();
        String sdCardDirPath = sdcardPath + "/";
        activity.log("getSDCardPath : " + sdCardDirPath);
        String dataPath = sdCardDirPath + getPackageName() + PathConstants.DATA_DIR;

        return dataPath;
    }

    /**
     * 共有のURLを取得します。
     * @return 共有のURL文字列
     */
    public String getShareUrl() {
        /* 共有用URL */
        String shareUrl = SessionInfo.getShareUrl();

        /* 共有用URLが取得できなかった場合はシナリオ設定のURLを使う */
        if (shareUrl == null || shareUrl.length() == 0) {
            // Falls back to the scenario default when the session URL is null or empty, so the
            // share texts always get the scenario's value rather than a blank.
            shareUrl = ScenarioSettings.getInstance().getDefaultShareUrl();
        }

        return shareUrl;
    }
    
    /**
     * 画面の横幅を指定した数で割った値を返します。
     * @param divisor 分割数
     * @return 分割後の横幅(整数に切り捨て)
     */
    public float getWidthFraction(int divisor){
        // The quotient is truncated to an int, then widened back to float. Example: 720 / 7 =
        // 102.857 returns 102.0. A divisor of 0 gives Infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        return (int) (SgpUtility.getDisplayWidth(this) * 1.0f / divisor);
      
    }

    /**
     * 縦幅を固定し、比率に応じて横幅を調整したDrawableを返します。
     * @param resId 画像のリソース名
     * @param fixedHeight 固定する縦幅
     * @return サイズ調整したDrawable
     */
    protected Drawable loadScaledDrawable(String resId, int fixedHeight) {

        // Only the bounds change; the drawable's intrinsic size stays the same. Example: a 200x100
        // image with fixedHeight 50 gets a rate of 0.5 and bounds 100x50.
        Drawable drawable = ResourceLookup.getDrawable(resId);

        /* 画像の横幅と縦幅の比率を取得 */
        float magnificationRate = (fixedHeight * 1.0f) / drawable.getIntrinsicHeight();

        double newWidth = magnificationRate * drawable.getIntrinsicWidth();

        /* 取得された比率と縦幅固定で、自動で横幅を設定 */
        drawable.setBounds(0, 0, (int) newWidth, fixedHeight);

        return drawable;
    }

    /**
     * チャプタ一覧に表示するストーリータイトルを作成します。
     * @param info チャプタ情報
     * @return チャプタ一覧に表示するストーリータイトル
     */
    public String buildLineTitle(final ChapterInfo info) {
        // When mcw_type is "1", the title is shown alone. Otherwise the character name goes in
        // front, except for a prologue chapter when prologue character display is off.
        if (isMcwTypeOn()) {
            return info.getTitle();
        } else {
            if (info.isPrologue() && !isPrologueCharaDisplayEnabled()) {
                return info.getTitle();
            } else {
                
                return info.getCharacterName() + " " + info.getTitle();
            }
        }
    }
    
    /**
     * View型のレイアウトを指定します。
     * @param v 設定するView
     * @param width 横幅(dp)
     * @param height 縦幅(dp)
     * @param margins マージン値の配列(左、上、右、下の順)
     */
    public void setViewLayout(View v, int width, int height, int[] margins) {
      // Calls without exactly four margins, or without a view, change nothing. A null margins
      // array would throw at margins.length.
      if (v == null || margins.length != 4) {
          return;
      }

      try {
          // Width, height and all four margins go through scaleDp, so callers pass values for a
          // 320-wide screen. Any existing layout params are replaced by new LinearLayout ones.
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scaleDp(width), scaleDp(height));
          params.setMargins(scaleDp(margins[0]), scaleDp(margins[1]), scaleDp(margins[2]), scaleDp(margins[3]));
          v.setLayoutParams(params);

      } catch (ClassCastException e) {

          e.printStackTrace();
      }

  }

    /**
     * LinearLayout.LayoutParamsをもつViewのマージンを変更します。
     * @param v マージン変更したいView
     * @param margins dpで表したpixelの値の配列(左、上、右、下の順)
     */
    public void setViewMargins(View v, int[] margins) {
        // Unlike setViewLayout, this edits the view's current params, which must be
        // LinearLayout.LayoutParams. Any other type is caught and only printed. Margins are scaled
        // with scaleDp.
        if (v == null || margins.length != 4) {
            return;
        }

        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.setMargins(scaleDp(margins[0]), scaleDp(margins[1]), scaleDp(margins[2]), scaleDp(margins[3]));
        } catch (ClassCastException e) {

            e.printStackTrace();
        }

    }

    /**
     * EditTextの左右のマージンを指定します。
     * @param edtx 設定するEditText
     */
    public void applyEditTextMargins(EditText edtx) {
        // Sets both side margins to 12 px plus 8.125% of the display width, rounded. Example: 720
        // px gives 58.5 + 0.5 = 59, so each margin is 71 px. A parent other than LinearLayout is
        // silently ignored.
        if (edtx == null) {
            return;
        }

        int displayWidth = SgpUtility.getDisplayWidth(getApplicationContext());
        float magnification = 0.08125f;
        int magnificationDp = (int) (magnification * displayWidth + 0.5);

        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) edtx.getLayoutParams();
            params.leftMargin = 12 + magnificationDp;
            params.rightMargin = 12 + magnificationDp;
            edtx.setLayoutParams(params);
        } catch (ClassCastException e) {
        }

    }

    /**
     * 指定したImageViewに画像を設定します。
     * @param imageview 画像設定先ImageView
     * @param drawable 画像設定先Drawable
     * @param width ImageViewに設定するWidth
     */
    public void setImage(ImageView imageview, Drawable drawable, int width) {
        // Defaults to a 5 px margin on every side; the margins are not scaled.
        setImageWithMargins(imageview, drawable, width, new Integer[] {
                5, 5, 5, 5
        });
    }

    /**
     * 指定したImageViewに画像を設定します。
     * @param imageview 画像設定先ImageView
     * @param drawable 画像設定先Drawable
     * @param width ImageViewに設定するWidth
     * @param margins マージン値
     */
    public void setImageWithMargins(ImageView imageview, Drawable drawable, int width, Integer[] margins) {
        // Fixes the gravity to CENTER, which takes effect only inside a LinearLayout parent.
        setImageLayout(imageview, drawable, width, margins, Gravity.CENTER);
    }

    /**
     * 指定したImageViewに画像を設定します。
     * @param imageview 画像設定先ImageView
     * @param drawable 画像設定先Drawable
     * @param width ImageViewに設定するWidth
     * @param margins マージン値の配列(左、上、右、下の順)
     * @param gravity 設定するgravity
     */
    public void setImageLayout(ImageView imageview, Drawable drawable, int width,
            Integer[] margins, int gravity) {

        // Any null argument or a margins array whose length is not 4 leaves the view untouched.
        if (imageview == null || drawable == null || margins == null || margins.length != 4) {
            return;
        }

        /* 画像の横幅と縦幅の比率を取得 */
        float magnificationRate = (width * 1.0f) / drawable.getIntrinsicWidth();

        /* 取得された比率と横幅固定で、Heightを設定 */
        int height = (int) ((magnificationRate * drawable.getIntrinsicHeight()) + 0.5);

        try {

            // The width is fixed and the height keeps the image's aspect ratio, rounded half up.
            // Example: width 300 and a 600x400 image give 0.5 * 400 + 0.5 = 200.5, so 200. Margins
            // are raw pixels, not scaled.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    width, height);

            params.setMargins(margins[0], margins[1], margins[2], margins[3]);
            params.gravity = gravity;
            imageview.setLayoutParams(params);

        } catch (ClassCastException e) {
            // エラー発生時は何もせず終了
        }

    }

    /**
     * シナリオ起動のメイン処理をまとめたメソッドです。
     * @param path 開くチャプターのパス
     * @param isDialog
     */
    public void startScenario(final String path, final boolean isDialog) {

        /* 1.シナリオを再生中か */
        if (isScenarioPlaying()) {

            /* 2.自動ポップアップ飛ばしかどうか */
            if (!isDialog) {

                /* 3.今のチャプターと開きたいチャプターが一致するか */
                if (path.equals(PreferenceStore.getInstance().get(AdvVariables.KEY_CHAPTER_PATH))) { // 一致する

                    /* 再開ダイアログを表示 */
                    showContinueDialog(path);
                } else { // 一致しない

                    /* 保存状態を取り消すダイアログを表示 */
                    showOverwriteConfirm(path);
                }

                /* 2.自動ポップアップ飛ばしの場合は常に3.のelse処理 */
            } else {

                /* 保存状態を取り消すダイアログを表示 */
                showOverwriteConfirm(path);
            }

            /* 再生中でなければ無条件でシナリオを開く */
        } else {

            /* 状態を初期化 */
            resetSavedState();

            /* シナリオを開く */
            openDbFile(path);
        }
    }
    
    /**
     * ヘッダーのレイアウトとタイトルを設定します。
     * @param strId 表示するタイトルの文字列リソースID
     * @param args タイトルに挿入する値
     */
    protected void setupHeader(String strId, Object[] args) {

      // Layout first, then the title; neither step depends on the other's result.
      setHeaderLayout();
      setHeaderTitle(strId, args);
  }

  /**
   * ユーザー名・ヒロイン名が、条件を満たしているかを返します。
   * @param username ユーザー名
   * @param heroinename ヒロイン名
   * @return 条件を満たしていたらtrue
   */
  public boolean isValidNameLength(String username, String heroinename) {

    // Both names must be 1 to 10 characters long, both limits included. An empty name fails, and a
    // null name throws at length().
    int maxCount = 10; // 10文字まで
    int minCount = 1;

    if ((username.length() > maxCount) || (username.length() < minCount)) {
        return false;
    }
    if ((heroinename.length() > maxCount) || (heroinename.length() < minCount)) {
        return false;
    }

    return true;
}
  
  /**
   * dp指定されたサイズを比率に応じて設定して返します。<br>
   * 横幅320を標準とした時の値を入力する想定です。
   * @param dpValue 意図するサイズをdp指定(横幅320を標準とした時の値)
   * @return 調整後のサイズ
   */
  public int scaleDp(int dpValue) {
      // Converts a size designed for a 320-wide screen to the real width, rounding half up.
      // Example: 16 on a 720 px display gives 720 * 16 / 320 = 36.0, plus 0.5, giving 36.
      int baseWidth = 320;
      int displayWidth = SgpUtility.getDisplayWidth(this);

      return (int) (displayWidth * (dpValue * 1.0f) / baseWidth + 0.5);
  }

  /**
   * EditTextの左マージンを指定します。
   * @param edtx 設定するEditText
   */
  public void applyEditTextLeftMargin(EditText edtx) {
      // Same value as applyEditTextMargins (12 px plus 8.125% of the width), but only the left
      // margin changes.
      if (edtx == null) {
          return;
      }

      int displayWidth = SgpUtility.getDisplayWidth(getApplicationContext());
      float magnification = 0.08125f;
      int magnificationDp = (int) (magnification * displayWidth + 0.5);

      try {
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) edtx.getLayoutParams();
          params.leftMargin = 12 + magnificationDp;
          edtx.setLayoutParams(params);

        } catch (ClassCastException e) {
      }

    }
  
  /**
   * ヘッダーを設定します。<br>
   * 戻るボタン、ダミーボタンを表示させます。
   */
  protected void setupHeaderWithBack(String strId, Object[] args) {

      // The dummy button on the other side gets the back button's image and the same scaling, so
      // it takes the same width as the back button.
      setHeaderTitle(strId, args);
      setBackButton();

      /* ダミーボタンの設定 */
      ImageButton btnDummy = (ImageButton) findViewById(getResId("btnDummy"));
      btnDummy.setImageDrawable(ResourceLookup.getDrawable("x00_00_back_android"));
      scaleButton(btnDummy);

      // Here the header is sized after the buttons; the other setupHeader variants size it first.
      setHeaderLayout();

  }
  
  /**
   * フォントサイズから行の高さを求めます。
   * @param fontDpSize フォントサイズ(DP)
   * @return 行の高さ(PX)
   */
  public float getFontHeight(int fontDpSize) {
      // A new Paint with no text size set is used as a reference. The result is px * (descent -
      // ascent) / -ascent, because ascent is negative. Example: ascent -10 and descent 3 with px
      // 20 give 20 / 10 * 13 = 26.
      float px = scaleDp(fontDpSize);

      float retval = 0;
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setTypeface(Typeface.SERIF);
      float size = paint.descent() - paint.ascent();
      retval = (px / (-paint.ascent())) * size;
      return retval;

  }
  
  /**
   * ヘッダーを設定します。<br>
   * 戻るボタン、削除ボタンを表示させます。
   */
  protected void setupHeaderWithDelete(String strId, Object[] args) {

      // Layout, title, back button, then delete button. The delete image is scaled to the header
      // height like the back image.
      setHeaderLayout();
      setHeaderTitle(strId, args);
      setBackButton();
      setDeleteButton();
  }

  /**
   * Resolves an id resource by its name. An unknown name gives whatever
   * ResourceLookup.getIdentifier returns for it.
   */
  public int getResId(String typeId) {
    return ResourceLookup.getIdentifier(typeId, "id");

}

    
    /**
     * ヘッダーを設定します。<br>
     * 戻るボタンと保存ボタンを表示させます。
     * @param strId 表示するタイトルの文字列リソースID
     * @param args タイトルに挿入する値
     */
    protected void setupHeaderWithSave(String strId, Object[] args) {

      // Same order as setupHeaderWithDelete, but with the save button. The save button stays
      // hidden when photo_save_type is "0".
      setHeaderLayout();
      setHeaderTitle(strId, args);
      setBackButton();
      setSaveButton();
  }

    /**
     * 戻るキーが離された時は戻る処理を行います。
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Only the back key's release is taken here: it calls onBack and returns false without
        // passing the event on. The back key's press and all other keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBack(null);
            handled = false;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * ジェスチャー検出がある場合、検出された時のみタッチイベントを渡します。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a detector all touches pass through. With one, a touch reaches the views only
        // when the detector reports it as handled. Otherwise the event is dropped and false is
        // returned.
        if (gestureDetector == null) {
            return super.dispatchTouchEvent(event);
        }
        if (gestureDetector.onTouchEvent(event)) {
            return super.dispatchTouchEvent(event);
        }
        return false;
    }

    /**
     * Resolves a drawable resource by name through ResourceLookup.
     */
    public int getDrawableRes(String drawableId) {
        return ResourceLookup.getIdentifier(drawableId, "drawable");
    }

    public int getColorValue(String colorId) {
        // The color resource is read as a string and parsed with Color.parseColor, so it must be
        // in a form like "#RRGGBB". Other forms make parseColor throw IllegalArgumentException.
        int colorResId = ResourceLookup.getIdentifier(colorId, "color");
        String colorRGB = getString(colorResId);
        int color = Color.parseColor(colorRGB);
        return color;
    }

    /**
     * 終了確認ダイアログを表示します。
     */
    @Override
    protected void showExitConfirm() {
        // The listener gets this activity, so the confirm choice can reach exitApplication.
        SgpUtility.showConfirmDialog(this, new ExitConfirmListener(this), ResourceLookup.getString("SGP_MSG_CONFIRM_EXIT"));
    }

    /**
     * チャプター情報を読み込み、その一覧を取得します。
     */
    public List<String> loadChapterNames(String action_code) {
        // 読み込み済みのデータを解放
        if (ChapterDataLoader.getInstance() != null) {
            // Any loaded chapter data is released before reloading for the new action code.
            ChapterDataLoader.getInstance().release();
        }
        ChapterDataLoader.load(getApplicationContext(), action_code);
        // getInstance is called again after load, so the names come from the freshly loaded data.
        return ChapterDataLoader.getInstance().getChapterNames();

    }

    /**
     * 永続化データを削除して、アプリケーションを終了します。
     */
    @Override
    public void exitApplication() {

        // Resources, preferences, cached data and the tracker are all cleared before the process
        // is killed, so a later start begins empty.
        releaseResources();

        PreferenceStore.getInstance().clear();

        DataManager.getInstance().clear();

        ActivityTracker.getInstance().reset();

        // The task goes to the background before the process is killed.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.gc();
        finish();

    }
    
    /**
     * キャラクター情報を読み込み、その一覧を取得します。
     */
    public List<String> loadCharacterNames(String action_code) {
        // 読み込み済みのデータを解放
        if (ChapterDataLoader.getInstance() != null) {
            // Same release-then-load order as loadChapterNames, returning character names instead.
            ChapterDataLoader.getInstance().release();
        }
        ChapterDataLoader.load(getApplicationContext(), action_code);
        return ChapterDataLoader.getInstance().getCharacterNames();

    }
    
    /**
     * DBを開きます。
     * @param filePath ファイルのパス
     */
  public void openDbFile(String filePath) {

      // The file name is the last '/'-separated part of the path. Example: "a/b/c.db" gives
      // "c.db". A trailing slash is dropped by split, so "a/b/" gives "b". With a null path,
      // nothing starts.
      Intent i = new Intent(getApplication(), StartActivity.class);

      if (filePath != null) {
          String dbName = filePath.split("/")[filePath.split("/").length - 1];
          i.putExtra("DB_NAME", dbName);
          i.putExtra("db_file_path", filePath);

          File dbFile = new File(filePath);

          // The file's existence and permissions are only logged; StartActivity is started
          // whatever they show.
          log("ファイルパス                : " + dbFile.getPath());
          log("ファイル存在    : exists()  : " + dbFile.exists());
          log("ファイル読み込み: canRead() : " + dbFile.canRead());
          log("ファイル書き込み: canWrite(): " + dbFile.canWrite());

          startActivity(i);
      }
  }
  /**
     * ナビゲーションボタンのセットアップを行います。
     */
    protected void setupNaviButtons() {
        // Each footer button gets a selector drawable by name; the layout's own background is the
        // footer image.
        LinearLayout footer_layout = (LinearLayout) findViewById(getResId("navibutton_layout"));
        Drawable imgFooterLayout = ResourceLookup.getDrawable("x00_00_footer");
        footer_layout.setBackgroundDrawable(imgFooterLayout);

        ImageButton btnBuyStory = (ImageButton) findViewById(getResId("btnBuyStory"));
        Drawable imgBuyStory = ResourceLookup.getDrawable("navigation_f_buystory_selector");
        btnBuyStory.setImageDrawable(imgBuyStory);

        ImageButton btnMypage = (ImageButton) findViewById(getResId("btnMypage"));
        Drawable imgMypage = ResourceLookup.getDrawable("navigation_f_mypage_selector");
        btnMypage.setImageDrawable(imgMypage);

        ImageButton btnMenu = (ImageButton) findViewById(getResId("btnMenu"));
        Drawable imgMenu = ResourceLookup.getDrawable("navigation_f_menu_selector");
        btnMenu.setImageDrawable(imgMenu);
    }

    /**
     * 指定されたファイルを開いた後で自身のアクティビティを終了します。
     * @param path ファイルのパス
     */
    public void openDbAndFinish(String path) {

        // StartActivity is launched before this activity finishes.
        this.openDbFile(path);
        finish();
    }
    
    /**
     * アプリを再起動をします。
     * １秒後に再起動用のブロードキャストを送るようにアラームを設定します。
     */
    public void restartApplication() {
        // The intent carries the package name as its URI scheme and names RebootReceiver as its
        // class.
        Intent intent = new Intent("com.solrodex.smap.action.REBOOT_APPLICATION");
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(getPackageName());
        intent.setData(uriBuilder.build());
        // Addressed to the app's receiver: the platform hands implicit broadcasts to no
        // manifest receiver.
        intent.setClass(getApplicationContext(), RebootReceiver.class);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier restart intent of the same
        // kind before this one is made.
        PendingIntent restartIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // The alarm fires 1000 ms from now on the wall clock. RTC_WAKEUP wakes the device if it is
        // asleep.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MILLISECOND, 1000);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), restartIntent);

        // The store's lock is released once the alarm is set.
        PreferenceStore.with(this).setLocked(false);
    }
    
    /**
     * 初回起動状態かを返します。
     * @return 初回起動状態の場合はtrue
     */
    public boolean isFirstStarting() {
        // A missing value counts as "false", so this is true only when "true" was stored.
        PreferenceStore pref = PreferenceStore.with(this);
        return Boolean.parseBoolean(pref.getOrDefault("isFirstStarting", "false"));
    }
    
    /**
     * 共通プロローグを選択しているかを返します。
     * @return 共通プロローグを選択している場合はtrue
     */
    public boolean isCommonPrologue() {
        // Same default-to-false rule as isFirstStarting.
        PreferenceStore pref = PreferenceStore.with(this);
        return Boolean.parseBoolean(pref.getOrDefault("isCommonPrologue", "false"));
    }
    
    /**
     * ロード時に使用するファイルをダウンロードしているかを返します。
     * @return ロード時に使用するファイルのダウンロードが完了している場合はtrue
     */
    public boolean isLoadingDataDownloaded() {
        // Defaults to false, so a fresh install counts as not downloaded.
        PreferenceStore pref = PreferenceStore.with(this);
        return Boolean.parseBoolean(pref.getOrDefault(
                "pref_key_loading_data_downloaded", "false"));
    }
    
    /**
     * 同梱ファイルが展開済みかどうかを返します。
     * @return 現在のバージョンで展開済みの場合はtrue
     */
    public boolean isTarUnpacked() {
        // The stored marker includes the app version code. Example: version "12" gives
        // "unpacked_12". After an update the codes differ, so this returns false until
        // markTarUnpacked runs again.
        String app_version_code = ResourceLookup.getVersionCode();

        String saveName = "unpacked" + "_" + app_version_code;

        PreferenceStore pref = PreferenceStore.with(this);
        String loadName = pref.get("pref_key_tar_file_unpacked");

        return saveName.equals(loadName);
    }
    
    /**
     * Releases the store's lock before closing with RESULT_CANCELED and no data. dispatchKeyEvent
     * calls this with a null view.
     */
    public void onBack(View v) {

        PreferenceStore pref = PreferenceStore.getInstance();
        pref.setLocked(false);

        finishWithResult(RESULT_CANCELED, null);
    }

    /**
     * ResourceLookup is set up before anything else, because everything later in this method and
     * class resolves resources through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ResourceLookup.init(this);
        super.onCreate(savedInstanceState);
        // The API client is only created once per process; later activities reuse it.
        if (ApiClient.getInstance() == null) {
            ApiClient.init(getApplicationContext());
        }
        System.setProperty("networkaddress.cache.ttl", "600");
        ActivityTracker.getInstance().init(this);

        /* 画面ごとに背景を切り替える */
        String activityName = getClass().getName();
        // Prologue end and name registration get x01_back. Opening movie, start and go-my-page
        // keep the theme background. Every other screen gets x02_01_base.
        String prologueEndName = PrologueEndInfoActivity.class.getName();
        String openingMovieName = OpeningMovieActivity.class.getName();
        String startName = StartActivity.class.getName();
        String nameRegistrationName = NameRegistrationActivity.class.getName();
        String goMyPageName = GoMyPageActivity.class.getName();
        View decorView = getWindow().getDecorView();
        if (!activityName.equals(prologueEndName) && !activityName.equals(nameRegistrationName)) {
            if (!activityName.equals(openingMovieName) && !activityName.equals(startName)
                    && !activityName.equals(goMyPageName)) {
                decorView.setBackgroundDrawable(ResourceLookup.getDrawable("x02_01_base"));
            }
        } else {
            decorView.setBackgroundDrawable(ResourceLookup.getDrawable("x01_back"));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            hideSystemUi();
        }
        // The detector is created here, so dispatchTouchEvent passes every touch through before
        // onCreate runs.
        gestureDetector = new GestureDetector(getApplicationContext(), gestureListener);
    }

    @Override
    protected void onDestroy() {
        // Only the first child of the content frame is walked; recycleView descends from there
        // into its children.
        ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        if (contentView != null && contentView.getChildCount() != 0) {
            recycleView(contentView.getChildAt(0));
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The session is reported on every pause except on the opening movie and before the first
        // start is done.
        super.onPause();
        ActivityTracker.getInstance().pause(this);
        if (!getClass().equals(OpeningMovieActivity.class) && !isFirstStarting()) {
            new SessionReporter(SessionInfo.getSessionKey()).send();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Mirrors onSaveInstanceState: each of the nine saved strings is put back into the intent.
        // Screens that read them from getIntent() then see the same values after recreation. A
        // null entry leaves the intent as it is.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getString("characterId") != null) {
            getIntent().putExtra("characterId", savedInstanceState.getString("characterId"));
        }
        if (savedInstanceState.getString("scenarioId") != null) {
            getIntent().putExtra("scenarioId", savedInstanceState.getString("scenarioId"));
        }
        if (savedInstanceState.getString("mailId") != null) {
            getIntent().putExtra("mailId", savedInstanceState.getString("mailId"));
        }
        if (savedInstanceState.getString("guideId") != null) {
            getIntent().putExtra("guideId", savedInstanceState.getString("guideId"));
        }
        if (savedInstanceState.getString("newsId") != null) {
            getIntent().putExtra("newsId", savedInstanceState.getString("newsId"));
        }
        if (savedInstanceState.getString("faqId") != null) {
            getIntent().putExtra("faqId", savedInstanceState.getString("faqId"));
        }
        if (savedInstanceState.getString("filePath") != null) {
            getIntent().putExtra("filePath", savedInstanceState.getString("filePath"));
        }
        if (savedInstanceState.getString("DB_NAME") != null) {
            getIntent().putExtra("DB_NAME", savedInstanceState.getString("DB_NAME"));
        }
        if (savedInstanceState.getString("db_file_path") != null) {
            getIntent().putExtra("db_file_path", savedInstanceState.getString("db_file_path"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sound resumes only when sound_type is "1" and the lock screen is not showing.
        if (isSoundTypeOn()) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            /* ロック画面の表示中は解除後のonWindowFocusChangedで再開 */
            if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                ActivityTracker.getInstance().resume(this);
            }
        }
        // Pending incentives, the my-page redirect and notices are all skipped when the intent has
        // "exit", the prologue is skipped, or it is the first start.
        if (!getIntent().getBooleanExtra("exit", false) && !isPrologueSkipped() && !isFirstStarting()) {
            /* 未送信のインセンティブを送信 */
            List<IncentiveItem> incentives = ApiClient.getInstance().getPendingIncentives();
            // Each pending incentive is sent with a new IncentiveSender. The stored time is
            // unboxed with longValue(), so a null time would throw here.
            for (int i = 0; i < incentives.size(); i++) {
                IncentiveItem incentive = incentives.get(i);
                log("-----game incentive send : " + incentive.toString());
                new IncentiveSender(this).send(ResourceLookup.getApplicationCode(), incentive.getCode(),
                        incentive.getName(), incentive.getValue(), incentive.getTime().longValue());
            }
            if (PreferenceStore.getInstance().isMypageRequested()) {
                String activityName = getClass().getName();
                ResourceLookup.log("BaseActivity", "現在のクラス名 : " + activityName);
                String prologueEndName = PrologueEndInfoActivity.class.getName();
                String nameRegistrationName = NameRegistrationActivity.class.getName();
                String openingMovieName = OpeningMovieActivity.class.getName();
                String startName = StartActivity.class.getName();
                String gotMailName = YouHaveGotMailActivity.class.getName();
                // The redirect is skipped on the opening movie, start, got-mail, prologue end and
                // name registration screens. Elsewhere a queued next screen takes priority over my
                // page.
                if (!activityName.equals(openingMovieName) && !activityName.equals(startName)
                        && !activityName.equals(gotMailName) && !activityName.equals(prologueEndName)
                        && !activityName.equals(nameRegistrationName)) {
                    if (!DataManager.getInstance().hasNextScreen()) {
                        startMypage(null);
                    } else {
                        DataManager.getInstance().startNextScreen(this);
                    }
                }
            }
            // Notices are checked after incentives and any redirect have run.
            showPendingNotice();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies each of nine string extras from the intent into the bundle when present.
        // onRestoreInstanceState reads the same keys, so keys added here must be added there too.
        if (getIntent().getStringExtra("characterId") != null) {
            outState.putString("characterId", getIntent().getStringExtra("characterId"));
        }
        if (getIntent().getStringExtra("scenarioId") != null) {
            outState.putString("scenarioId", getIntent().getStringExtra("scenarioId"));
        }
        if (getIntent().getStringExtra("mailId") != null) {
            outState.putString("mailId", getIntent().getStringExtra("mailId"));
        }
        if (getIntent().getStringExtra("guideId") != null) {
            outState.putString("guideId", getIntent().getStringExtra("guideId"));
        }
        if (getIntent().getStringExtra("newsId") != null) {
            outState.putString("newsId", getIntent().getStringExtra("newsId"));
        }
        if (getIntent().getStringExtra("faqId") != null) {
            outState.putString("faqId", getIntent().getStringExtra("faqId"));
        }
        if (getIntent().getStringExtra("filePath") != null) {
            outState.putString("filePath", getIntent().getStringExtra("filePath"));
        }
        if (getIntent().getStringExtra("DB_NAME") != null) {
            outState.putString("DB_NAME", getIntent().getStringExtra("DB_NAME"));
        }
        if (getIntent().getStringExtra("db_file_path") != null) {
            outState.putString("db_file_path", getIntent().getStringExtra("db_file_path"));
        }
    }

    @Override
    protected void onStart() {
        // Only calls through to the superclass.
        super.onStart();
    }

    @Override
    protected final void onStop() {
        // Declared final, so subclasses cannot override onStop.
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Resumes sound once focus returns and the lock screen is gone; this covers the case
        // onResume deferred.
        if (hasFocus && isSoundTypeOn()
                && !((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
            ActivityTracker.getInstance().resume(this);
        }
        // The low-profile flag is applied again whenever focus changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            hideSystemUi();
        }
    }

  
  /**
   * 同梱ファイルを現在のバージョンで展開済みの状態にします。
   */
  public void markTarUnpacked() {
      // Writes the same "unpacked_" plus version code value that isTarUnpacked compares against.
      String app_version_code = ResourceLookup.getVersionCode();

      String saveName = "unpacked" + "_" + app_version_code;

      PreferenceStore pref = PreferenceStore.with(this);
      pref.put("pref_key_tar_file_unpacked", saveName);
  }

    /**
     * プロローグスキップが選択されているかを返します。
     * @return プロローグスキップの場合はtrue
     */
    public boolean isPrologueSkipped() {
        // Reads the flag from the shared store; onResume uses it to hold back network work.
        return PreferenceStore.getInstance().isPrologueSkipped();
    }
    
    /**
     * 音、音声設定ダイアログを表示するかどうかを返します。
     * @return 音、音声設定ダイアログを表示する場合はtrue
     */
    public boolean isMcwTypeOn() {
        // Instance form of isMcwTypeEnabled, read through ResourceLookup; only "1" is true.
        String type = ResourceLookup.getString("mcw_type");
        return "1".equals(type);
    }
    
    /**
     * 音関連再生可否判定
     * @return 音関連を再生する場合はtrue
     */
    public boolean isSoundTypeOn() {
        // Only "1" turns sound on. onResume and onWindowFocusChanged check it before resuming.
        String type = ResourceLookup.getString("sound_type");
        return "1".equals(type);
    }
    
    /**
     * ナビゲーションバー「Buy Story」クリック時の処理を定義します。
     * @param v 選択されたView
     */
    public void startBuyStory(View v) {

        // Does nothing when already on the buy-story screen, so repeated taps do not stack copies.
        if (!(this.getClass().getName().equals(BuyStoryInfoActivity.class.getName()))) {
            Intent it = new Intent(this.getApplicationContext(), BuyStoryInfoActivity.class);
            startActivity(it);
        }
    }
    
    /**
     * ナビゲーションバー「Menu」クリック時の処理を定義します。
     * @param v 選択されたView
     */
    public void startMenu(View v) {


        // CLEAR_TOP brings back an existing menu screen instead of adding another; NEW_TASK is
        // needed because the intent uses the application context.
        if (!(this.getClass().getName().equals(MenuListActivity.class.getName()))) {
            Intent it = new Intent(this.getApplicationContext(), MenuListActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        }
    }
    
    /**
     * ナビゲーションバー「Mypage」クリック時の処理を定義します。
     * @param v 選択されたView
     */
    public void startMypage(View v) {

        // From the start screen, GoMyPageActivity is opened instead of MyPageActivity. On my page
        // itself, nothing happens.
        final String activityName = this.getClass().getName();

        if (activityName.equals(StartActivity.class.getName())) {

            // Garbage collection is requested before the new screen is started.
            System.gc();

            Intent intent = new Intent(this.getApplicationContext(), GoMyPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            startActivity(intent);
            
        } else if (!(activityName.equals(MyPageActivity.class.getName()))) {


            // Same request as the start-screen branch, made before my page opens.
            System.gc();

            // CLEAR_TOP with NEW_TASK returns to an existing my-page screen when one is in the
            // task.
            Intent it = new Intent(this.getApplicationContext(), MyPageActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);

            /* mypageのロックフラグを解除 */
            PreferenceStore.getInstance().setLocked(false);
        }
    }
    
    /** Forgets the master data (meta data and stored server responses). */
    public void clearMasterData() {
        // Clears the cached meta data and then the stored server responses.
        DataManager.getInstance().clear();
        ApiClient.getInstance().clearResponses();
    }

    /**
     * Whether story titles start with the character's name, which is then left out where the
     * name is shown beside them (the same rule as buildLineTitle).
     */
    public boolean isCharacterNamePrefixed() {
        // True exactly when buildLineTitle would put the character name before the title outside
        // the prologue.
        return !isMcwTypeOn();
    }

    /**
     * 広告表示判定
     * @return 広告を表示する場合はtrue
     */
    public boolean isBannerOn() {
        // Banners show only when banner_type is "1".
        String type = ResourceLookup.getString("banner_type");
        return "1".equals(type);
    }
    
    /**
     * プロローグでのキャラ名、ヒロインの表示の有無を返します。
     * @return 表示する場合はtrue、設定がない場合もtrueを返す。
     */
    public boolean isPrologueCharaDisplayEnabled() {

        // Same rule as the static isPrologueCharaDisplayType, but read through ResourceLookup:
        // null means show, otherwise parseBoolean.
        String type = ResourceLookup.getString("prologue_chara_display");

        ResourceLookup.log("BaseActivity.isPrologueCharaDisplayType()",
                "prologue_chara_display: " + type);

        return type == null ? true : Boolean.parseBoolean(type);
    }
    
    /**
     * StartActivityへ遷移します。
     */
    public void goToStart() {

        // Starts StartActivity from the activity field and finishes this screen.
        Intent startIntent = new Intent(activity, StartActivity.class);
        startActivity(startIntent);
        finish();
    }

    /**
     * プロローグ終了画面へ遷移します。
     */
    public void goToPrologueEnd() {
        // Opens the prologue end screen and finishes this one, so back does not return here.
        Intent intent = new Intent(SmapBaseActivity.this, PrologueEndInfoActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 状態を初期化します。
     */
    public void resetSavedState() {

        // Writes default values over every scenario state key in the shared store. startScenario
        // calls this before openDbFile when no story is playing.
        PreferenceStore pref = PreferenceStore.getInstance();

        /* advシンタックス用 */
        pref.put(AdvVariables.KEY_ADV_SYNTAX, "");
        pref.put(AdvVariables.KEY_ADV_SYNTAX_STATE, "0");
        // Color.BLACK is stored as its decimal int string, -16777216.
        int defColor = Color.BLACK;
        pref.put(AdvVariables.KEY_BACKGROUND_COLOR, String.valueOf(defColor));

        /* キャラクター立ち、画像 */
        int layerCount = Integer.parseInt(ResourceLookup.getString("layer_count"));

        List<String> imgNames = AdvVariables.getImageKeys(layerCount);
        List<String> talkTexts = AdvVariables.getTalkTextKeys(layerCount);
        List<String> clearFlags = AdvVariables.getClearFlagKeys(layerCount);
        List<String> deferredValues = AdvVariables.getDeferredValueKeys(layerCount);
        // The loop runs over the image key list and indexes the other three lists with the same
        // index. Each of those lists must be at least as long as the image list.
        for (int i = 0; i < imgNames.size(); i++) {
            pref.put(imgNames.get(i), "");
            pref.put(clearFlags.get(i), "0");
            pref.put(deferredValues.get(i), "0");
            pref.put(talkTexts.get(i), "");
        }

        /* 選択肢 */
        for (int i = 0; i < AdvVariables.CHOICE_JUMP_KEYS.length; i++) {
            pref.put(AdvVariables.CHOICE_TEXT_KEYS[i], "");
            pref.put(AdvVariables.CHOICE_JUMP_KEYS[i], "");
            pref.put(AdvVariables.CHOICE_FLAG_KEYS[i], "");
            pref.put(AdvVariables.CHOICE_PARAM_KEYS[i], "");
            pref.put(AdvVariables.CHOICE_RESULT_KEYS[i], "");
        }

        /* 進度状態フラグ */
        pref.put(AdvVariables.KEY_PROGRESS_FLAG, "false");
        pref.put(AdvVariables.KEY_PROGRESS_COUNT, "0");
        pref.put(AdvVariables.KEY_PROGRESS_STATE, "");

        /* 会話の途中状態保存用 */
        pref.put(AdvVariables.KEY_TALK_NAME, "");
        pref.put(AdvVariables.KEY_TALK_TEXT, "");
        pref.put(AdvVariables.KEY_TALK_VOICE, "");
        pref.put(AdvVariables.KEY_TALK_IMAGE, "");
        pref.put("exp_params", "");
        pref.put(AdvVariables.KEY_TALK_STATE, "");

        /* メール */
        pref.put("pref_key_mail_acquisition_screen", "");
        pref.put("pref_key_mail_auth_code", "");
        pref.put("pref_key_mail_id", "");
        pref.put("pref_key_mail_character_id", "");
        pref.put("pref_key_mail_scenairo_id", "");
        pref.put("pref_key_mail_adv_name", "");
        pref.put("pref_key_mail_title", "");
        pref.put("pref_key_mail_recive_time", "");
        pref.put("pref_key_mail_send_name", "");

        /* スクリーンエフェクト */
        pref.putScreenEffect("screen_effect", "");
        pref.putScreenEffect("screen_dir", "");
        pref.putScreenEffect("screen_time", "0");
        pref.putScreenEffect("screen_color", "");
        
        
        System.gc();
    }

    /**
     * ヘッダーのタイトルの文字サイズを返します。<br>
     * 画面サイズに合わせて調整します。
     * @return タイトルの文字サイズ
     */
    public float getTitleTextSize() {

        // The title size is the display width divided by 20, truncated. Example: 720 px gives 36
        // px, and 480 px gives 24 px.
        int textSizeDpr = 20;

        int width = SgpUtility.getDisplayWidth(this);

        float magnification = 1.0f * width / textSizeDpr;
        int textSize = (int) magnification;

        return textSize;
    }
}
