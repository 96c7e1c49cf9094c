/*
 * An Android activity that runs a game start-up flow and then hosts the game page in an
 * SgpWebView. onCreate builds an SgpPlay and checks the network; startSession then reads the "url"
 * extra into the session and either opens the page at once, shows a title or start screen, or
 * restarts play with the stored auth code. Start buttons set startMode and call play.start or
 * request account selection, whose results arrive in onActivityResult. startListener receives the
 * play outcome and calls continuePlay, which launches another activity or loads the page.
 * menuEnabled and startMode are shared state changed by every screen switch.
 */
package com.solrodex.sgp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpPlay;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.SgpUtility.onDialogFinishedListener;
import com.solrodex.sgp.billing.SgpBillingRecovery;
import com.solrodex.sgp.common.SgpJavaScriptInterface;
import com.solrodex.sgp.common.SgpWebView;

public class SgpWebviewActivity extends SgpBaseActivity
{
  /*
   * WebViewActivityID
   */
  private static final int ID_FIRST_BTN_INFO = 0;
  /**
   * This value and the one above are positions in the four-element image arrays of showFirstScreen
   * and are matched against its loop counter: 0 is the info image, 1 is the M-D button.
   */
  private static final int ID_FIRST_BTN_MD = 1;

  /**
   * Ids passed to viewTitle. Any id other than 0 hides the title image, and each of these three
   * opens an alert that cancels the activity when dismissed.
   */
  private static final int ID_TITLE_ERROR_EXTERNAL_STORAGE = 97;
  private static final int ID_TITLE_ERROR_NWA = 98;
  private static final int ID_TITLE_ERROR_UNSUPPORTED = 99;

  /**
   * Values for startMode, where 0 means no start is in progress and is the only state in which the
   * start buttons react. FFT and FFTV make startListener report a new user to the ad manager. MD
   * makes onActivityResult use a linked start for request code 2.
   */
  private static final int FLAG_PLAY_NEW_FFT = 1;
  private static final int FLAG_PLAY_NEW_FFTV = 2;
  private static final int FLAG_PLAY_NEW_MD = 3;

  /**
   * Created only in continuePlay, so every lifecycle method null-checks it before pausing,
   * resuming or releasing music.
   */
  private SgpJavaScriptInterface javaScriptInterface = null;

  /**
   * Created in onCreate before checkNetwork, because every start path through startSession and the
   * start buttons calls into it.
   */
  SgpPlay play = null;

  /**
   * Assigned only in continuePlay and cleared in onDestroy; the back key, onPause and onResume
   * check it for null first.
   */
  private SgpWebView webView = null;

  int startMode = 0;
  /**
   * Gates the long-press options menu. Each screen switch sets it: true for the wait screen in
   * startSession and for both start screens, false for title screens, the web view and after the
   * FFT button.
   */
  boolean menuEnabled = false;
  /**
   * Read and cleared only in onResume, where it triggers a page reload if the ad manager reports
   * ads enabled.
   */
  private boolean reloadPending = false;
  /**
   * Set on every resume and cleared at the next window focus gain, so the screen correction runs
   * once per resume.
   */
  private boolean resumePending = false;

  /**
   * Created lazily by startBillingRecovery and then reused for later calls.
   */
  private SgpBillingRecovery billingRecovery = null;

  /**
   * start listener
   */
  SgpPlay.OnStartFinishedListener startListener = new SgpPlay.OnStartFinishedListener() {

    @Override
    public void onStart(String code, String url) {
      try {
        // A null or empty url counts as no start and sends the user back to the four-image start
        // screen.
        if(null!=url && url.length()!=0) {
          if(null!=session.getPlayListener()) {
            session.getPlayListener().onStart();
          }
          // A positive session status shows the NWA title, whose alert cancels the activity,
          // instead of opening the page.
          if(session.getStatus()>0) {
            viewTitle(ID_TITLE_ERROR_NWA);
          }
          else {
            // Only new FFT and FFTV starts report a new user. MD starts and resumed starts, where
            // startMode is 0, skip the ad manager.
            if(FLAG_PLAY_NEW_FFT==startMode || FLAG_PLAY_NEW_FFTV==startMode) {
              baseActivity.log("new Play");
              if(null!=session.getAdManager()) {
                baseActivity.log("call AdManager");
                session.getAdManager().sendNewUser((SgpWebviewActivity) baseActivity, url);
              }
            }
            continuePlay();
          }
        } else {
          showFirstScreen();
        }
      } catch (Exception e) {
        if(settings.isDebug()) {
          showDebugMessage("SgpWebviewActivity->OnStartFinishedListener.onStart: error :" + e.getMessage());
        }
      }
    }

    @Override
    public void onError(int errCode) {

      // Resetting startMode lets the start buttons react again after a failed start.
      startMode = 0;
      // Code 555 carries on into the page as if the start had worked. Other codes show the error
      // dialog with navigate true, which restores the saved session state.
      if(555==errCode) {
        continuePlay();
      } else {
        showErrorDialog("GS", errCode, true);
      }
    }
  };


  /**
   * Titles
   */
  private void viewTitle(int Id)
  {
    // Id 0 first tries the two-button screen: if a two-button FFT image is configured,
    // showNewPlayScreen replaces the title entirely and nothing below runs.
    try
    {
      String str;
      if(0==Id)
      {
        // two-button start screen
        str = settings.getFirst2FftImage();
        if ((null != str) && (str.length() > 0)) {
          showNewPlayScreen();
          return;
        }
      }
      // create view
      setContentView(R.layout.sgp_title_activity_layout);
      menuEnabled = false;

      // set Background Color
      String bgColor = settings.getTitleBackgroundColor();
      if (bgColor != null) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.sgpTitleBase);
        layout.setBackgroundColor(Color.parseColor(bgColor));
      }

      // set Background Image(Title)
      ImageView imageView = (ImageView)findViewById(R.id.sgpTitleImageView);
      // Only the normal title (Id 0) shows the title image; the error ids leave the layout without
      // it under their alert.
      if(0==Id) {
        str = settings.getTitleImage();
        if ((null != str) && (str.length() > 0)) {
          imageView.setImageDrawable(settings.loadDrawable(str));
        }
      } else {
        imageView.setVisibility(View.GONE);
      }

      switch(Id)
      {
      case ID_TITLE_ERROR_NWA:
        //error: over the limit for NWA
        SgpUtility.showAlertDialog(baseActivity,new onDialogFinishedListener() {
          @Override
          public void onDialogFinished(int which) {
            SgpWebviewActivity.this.handleCancel();
          }
        } , baseActivity.getString(R.string.SGP_MSG_ERR_LIMIT_PLAY));
        break;

      case ID_TITLE_ERROR_EXTERNAL_STORAGE:
        //error: can not use external storage
        SgpUtility.showAlertDialog(baseActivity,new onDialogFinishedListener() {
          @Override
          public void onDialogFinished(int which) {
            SgpWebviewActivity.this.handleCancel();
          }
        }, baseActivity.getString(R.string.SGP_MSG_ERR_EXTERNAL_STORAGE));
        break;

      case ID_TITLE_ERROR_UNSUPPORTED:
        //error: unsupported
        SgpUtility.showAlertDialog(baseActivity,new onDialogFinishedListener() {
          @Override
          public void onDialogFinished(int which) {
            SgpWebviewActivity.this.handleCancel();
          }
        }, baseActivity.getString(R.string.SGP_MSG_ERR_UNSUPPORTED));
        break;

      // Reached for Id 0 and for any id not listed above: shows a blinking tap hint, and touching
      // the base layout moves on to showFirstScreen.
      default:
        //show instruction for usage
        ImageView iTap = (ImageView)findViewById(R.id.sgpTitleImageTap);
        str = settings.getTapImage();
        if ((null != str) && (str.length() > 0)) {
          Drawable img = settings.loadDrawable(str);
          if ((null != img) && (null !=iTap))
          {
            iTap.setImageDrawable(img);
            // The tap hint is 60% of the display width with its height scaled to keep the image
            // ratio. For example, a 1080 px wide display gives mW 648, and a 300x100 image gives
            // mH 100*(648/300)=216. On a 1920 px tall display the bottom margin is 8%, or 153 px.
            float mW = SgpUtility.getDisplayWidth(baseActivity) * 0.6f;
            float mH = img.getIntrinsicHeight() * (mW / img.getIntrinsicWidth());
            iTap.getLayoutParams().width = (int) mW;
            iTap.getLayoutParams().height = (int) mH;
            MarginLayoutParams margin = (MarginLayoutParams) iTap.getLayoutParams();
            margin.bottomMargin = (int) (SgpUtility.getDisplayHeight(baseActivity) * 0.08f);
            iTap.setScaleType(ScaleType.FIT_XY);
            iTap.invalidate();
          }
        }
        // Fades from opaque to clear over 1000 ms, then reverses, repeating without end, so the
        // hint blinks on a two-second cycle.
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation1.setDuration(1000);
        alphaAnimation1.setRepeatMode(Animation.REVERSE);
        alphaAnimation1.setRepeatCount(Animation.INFINITE);
        iTap.startAnimation(alphaAnimation1);

        RelativeLayout sub = (RelativeLayout) findViewById(R.id.sgpTitleBase);
        sub.setOnTouchListener(new OnTouchListener() {
          @Override
          public boolean onTouch (View v, MotionEvent event) {
            SgpWebviewActivity.this.showFirstScreen();
            // Returning false leaves the touch unconsumed by this listener.
            return false;
          }
        });
        break;
      }
    } catch (Exception e) {
      if(settings.isDebug()) {
        showDebugMessage("SgpWebviewActivity.viewTitle: error :" + e.getMessage());
      }
    }
    return;
  }

  /**
   * error dialog
   */
  private void showError(String code, int kind)
  {
    // Passes navigate false, so the session state is not restored and a network error (kind 0)
    // always quits.
    showErrorDialog(code, kind, false);
  }

  final void showErrorDialog(String code, int kind, boolean navigate)
  {
    String msg = null;
    // Both flags are reassigned in every case except 499, which returns early.
    boolean quit_nwa = true;
    boolean chooseAccount = false;
    // Replaces whatever screen was showing with the plain title before any message is chosen.
    showDefaultTitle();
    switch(kind)
    {
      case 404: //account unknown
        msg = baseActivity.getString(R.string.SGP_MSG_ERR_ACCOUNT_UNKNOWN);
        quit_nwa = false;
        break;

      case 432: //account upper limit
        msg = baseActivity.getString(R.string.SGP_MSG_ERR_ACCOUNT_UPPER_LIMIT);
        quit_nwa = false;
        break;

      case 433: //not-registered googleid
        msg = baseActivity.getString(R.string.SGP_MSG_ERR_NOT_REGISTER_GOOGLEID);
        chooseAccount = true;
        quit_nwa = false;
        break;

      case 434: //invalid invitation code
        msg = baseActivity.getString(R.string.SGP_MSG_ERR_INVALID_INVITATION_CODE);
        quit_nwa = false;
        break;

      case 499: //terminal upper limit
        // Shows the new-version link dialog and returns before any session state is restored or an
        // error alert is shown.
        showNewVersionDialog();
        return;

      case 0:   //Network Error
        msg = baseActivity.getString(R.string.SGP_MSG_ERR_NETWORK);
        // The code prefix is followed by three zeros, so code "GS" shows "CODE:GS000".
        msg += String.format("\nCODE:%s000",code);
        // Quitting is skipped only when navigating while a start mode is still set.
        if((navigate && startMode==0) || (!navigate)) {
          quit_nwa = true;
        } else {
          quit_nwa = false;
        }
        break;

      default:  //Other
        msg = baseActivity.getString(R.string.SGP_MSG_ERR_OTHER);
        // Positive kinds are zero-padded to three digits: code "GS" with kind 7 shows
        // "CODE:GS007", and "AP" with 500 shows "CODE:AP500". Zero never reaches this branch, and
        // a negative kind shows a fixed code instead.
        if (kind > 0) {
          msg += String.format("\nCODE:%s%03d",code,kind);
        } else {
          msg += "\nCODE:SGPWA01";
        }
        quit_nwa = true;
        break;
    }

    // Navigating errors put back the session state saved by reconnect or by request code 3.
    if(navigate==true) {
      session.restoreState();
    }

    // msg is null only after case 499, which has already returned.
    if(null!=msg) {
      // no screen shown yet
      if(findViewById(R.id.sgpTitleBase)==null
          && findViewById(R.id.sgpFirstBase)==null
          && findViewById(R.id.sgpWebviewBase)==null)
      {
        setContentView(R.layout.sgp_title_activity_layout);
        menuEnabled = false;

        // set Background Color
        String bgColor = settings.getTitleBackgroundColor();
        if (bgColor != null) {
          RelativeLayout layout = (RelativeLayout) findViewById(R.id.sgpTitleBase);
          layout.setBackgroundColor(Color.parseColor(bgColor));
        }
        // set Background Image(Title)
        ((ImageView) findViewById(R.id.sgpTitleImageView)).setImageDrawable(settings.loadDrawable("top_img"));
        ((ImageView) findViewById(R.id.sgpTitleImageTap)).setVisibility(View.GONE);
      }

      // Argument order matters: chooseAccount is checked first, then quit_nwa, then navigate.
      SgpUtility.showAlertDialog(baseActivity, new SgpWebviewErrorDialogListener(this, chooseAccount, quit_nwa, navigate), msg);
    }
    return;
  }

  private void showDefaultTitle() {
    // Builds the title layout with its background colour and title image. It sets no tap image and
    // no touch handler, so the screen stays passive under a dialog.
    try
    {
      // create view
      setContentView(R.layout.sgp_title_activity_layout);
      menuEnabled = false;

      // set Background Color
      String bgColor = settings.getTitleBackgroundColor();
      if (bgColor != null) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.sgpTitleBase);
        layout.setBackgroundColor(Color.parseColor(bgColor));
      }

      // set Background Image(Title)
      ImageView imageView = (ImageView)baseActivity.findViewById(R.id.sgpTitleImageView);
      String str = settings.getTitleImage();
      if ((null != str) && (str.length() > 0)) {
        imageView.setImageDrawable(settings.loadDrawable(str));
      }
    } catch (Exception e) {
      if(settings.isDebug()) {
        showDebugMessage("SgpWebviewActivity.viewTitle: error :" + e.getMessage());
      }
    }
    return;
  }

  /**
   * check network
   */
  final void checkNetwork()
  {
    // Launch mode "1" skips the connectivity check. Retry (the first button) runs this check
    // again, so the dialog can repeat until the network comes up or the user cancels.
    if(settings.getLaunchMode().compareTo("1")==0 || SgpUtility.isNetworkAvailable(this)) {
      startSession();
    } else {
      String str[] = {getApplicationContext().getResources().getString(R.string.SGP_CAPTION_RERTY),
                      getApplicationContext().getResources().getString(android.R.string.cancel)};
      SgpUtility.showDialog(this,new onDialogFinishedListener() {
        @Override
        public void onDialogFinished(int which) {
          if(which==DialogInterface.BUTTON1) {
            checkNetwork();
          } else {
            SgpWebviewActivity.this.handleCancel();
          }
        }
      } , baseActivity.getString(R.string.SGP_MSG_ERR_NETWORK),null,str);
    }
    return;
  }

  /**
   * start session
   */
  final void startSession()
  {
    try
    {
      // The wait layout stays visible while the start-up below decides which screen follows.
      setContentView(R.layout.sgp_wait_activity_layout);
      menuEnabled = true;

      // check network
      if(settings.getLaunchMode().compareTo("1")!=0 && !SgpUtility.isNetworkAvailable(this))
      {
        // Either choice here cancels, and the start goes no further.
        String str[] = {getApplicationContext().getResources().getString(R.string.SGP_CAPTION_RERTY),
                        getApplicationContext().getResources().getString(android.R.string.cancel)};
        SgpUtility.showDialog(this,new onDialogFinishedListener() {
          @Override
          public void onDialogFinished(int which) {
            SgpWebviewActivity.this.handleCancel();
          }
        } , baseActivity.getString(R.string.SGP_MSG_ERR_NETWORK),null,str);
        return;
      }

      // A failing external-storage check ends the start-up on the storage error title.
      try {
        SgpUtility.checkExternalStorage(this);
      } catch (Exception e) {
        viewTitle(ID_TITLE_ERROR_EXTERNAL_STORAGE);
        return;
      }

      String url = null;
      Intent intent = getIntent();
      try {
        // A missing extra leaves url null. continuePlay then treats the empty scene as no scene
        // and falls back to the configured start URL.
        url = intent.getStringExtra("url");
      } catch(Exception e) {
        e.printStackTrace();
      }
      session.setScene(url);

      // An empty platform means no authentication step, so the page opens directly.
      if(settings.getPlatform().length()==0) {
        continuePlay();
      }
      else {
        // Without a stored auth code the user must choose how to start, through the title or the
        // two-button screen.
        if(session.isAuthCodeEmpty()) {
          viewTitle(0);
        }
        else
        {
          // A leftover purchase SKU is cleared first. In launch mode "2" billing recovery then
          // runs with no listener.
          if(session.getBuyingSku()!=null) {
            session.setBuyingSku(null);
            if("2".equals(settings.getLaunchMode())) {
              startBillingRecovery((SgpBillingRecovery.BillingRecoveryListener)null);
            }
          }
          // Restarts play with the stored term id and auth code; the outcome arrives in
          // startListener.
          play.start(startListener, session.getTermId(), session.getAuthCode(),null);
        }
      }
    } catch (Exception e) {
      if(settings.isDebug()) {
        showDebugMessage("SgpWebviewActivity.onCreate: error :" + e.getMessage());
      }
    }
  }

  /**
   * cancel
   */
  @SuppressWarnings("deprecation")
  final void handleCancel() {
    // Every error alert, failed network retry and missing web view ends the activity through this
    // method.
    cancelActivity();
    return;
  }

  /**
   * show first-screen
   */
  @SuppressWarnings("deprecation")
  private void showNewPlayScreen()
  {
  // create view
    setContentView(R.layout.sgp_first2_activity_layout);
    menuEnabled = true;

    try
    {
      // set default setting
      startMode = 0;
      // Layout example on a 1080x1920 display at density 3: a 540x480 title image scales to height
      // 960, so topHeight is (1920-960)/2 = 480. The buttons are 1080-60 = 1020 px wide, so a
      // 500x100 M-D image gets height 204. The M-D bottom margin becomes 480+12 = 492 and the FFT
      // margin 492+204 = 696.
      DisplayMetrics dm = getResources().getDisplayMetrics();

      // set Background Color
      String bgColor = settings.getFirstBackgroundColor();
      if (bgColor != null)
      {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.sgpFirst2Base);
        layout.setBackgroundColor(Color.parseColor(bgColor));
      }

      // set InfoMessage
      ImageView buttonImage = (ImageView)findViewById(R.id.sgpFirst2Info);
      Drawable img = settings.loadDrawable(settings.getTitleImage());
      buttonImage.setImageDrawable(img);
      buttonImage.invalidate();
      float mH = ((float)SgpUtility.getDisplayWidth(baseActivity)/(float)img.getIntrinsicWidth()) * (float)img.getIntrinsicHeight();
      int topHeight = (int)((SgpUtility.getDisplayHeight(baseActivity) - mH)/2.0f);

      // set M-D Button
      ImageButton imageButton = (ImageButton)findViewById(R.id.sgpFirst2BtnMD);
      img = settings.loadDrawable(settings.getFirst2MdImage());
      float viewW = (float)SgpUtility.getDisplayWidth(baseActivity) - (int) (dm.density * 20f);
      float viewH = (viewW/(float)img.getIntrinsicWidth())*(float)img.getIntrinsicHeight();
      imageButton.setImageDrawable(img);
      imageButton.getLayoutParams().width = (int)viewW;
      imageButton.getLayoutParams().height = (int)viewH;
      imageButton.setScaleType(ScaleType.FIT_XY);
      int btnMargin = topHeight + (int) (dm.density * 4f);
      MarginLayoutParams marginParams = (MarginLayoutParams)imageButton.getLayoutParams();
      marginParams.bottomMargin = btnMargin;
      imageButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The startMode guard ignores repeated taps once a start has begun. The MD mode recorded
          // here later makes request code 2 use a linked start.
          if(0==startMode)
          {
            startMode = FLAG_PLAY_NEW_MD;
            SgpUtility.requestAccountSelection(baseActivity);
          }
        }
      });
      imageButton.invalidate();

      // set F-F-T Button
      ImageButton imageButton2 = (ImageButton)findViewById(R.id.sgpFirst2BtnFFT);
      img = settings.loadDrawable(settings.getFirst2FftImage());
      imageButton2.setImageDrawable(img);
      float viewW2 = (float)SgpUtility.getDisplayWidth(baseActivity) - (int) (dm.density * 20f);
      float viewH2 = (viewW2/(float)img.getIntrinsicWidth()) * (float)img.getIntrinsicHeight();
      imageButton2.getLayoutParams().width = (int)viewW2;
      imageButton2.getLayoutParams().height = (int)viewH2;
      imageButton2.setScaleType(ScaleType.FIT_XY);
      // placed above the M-D button
      btnMargin +=(int)viewH;
      MarginLayoutParams marginParams2 = (MarginLayoutParams)imageButton2.getLayoutParams();
      marginParams2.bottomMargin = btnMargin;

      imageButton2.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if(0==startMode)
          {
            startMode = FLAG_PLAY_NEW_FFT;
            setContentView(R.layout.sgp_wait_activity_layout);
            menuEnabled = false;
            // The "portal" platform skips SgpPlay and calls the listener directly with fixed
            // strings, whose second value is treated as the url.
            if(settings.getPlatform().compareTo("portal")==0) {
              startListener.onStart("testTerm","testAuthCode");
            } else  {
              play.start(startListener, session.getTermId(),null, null);
            }
          }
        }
      });
      imageButton2.invalidate();
    } catch (Exception e) {
      if(settings.isDebug()) {
        showDebugMessage("SgpWebviewActivity.playNew: error :" + e.getMessage());
      }
    }
  }

  /**
   * show twin-screen
  */
  @SuppressWarnings("deprecation")
  final void showFirstScreen()
  {
    setContentView(R.layout.sgp_first_activity_layout);
    menuEnabled = true;
    // Four image slots are filled in order. A slot with no configured file is made INVISIBLE,
    // which keeps its layout space. The info slot must come before the M-D slot because it
    // computes the topHeight used for the M-D margin.
    try
    {
      Drawable img;
      int topHeight = 0;
      int viewId = 0;

      // set Image
      int[] imageId = {R.id.sgpFirstInfo,R.id.sgpFirstBtnMD,R.id.sgpFirstBtnFFTV,R.id.sgpFirstBtnFFT};
      String[] iFile = {settings.getFirstInfoImage(),settings.getFirstMdImage(),settings.getFirstFftvImage(),settings.getFirstFftImage()};
      int iCounter = 0;
      while(iCounter<imageId.length)
      {
        viewId = imageId[iCounter];
        ImageView view = (ImageView)findViewById(viewId);

        if((null!=iFile[iCounter]) && (iFile[iCounter].length()>0))
        {
          img = settings.loadDrawable(iFile[iCounter]);
          view.setImageDrawable(img);
          switch(iCounter)
          {
            case ID_FIRST_BTN_INFO:
              float mW = (float)SgpUtility.getDisplayWidth(baseActivity);
              float mH = (float)SgpUtility.getDisplayHeight(baseActivity);
              // mW is reused to hold the info image height scaled to the full display width. For a
              // 1080x1920 display and a 720x960 image that is 1440, so topHeight is 240 and the
              // M-D bottom margin becomes 250. Without an info file topHeight stays 0 and the
              // margin is 10.
              mW = (mW/(float)img.getIntrinsicWidth()) * (float)img.getIntrinsicHeight();
              topHeight = (int)((mH - mW)/2.0f);
              break;
            case ID_FIRST_BTN_MD:
              MarginLayoutParams btnMargin = (MarginLayoutParams)view.getLayoutParams();
              btnMargin.bottomMargin = topHeight+10;
              view.invalidate();
              break;
            default:
              break;
          }
        } else {
          view.setVisibility(View.INVISIBLE);
          view.invalidate();
        }
        iCounter++;
      }

      // set Background Color
      String bgColor = settings.getFirstBackgroundColor();
      if (bgColor != null) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.sgpFirstBase);
        layout.setBackgroundColor(Color.parseColor(bgColor));
      }

      // Reset only after the screen is built, so the buttons below react to the first tap.
      startMode=0;

      // set Buttons
      ImageButton iBtn = (ImageButton)findViewById(R.id.sgpFirstBtnFFT);
      iBtn.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if(0==startMode)
          {
            startMode = FLAG_PLAY_NEW_FFT;
            setContentView(R.layout.sgp_wait_activity_layout);
            menuEnabled = false;
            play.start(startListener, session.getTermId(),null, null);
          }
        }
      });

      iBtn = (ImageButton)findViewById(R.id.sgpFirstBtnFFTV);
      iBtn.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if(0==startMode)
          {
            startMode = FLAG_PLAY_NEW_FFTV;
            SgpUtility.requestAccountSelection(baseActivity);
          }
        }
      });

      iBtn=(ImageButton)findViewById(R.id.sgpFirstBtnMD);
      iBtn.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if(0==startMode)
          {
            startMode = FLAG_PLAY_NEW_MD;
            SgpUtility.requestAccountSelection(baseActivity);
          }
        }
      });
    } catch (Exception e) {
      if(settings.isDebug()) {
        showDebugMessage("SgpWebviewActivity.playNew: error :" + e.getMessage());
      }
    }
  }

  /**
   * continue play
  */
  final void continuePlay()
  {
    try
    {
      // Clearing the saved state means a later navigating error restores nothing from before this
      // start.
      startMode = 0;
      session.clearSavedState();
      // Launch mode "1" hands over to the configured start activity and closes this one without
      // creating a web view.
      if(settings.getLaunchMode().compareTo("1")==0) {
        Intent intent = new Intent();
        intent.setClassName(baseActivity.getApplication().getPackageName(),settings.getStartActivityName());
        baseActivity.startActivity(intent);
        finish();
      } else {
        String startUrl = session.getScene();
        // An empty scene falls back to the start URL. With a platform configured, the auth
        // parameters are appended after "?".
        if(startUrl==null||startUrl.length()==0)
        {
          if(settings.getPlatform().length()==0) {
            startUrl = settings.getStartUrl();//FFT
          } else  {
            startUrl = settings.getStartUrl() + session.appendAuthParams("?");//MD
          }
        }
        // Storing the chosen URL keeps it as the scene for a later reconnect, which reloads the
        // same page.
        session.setScene(startUrl);

        setContentView(R.layout.sgp_webview_activity_layout);
        menuEnabled = false;

        webView = (SgpWebView)findViewById(R.id.sgpWebView);
        if(null!=webView) {
          
          session.setWebView(webView);
          
          webView.attachActivity(this);
  
          // A fully transparent colour, so the layout behind shows through until the page draws.
          webView.setBackgroundColor(Color.parseColor("#00000000"));

          session.getAdManager();

          javaScriptInterface = new SgpJavaScriptInterface(SgpWebviewActivity.this);
          javaScriptInterface.preloadSounds(settings.getStringArray("sound_names"));
          
          // Screen settings are applied before the page loads.
          SgpUtility.applyScreenSetting(SgpWebviewActivity.this,SgpUtility.getScreenSetting(SgpWebviewActivity.this),false);

          webView.loadPage(startUrl);

        } else {
          handleCancel();
        }
      }
    } catch (Exception e) {
      if(settings.isDebug()) {
        showDebugMessage("SgpWebviewActivity.playContinue: error :" + e.getMessage());
      }
    }
  }

  /**
  * BillingRecoveryを起動する
  */
   public void startBillingRecovery(SgpBillingRecovery.BillingRecoveryListener listener) {

     // One recovery object is created on the first call and reused for every later call.
     if(null==billingRecovery) {
       billingRecovery = new SgpBillingRecovery(baseActivity);
     }
     if(null!=billingRecovery) {
       billingRecovery.start(listener);
     }
   }



  /*****************************************************************
   * override
  *****************************************************************/
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean ret = true;
    // Acts only on key release. The back key goes back in web history only when enabled, the
    // navigation bar is visible and there is history; every other case falls through to default
    // handling.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && settings.isBackKeyEnabled()) {
      if(null!=webView && webView.isNavigationBarVisible()) {
        if(webView.canGoBack()) {
          webView.goBack();
          return ret;
        }
      }
    }
    return super.dispatchKeyEvent(event);
  }

  public void showNewVersionDialog() {
    // The title is shown behind the link dialog, and closing the dialog in any way cancels the
    // activity.
    showDefaultTitle();
    String msg = baseActivity.getString(R.string.SGP_MSG_INFO_USE_NEW_VERSION);
    SgpUtility.showLinkDialog(baseActivity,new onDialogFinishedListener() {
      @Override
      public void onDialogFinished(int which) {
        SgpWebviewActivity.this.handleCancel();
      }
    } , msg,settings.getNewVersionUrl());
  }

  public void reconnect() {
    // The state saved here is cleared by continuePlay if the restart succeeds, or restored by
    // showErrorDialog if a navigating error occurs.
    session.saveState();
    startSession();
  }

  /**
   * onActivityResult
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onActivityResult(int requestCode,int resultCode,Intent data)
  {
    try
    {
      // Any negative result code takes this branch for every request except 1, and it resets
      // startMode so the start buttons work again.
      if(resultCode < 0 && requestCode != 1)
      {
        startMode = 0;//error for Cancel
        //Message
        if(requestCode==0 && null!=session.getPlayListener()) {
          String url = webView.getUrl();
          webView.loadPageInternal(url,false);
        }
      }
      else
      {
        switch(requestCode)
        {
          case 5:
            String url = webView.getUrl();
            webView.loadPageInternal(url,true);
            break;

          case 1:
            // For request 1, result 1 means game over and is reported to the play listener; any
            // other result reloads the current page.
            if(resultCode==1)
            {
              // game over
              if(null!=session.getPlayListener()) {
                session.getPlayListener().onGameOver();
              }
            } else {
              String newUrl = webView.getUrl();
              log(newUrl);
              webView.loadPageInternal(newUrl,true);
            }
            break;

          case 2:
            // The MD button links the chosen account to the existing auth code. FFTV, or any other
            // mode, starts fresh with the chosen account.
            if(startMode==FLAG_PLAY_NEW_MD) {
              String googleId = data.getStringExtra("googleId");
              play.startLinked(startListener, session.getTermId(),session.getAuthCode(), googleId, true);
            } else {
              String googleId = data.getStringExtra("googleId");
              play.start(startListener, session.getTermId(),null, googleId);
            }
            break;

          case 3:
            // State is saved first so a navigating error from this linked start can restore it.
            session.saveState();
            String googleId = data.getStringExtra("googleId");
            play.startLinked(startListener, session.getTermId(),null, googleId, true);
            break;

          case 4://for AccountLink
          // Results 200 and 201 show the linked message, formatted with the session's account id,
          // only when that id is not blank.
          if(resultCode==200 || resultCode==201) {
            String msgAfterEnter = getString(R.string.SGP_MSG_INFO_ACCOUNT_LINKED);
            String caption = session.getGoogleId();
            if(caption!=null && caption.trim().length()>0) {
              msgAfterEnter = String.format(msgAfterEnter, caption);
              SgpUtility.showProgressDialog(baseActivity ,msgAfterEnter);
            }
          }
          break;
        default:
          break;
        }
      }
    } catch (Exception e) {
      if(settings.isDebug()) {
        showDebugMessage("SgpWebviewActivity.onActivityResult: error :" + e.getMessage());
      }
      // Any exception here shows the error with code "AP" and kind 500, which displays
      // "CODE:AP500".
      showError("AP",500);
    }
    return;
  }

  /**
   * onCreate
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // play must exist before checkNetwork, because startSession may call it at once.
    play = new SgpPlay(this);
    checkNetwork();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * onDestroy
   */
  @Override
  public void onDestroy()
  {
    // The interface is released and the web view is detached from its clients and menu before
    // being destroyed, then nulled so later callbacks skip it.
    if(null!=javaScriptInterface) {
      javaScriptInterface.release();
    }
    if(null!=webView) {
      webView.stopLoading();
      webView.setWebChromeClient(null);
      webView.setWebViewClient(null);
      unregisterForContextMenu(webView);
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  /**
   * onStart
   */
  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * onLongPress
   */
  @Override
  public void onLongPress(MotionEvent e)
  {
    // Long press opens the options menu only while the current screen enables it.
    if(menuEnabled) {// call menu view
      baseActivity.openOptionsMenu();
    }
    return;
  }

  /**
   * onPause
   */
  @Override
  public void onPause()
  {
    if(null!=webView) {
      try {
        // Called through reflection; any failure, such as a missing method, is only printed.
        Method method = webView.getClass().getMethod("onPause");
        method.invoke(webView);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if(webView!=null) {
      // Tells the page script to stop vibration, sound effects and background music while the
      // activity is paused.
      webView.loadUrl("javascript:OOSoundManager.stopVibrate();");
      webView.loadUrl("javascript:OOSoundManager.stopSe();");
      webView.loadUrl("javascript:OOSoundManager.stopBgm();");
    }

    isFinishing();
    if(null!=javaScriptInterface) {
      javaScriptInterface.pauseMusic();
    }
    super.onPause();
  }

  /**
   * onRestart
   */
  @Override
  public void onRestart()
  {
    // After a restart, onResume runs next and calls resumeMusic again.
    super.onRestart();
    if(null!=javaScriptInterface) {
      javaScriptInterface.resumeMusic();
    }
  }

  /**
   * onResume
   */
  @Override
  public void onResume()
  {
    super.onResume();

    if(null!=javaScriptInterface) {
      javaScriptInterface.resumeMusic();
    }

    // The pending reload happens only while the ad manager exists and reports ads enabled.
    if(reloadPending)
    {
      reloadPending = false;
      if(null!=session.getAdManager() && session.getAdManager().isAdEnabled()) {
        webView.reload();
      }
    }
    resumePending = true;

    if(null!=webView) {
      try {
        Method method = webView.getClass().getMethod("onResume");
        method.invoke(webView);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  @Override
  public void onLowMemory() {
  }

  /**
   * onWindowFocusChanged
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {

    // Only the first focus gain after a resume posts the correction, delayed by 500 ms; later
    // focus changes do nothing until the next resume.
    if(hasFocus && resumePending) {
      resumePending = false;
      new Handler().postDelayed(new ScreenCorrectionHandler(),500);
    }
  }

  /**
   * ScreenCorrectionHandler
   */
  class ScreenCorrectionHandler implements Runnable
  {
    @Override
    public void run()
    {
      // Opens a progress dialog and dismisses it at once.
      SgpUtility.showProgressDialog(SgpWebviewActivity.this.baseActivity,"Resume!").dismiss();
    }
  }
}
