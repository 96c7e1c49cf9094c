/*
 * Hosts a game's web pages inside a WebView subclass and ties page loads to the activity's
 * navigation bar, wake lock, billing recovery and a reload-retry timer. attachActivity must be
 * called first: it reads URL lists from the activity's config, builds the navigation bar and
 * installs the clients whose callbacks drive everything else. Each page start stops and restarts a
 * 30-second wait timer, updates the wake lock and the bar, and may route the URL through billing
 * recovery before loading it. JavaScript alert() strings act as commands forwarded to
 * SgpJavaScriptInterface, and confirm() answers sound queries. The flags ignoreNextLoad,
 * pendingReloadUrl and currentUrl are shared between loadPageInternal and the recovery callback so
 * that a reload triggered by recovery is not handled twice.
 */
package com.solrodex.sgp.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpHttp;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.activity.SgpWebviewActivity;
import com.solrodex.sgp.billing.SgpBillingRecovery;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SgpWebView extends WebView {

	/**
	 * Seconds a page may take between its start and its finish before the retry dialog appears;
	 * converted to milliseconds in setWaitEndTime, so 30 gives a 30000 ms deadline.
	 */
	private static int waitTimeoutSeconds = 30;

	//****************************************************
	// JS->JAVA用コマンド
	//****************************************************
	static String registAccountCommand = "regist_account";
	/**
	 * Each command string is matched against alert() or confirm() text in the chrome client; names
	 * ending in Prefix are matched at the start of the message and the rest becomes the argument.
	 */
	static String changeAccountCommand = "change_account";
	static String startBillingCommand = "start_billing"; // 課金開始コマンド
	static String getSoundCommand = "get_sound"; // サウンドチェックコマンド
	static String soundOnCommand = "sound_on"; // サウンド有効コマンド
	static String soundOffCommand = "sound_off"; // サウンド無効コマンド
	static String playBgmPrefix = "play_bgm:"; // BGM再生コマンド
	static String stopBgmCommand = "stop_bgm"; // BGM停止コマンド
	static String playSePrefix = "play_se:"; // SE再生プレフィックス
	static String stopSeCommand = "stop_se"; // SE停止コマンド
	static String toClipboardPrefix = "to_clipboard:"; // クリップボードにコピーするコマンド
	static String viewOfferWallCommand = "view_offer_wall"; // オファーウォール表示コマンド
	static String restartCommand = "restart"; // ゲーム再起動コマンド
	
	// プロパティ
	private String logTag = null;
	/**
	 * Stays null until attachActivity runs, and almost every method dereferences it.
	 */
	SgpWebviewActivity activity = null; // SGPアクティビティ
	SgpJavaScriptInterface jsInterface = null; // JS実装インターフェースクラスインスタンス
	private WebViewAppNavigationButtonManager navigationButtonManager = null; // ナビゲーションバーボタンマネージャ
	private String[] navigationBarHiddenUrls = null; // ナビゲーションバー非表示URLリスト
	/**
	 * URL fragments; a long-pressed image whose URL contains one of them after position 0 offers a
	 * save dialog.
	 */
	String[] saveImageUrls = null; // 保存対象のURLリスト
	String[] noTitleUrls = null; // タイトル不要のURLリスト
	private String[] sendReceiptUrls = null;	// レシート送信URLリスト
	private String[] sendWakeLockUrls = null;	// WakeLock対象URLリスト
	/**
	 * Holds the application context, not the one passed in; used for toasts, SgpHttp and
	 * SgpConfig.
	 */
	Context context = null;
	/**
	 * Set to the URL whose page is starting in handleNotificationIntent, and cleared when a load
	 * or billing recovery completes; a null value lets recovery force a reload.
	 */
	String currentUrl = null;
	/**
	 * URL just reloaded after billing recovery; the next plain load of the same URL is skipped
	 * once.
	 */
	String pendingReloadUrl = null;
	/**
	 * When true, the next loadPageInternal call returns without doing anything and resets the
	 * flag.
	 */
	Boolean ignoreNextLoad = false;
	/**
	 * Non-null while a retry dialog is showing; setWaitEndTime reads it to avoid arming a new
	 * deadline over an open dialog.
	 */
	private AlertDialog retryDialog = null;
	/**
	 * Reference to the running timer task; startWaitTimer only creates a new task while this is
	 * null, and showRetryDialog clears it when the task ends.
	 */
	private WaitTimerThread waitTimerThread = null;
	/**
	 * Absolute deadline in epoch milliseconds, or 0 meaning no timer is armed; read and written
	 * only through synchronized accessors because the timer task polls it from a background
	 * thread.
	 */
	private long waitEndTime = 0;
	/**
	 * URL most recently reported by onReceivedError; a page start for that same URL forces the bar
	 * visible.
	 */
	String errorUrl = null;
	
	/**
	 * Lets the anonymous dialog listener reach this view for reload.
	 */
	SgpWebView selfView = null;

	/**
	 * コンストラクタ.
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SgpWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor keeps the application context and the self reference the same way.
		this.context = context.getApplicationContext();
		selfView = this;
	}
	/**
	 * コンストラクタ.
	 * @param context
	 * @param attrs
	 */
	public SgpWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context.getApplicationContext();
		selfView = this;
	}
	/**
	 * コンストラクタ.
	 * @param context
	 */
	public SgpWebView(Context context) {
		super(context);
		this.context = context.getApplicationContext();
		selfView = this;
	}
	/**
	 * リトライダイアログを表示します.
	 * @param showFlg
	 */
	private synchronized void showRetryDialog(boolean showFlg) {
		// Called from the timer task's onPostExecute on the UI thread; a dialog is only created
		// when the timeout fired and none is already open.
		if( showFlg && retryDialog == null ) {
			String positive, negative;
			positive = activity.getApplicationContext().getString(R.string.SGP_CAPTION_RERTY);
			negative = activity.getApplicationContext().getResources().getString(android.R.string.cancel);
			String[] btn = {positive, negative};

			String message = activity.getString( R.string.SGP_MSG_CONFIRM_WEBVIEW_RELOAD );

			// リトライダイアログを表示。
			retryDialog = SgpUtility.showDialog(activity, new SgpUtility.onDialogFinishedListener() {
				@Override
				public void onDialogFinished(int id) {
					switch( id )
					{
						case DialogInterface.BUTTON_POSITIVE:
							try
							{
								// Retry reloads the current page, which restarts the timer through
								// onPageStarted.
								selfView.reload();
							}
							catch( Exception e )
							{
							}
							break;
						default:
							// 処理しない
							break;
					}
				}
			}, message, null, btn );
		}
		// Runs whether or not a dialog was shown, because the task has finished either way;
		// clearing the reference allows startWaitTimer to create the next task.
		if( waitTimerThread != null )
			waitTimerThread = null;
	}
	/**
	 * ナビゲーションバーの非表示状態を判断します.
	 * @param urlStr
	 * @return
	 */
	private boolean shouldHideNavigationBar(String urlStr) {
		// Decides visibility from config and URL lists; false means the bar is shown. Example:
		// with start URL set and an entry "area=3", a URL with query "area=1_3" splits into
		// ["1","3"], matches "3" and hides the bar.
		boolean result = false;

		// data:url スキーマは処理しない。
		if( urlStr.indexOf("data:") == 0 )
			return result;

		// START_URLが未取得の場合
		if( activity.getConfig().getStartUrl().length() == 0 ) {
			// メニュー表示フラグだけで非表示にする。
			String hideMenu = activity.getConfig().getString( "GS_MENU_HIDE" );
			// Comparison is case-insensitive, so "TRUE" also hides the bar.
			if( hideMenu != null && hideMenu.toLowerCase().compareTo("true") == 0 ) {
				result = true;
			}
		}
		else {
			// ログ保存
			activity.log(urlStr);
			// urlを解析する。
			URL url = null;
			try {
				// Parsing is needed to read the query string for the key=value entries below.
				url = new URL(urlStr);
			} catch (MalformedURLException e) {
				activity.getConfig().logError( logTag, e.getMessage() );
				// A URL that cannot be parsed (e.g. about:blank) is handled like data: and shows the bar.
				return result;
			}
			// トップページURLの場合
			if( urlStr.replace( "?" + url.getQuery(), "" ).compareTo(activity.getConfig().getTopPageUrl()) == 0 ) {
				// 表示しない
				result = true;
			}
			else {
				// 特殊書式の表示条件が設定されている場合
				if( navigationBarHiddenUrls != null && navigationBarHiddenUrls.length > 0 ) {
					// Entries are checked in order and the first one that hides the bar ends the
					// loop.
					result = false;
					for( int i = 0; i < navigationBarHiddenUrls.length; i++ ) {
						// An entry with '=' after its first character is read as key=value; an
						// entry starting with '=' falls to the substring test instead.
						if( navigationBarHiddenUrls[i].indexOf('=') > 0 ) {
							String[] areaDef = navigationBarHiddenUrls[i].split("=");
							String[] areas = null;
							String del = "_";
							// With no query string, areas stays null and this entry cannot hide
							// the bar.
							if( url.getQuery() != null ) {
								String query = url.getQuery();
								String[] queries = query.split("&");
								for( int j = 0; j < queries.length; j++ ) {
									if( queries[j].indexOf( areaDef[0] + "=" ) == 0 ) {
										// Only the first query parameter starting with the key is
										// used; its value is split on underscores into separate
										// area names.
										areas = queries[j].split("=", -1)[1].split(del);
										break;
									}
								}
							}
							// QueryにArea指定がない場合は表示する。
							if( areas != null )
							{
								// 一致したら非表示
								for( int j = 0; j < areas.length; j++ ) {
									// An area must equal the entry's value exactly, not just
									// contain it.
									if( areas[j].compareTo(areaDef[1]) == 0 ) {
										result = true;
										break;
									}
								}
							}
							if( result )
								break;
						}
						else {
							// Entries without '=' hide the bar when they appear anywhere in the
							// full URL.
							if( urlStr.indexOf(navigationBarHiddenUrls[i]) >= 0 ) {
								result = true;
								break;
							}
						}
					}
				}
				else {
					// 特殊書式の表示条件もなかったら表示する
					result = false;
				}
			}
		}
		return result;
	}
	/**
	 * Wake Lockリクエスト
	 * @param urlStr
	 */
	final void handleWakeLockUrl( String urlStr ) {
		// data: URLs leave the wake lock as it is.
		if( urlStr.indexOf("data:") == 0 )
			return;

		boolean lock = false;
		// The wake lock is held only while the current URL contains one of the configured
		// fragments; any other page releases it.
		if( sendWakeLockUrls != null && sendWakeLockUrls.length > 0) {
			for( int i = 0; i < sendWakeLockUrls.length; i++ ) {
				if( urlStr.indexOf(sendWakeLockUrls[i]) >= 0 ) {
					lock = true;
					break;
				}
			}
		}
		if( lock )
			activity.acquireWakeLock();
		else
			activity.releaseWakeLock();
	}
	/**
	 * 通知起動アプリへのIntent
	 * @param urlStr
	 */
	final void handleNotificationIntent(String urlStr) {
		
		if( urlStr.indexOf("data:") == 0 )
			return;
		
		// Recorded before the receipt check so the billing recovery callback can tell whether a
		// page is already being shown.
		currentUrl = urlStr;
		boolean menuShouldShown = false;

		// レシート送信対象URLの場合
		if( urlStr.indexOf(activity.getConfig().getReceiptCheckUrl()) == 0 ) {
			menuShouldShown = true;
		}
		else {
			// Besides the receipt-check URL prefix, any URL containing a configured fragment also
			// routes through billing recovery.
			if( sendReceiptUrls != null && sendReceiptUrls.length > 0) {	
				for( int i = 0; i < sendReceiptUrls.length; i++ ) {
					if( urlStr.indexOf(sendReceiptUrls[i]) >= 0 )
					{
						menuShouldShown = true;
						break;
					}
				}
			}
		}
		if( menuShouldShown ) {
			// The activity's launch intent is stored in the app bean the first time a matching URL
			// is seen.
			Intent intent = (Intent)activity.getAppBean().getExtra("Intent"); 
			if( intent == null )
			{
				intent = activity.getIntent();
				// An intent carrying a "from" extra is stored and this load is not routed through
				// recovery; a later matching URL finds the stored intent and proceeds.
				if( intent.hasExtra("from") )
				{
					activity.getAppBean().putExtra("Intent", intent);
					// log
					if( activity.getConfig().isDebug() )
					{
						Toast toast = Toast.makeText( context, "Starting from GCM", Toast.LENGTH_LONG );
						toast.show();
					}
					return;
				}
			}
			// Passing true sends the load through billing recovery in loadPageInternal.
			loadPageInternal(urlStr, menuShouldShown);
		}
	}
	/**
	 * ナビゲーションバーの表示を更新します.
	 * @param urlStr
	 */
	final void updateNavigationBar(String urlStr) {
		// 画面遷移直後にSEとBGMを止める。
		if( jsInterface != null )
		{
			// Sounds started by the previous page are stopped on every navigation.
			jsInterface.stopAllSe();
			jsInterface.stopMusic();
		}

		boolean hide = shouldHideNavigationBar(urlStr);
		setHideNaviBar( hide );
	}
	/**
	 * 画像保存の確認ダイアログを表示します.
	 * @param url
	 */
	final void confirmSaveImage(final String url) {
		// The image file name is the path from its last slash, slash included: "/img/a/b.png"
		// gives "/b.png", appended to the public Pictures directory.
		try {
			URL imgUrl = new URL(url);
			String storageDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getAbsolutePath();
			String path = imgUrl.getPath();
			String imgFileName = path.substring(path.lastIndexOf('/'));
			String confirmTxt;

			// An existing file of that name switches the prompt to the overwrite message.
			if( new File( storageDir + imgFileName ).exists() )
			{
				confirmTxt = activity.getConfig().getString( "SGP_MSG_CONFIRM_SAVE_IMG_OVERWRITE" );
			}
			else
			{
				confirmTxt = activity.getConfig().getString( "SGP_MSG_CONFIRM_SAVE_IMG" );
			}

			// Final so the dialog and download listeners can use it.
			final String savePath = storageDir + imgFileName;
			SgpUtility.showConfirmDialog(activity, new SgpUtility.onDialogFinishedListener() {
				@Override
				public void onDialogFinished(int id) {
					switch( id )
					{
						case DialogInterface.BUTTON_POSITIVE:
							// インターネットに接続して画像をダウンロード。
							new SgpHttp(activity).download(new SgpHttp.OnDownloadFinishedListener() {

								@Override
								public void onDownloadFinished( String result ) {

									String resultTxt;
									// A null download result means failure and shows the generic
									// error with its code; otherwise the result is formatted into
									// the saved message.
									if( result == null ) {
										resultTxt = activity.getString( R.string.SGP_MSG_ERR_OTHER );
										resultTxt += "\nCODE:SGPWV01";
									}
									else {
										resultTxt = String.format( activity.getConfig().getString( "SGP_MSG_INFO_SAVE_IMG" ), result );
									}
									SgpUtility.showMessage( activity, resultTxt );
								}
							}, url, savePath );
							break;
						default:
							// 処理しない
							break;
					}
				}
			}, confirmTxt);


		} catch (MalformedURLException e) {
			// Malformed URLs are only logged; the user sees nothing.
			activity.getConfig().logError( logTag, e.getMessage() );
			// エラーダイアログを表示しない。
			return;
		}
	}
	/**
	 * ページのロード完了を処理します.
	 */
	final void onPageLoadEnd() {
	}
	/**
	 * If a retry dialog is open, the deadline is 0, so a timer task started now ends at once
	 * without showing another dialog.
	 */
	private synchronized void setWaitEndTime() {
		if( retryDialog == null )
			waitEndTime = Calendar.getInstance().getTimeInMillis() + (waitTimeoutSeconds * 1000);
		else
			waitEndTime = 0;
	}
	private synchronized void clearWaitEndTime() {
		waitEndTime = 0;
	}
	private synchronized long getWaitEndTime() {
		return waitEndTime;
	}
	/**
	 * Calling this while a task is running only moves the deadline forward, because the task
	 * rereads it on every poll.
	 */
	final void startWaitTimer() {
		setWaitEndTime();

		// A new task is started only when none is running, and any leftover dialog is dismissed
		// first.
		if( waitTimerThread == null ) {
			// 現在表示中のダイアログを消す。
			dismissRetryDialog();

			waitTimerThread = new WaitTimerThread();
			waitTimerThread.execute();
		}
	}
	/**
	 * Setting the deadline to 0 makes a running task exit and return false, so no dialog appears.
	 */
	final void stopWaitTimer() {
		clearWaitEndTime();
		dismissRetryDialog();
	}
	/*/////////////////////////////////////////////////////////////////////////
	// Setter / Getter
	/////////////////////////////////////////////////////////////////////////*/	
	
	final void setHideNaviBar(boolean hide) {
		LinearLayout base = (LinearLayout)activity.findViewById(R.id.sgpWebviewNavigationbarF);
		// The bar container is looked up in the activity each time; without it the call does
		// nothing.
		if(base == null) return;
		if( hide ) {
			base.setVisibility(View.GONE);
		}
		else {
			base.setVisibility(View.VISIBLE);
			base.invalidate();
		}
	}
	private void dismissRetryDialog() {
		if( retryDialog != null )
		{
			try
			{
				retryDialog.dismiss();
			}
			catch( Exception e )
			{
			}
			retryDialog = null;
		}
	}

	/**
	 * Polls the shared deadline every 100 ms in the background and reports on the UI thread
	 * whether the deadline passed.
	 */
	class WaitTimerThread extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... param) {
			boolean showRetry = false;
			boolean isWaiting = true;
			while( isWaiting )
			{
				// A deadline of 0 means the timer was stopped and ends the loop without a retry.
				long endTime = getWaitEndTime();
				if( endTime == 0)
					isWaiting = false;
				else
				{
					// Only passing the deadline ends the wait with a retry; a deadline moved
					// forward keeps it waiting.
					if( Calendar.getInstance().getTimeInMillis() > endTime )
					{
						showRetry = true;
						isWaiting = false;
					}
					else
					{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Rechecked so a stop that comes right after the timeout still suppresses the dialog.
			if( getWaitEndTime() == 0)
				return false;
			else
				return showRetry;
		}
		protected void onPostExecute(Boolean result)
		{
			// Runs on the UI thread, so the dialog can be built here.
			showRetryDialog(result);
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	public void attachActivity(SgpWebviewActivity activity)
	{
		try
		{
		// Everything up to creating the JS interface runs inside one try; a failure there is
		// logged and the clients below are still installed.
		this.activity = activity;
		logTag = getClass().getSimpleName();

		// Lists are read only while null, so a second attach keeps the first ones.
		if( navigationBarHiddenUrls == null )
			navigationBarHiddenUrls = this.activity.getConfig().getStringArray( "navigationbar_hidden_urls" );
		if( saveImageUrls == null )
			saveImageUrls = this.activity.getConfig().getStringArray( "save_image_urls" );
		if( noTitleUrls == null )
			noTitleUrls = this.activity.getConfig().getStringArray( "no_title_urls" );
		if( sendReceiptUrls == null )
			sendReceiptUrls = this.activity.getConfig().getStringArray( "send_receipt_urls" );
		if( sendWakeLockUrls == null )
			sendWakeLockUrls = this.activity.getConfig().getStringArray( "send_wake_lock_urls" );

		// 縦スクロールバーをコンテンツに重ねて表示する。
		setVerticalScrollbarOverlay(true);

		// Page scripts must run for the alert and confirm commands below to work.
		getSettings().setJavaScriptEnabled(true);
		// WebStorage有効化
		getSettings().setDomStorageEnabled(true);

		int id = this.activity.getConfig().getLayoutId("navigationbar_f_layout");
		// The inflated layout's root must be a WebViewAppNavigationButtonManager; it gets this
		// view and its URL list before being added.
		navigationButtonManager = (WebViewAppNavigationButtonManager)this.activity.getLayoutInflater().inflate( id, null );
		navigationButtonManager.setWebView(this);
		navigationButtonManager.setUrlStrings(this.activity.getConfig().getStringArray("navigationbar_urls"));
		LinearLayout base = (LinearLayout)this.activity.findViewById(R.id.sgpWebviewNavigationbarF);
		if( base != null ) {
			base.addView(navigationButtonManager);
			// The bar starts hidden until the first page decides its visibility.
			base.setVisibility(View.GONE);
		}
		// ナビゲーションのボタンを画面幅に均等に並べる
		id = this.activity.getConfig().getResourceId( "navibutton_layout", "id");
		LinearLayout ll = (LinearLayout)this.activity.findViewById(id);
		if( ll != null )
		{
			int childCount = ll.getChildCount();
			if( childCount > 0 )
			{
				int width = SgpUtility.getDisplayWidth(this.activity);
				// Buttons share the display width equally and keep a 16:11 ratio: a 1080 px width
				// with 4 buttons gives 270 px wide and 270/16*11 = 185.6, truncated to 185 px
				// high.
				int buttonWidth = width / childCount;
				int buttonHeight = (int)(((float)buttonWidth / (float)16) * (float)11);

				for (int i =0; i < childCount; i++) {
					ImageButton v = (ImageButton)ll.getChildAt(i);
					v.getLayoutParams().height = buttonHeight;
					v.getLayoutParams().width = buttonWidth;
					v.setScaleType(ImageView.ScaleType.FIT_XY);
					v.invalidate();
					// With no start URL, every button after the first is made INVISIBLE, which
					// keeps its space in the row.
					if (i > 0) {
						if (this.activity.getConfig().getStartUrl().length() == 0) {
							v.setVisibility(View.INVISIBLE);
						}
					}
				}

				// The bar height is the row's top padding plus one button height.
				base.getLayoutParams().height = ll.getPaddingTop() +  buttonHeight;
			}
		}

		jsInterface = new SgpJavaScriptInterface( this.activity );

		}
		catch( Exception e )
		{
			// Errors during setup are only logged, so the view may be left without a JS interface
			// or a bar.
			this.activity.getConfig().logError( logTag, e.getMessage() );
		}

		// Page events feed the wait timer, progress indicator, bar and billing flow.
		setWebViewClient( new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url) {
				// ウェイトタイマー・リトライダイアログを消す。
				stopWaitTimer();
				// Stopping the timer first ensures a finished page never shows the retry dialog.
				super.onPageFinished(view, url);
				// フォーカスを要求する。
				view.requestFocus(View.FOCUS_DOWN);
				LinearLayout progress = (LinearLayout)activity.findViewById(R.id.sgpWebviewProgress);
				if( progress != null )
				{
					if( progress.getVisibility() == View.VISIBLE )
						progress.setVisibility(View.GONE);
				}

				onPageLoadEnd();

				// タイトルが取得できなかった場合
				if( view.getTitle() == null ) {

					// A page without a title is checked with a second HTTP request only when it
					// lies under the base URL and is not a file: URL.
					boolean match = false;

					// OLパスから開始されていること
					if( url.indexOf(activity.getConfig().getBaseUrl()) == 0 ) {
						// ファイルスキーマでないこと
						if( url.indexOf("file:") != 0 )
							match = true;
					}
					// NoTitle対象リストとの一致判定
					if( match && noTitleUrls != null ) {
						for( int i = 0; i < noTitleUrls.length; ++i ) {
							// A no-title entry must appear after the start of the URL to exclude
							// it.
							if( url.indexOf(noTitleUrls[i]) > 0 ) {
								match = false;
								break;
							}
						}
					}
					if( match ) {
						// The same URL is fetched again and the status code decides the follow-up.
						SgpHttp sgpHttp = new SgpHttp(context);
						sgpHttp.get(new SgpHttp.OnGetFinishedListener(){
							@Override
							public void onGetFinished(int responseCode, String responseText) {

								boolean showNavigationBar = false;

								switch( responseCode ) {
									// A 200 response changes nothing.
									case HttpURLConnection.HTTP_OK:
										// 情報が取得できていたらOKとする。

										if( responseText != null )
										{
											// ページ中身あり
											int length = responseText.length();
										}

										break;
									// A 404 shows the navigation bar so the user can leave the
									// page.
									case HttpURLConnection.HTTP_NOT_FOUND:
										showNavigationBar = true;
										break;
									// Status 499 opens the new-version dialog and skips the bar
									// handling.
									case 499:
										activity.showNewVersionDialog();
										return;
									default:
										break;
								}

								if( showNavigationBar ) {
									setHideNaviBar( false );
								}
							}
						}, url );
					}
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Any previous deadline is cleared before this page's work; startWaitTimer at the
				// end arms a new one.
				stopWaitTimer();
				super.onPageStarted(view, url, favicon);
				LinearLayout progress = (LinearLayout)activity.findViewById(R.id.sgpWebviewProgress);
				if( progress != null )
				{
					if( progress.getVisibility() != View.VISIBLE )
						progress.setVisibility(View.VISIBLE);
				}

				// WakeLockリクエスト
				handleWakeLockUrl( url );

				// handle GCM Intent
				handleNotificationIntent( url );

				// エラーを起こしたURLならナビゲーションバーを表示
				// それ以外はナビゲーションバー制御
				if( errorUrl != null && errorUrl.compareTo(url) == 0 )
				{
				    // When the page that failed last time starts again, the bar is shown instead
				    // of applying the URL rules.
				    setHideNaviBar( false );
				}
				else
				{
					updateNavigationBar( url );
				}
				// ウエイトタイマーを起動しておき、一定時間後に再読み込みするかどうか確認するダイアログを表示する。
				startWaitTimer();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
			                            String description, String failingUrl) {

				stopWaitTimer();

				// The code is only passed on as text, for example "errorCode:-2".
				String msg = String.format( "errorCode:%d", errorCode );

				activity.onLoadError( msg );

				// エラーを起こしたURLを覚えておく。
				errorUrl = failingUrl;
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// ロード中表示を消す。
				LinearLayout progress = (LinearLayout)activity.findViewById(R.id.sgpWebviewProgress);
				if( progress != null )
				{
					if( progress.getVisibility() == View.VISIBLE )
						progress.setVisibility(View.GONE);
				}

				// URLs under the base URL stay in this view; all others go to another app.
				if( url.indexOf(activity.getConfig().getBaseUrl()) == 0 ) {
					if( !SgpUtility.isNetworkAvailable(SgpWebView.this.activity) ) {
						// ネットワーク未接続の場合
						// リトライするか確認する。
						loadPage( url );
					}
					// Returning false lets the WebView load the URL itself; when offline, loadPage
					// is called first and shows its retry dialog.
					return false;
				}
				else {
					// 別のアプリで開く
					try {
						// NO_HISTORY keeps the external activity off the back stack.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
						activity.startActivity(intent);
					} catch( ActivityNotFoundException e ) {
						String appId = null;
						// If no app can open the link, some schemes fall back to a store page for
						// a known package.
						if( url.startsWith("kakaolink://") ) {
							appId = "com.kakao.talk";
						}
						else if( url.startsWith( "sol" ) && url.indexOf("://games.example") > 0 ) {
							int index = url.indexOf(":");
							if( index > 0 )
							{
								try {
									appId = "com.example.game.android." + url.substring(3, index);
								} catch( Exception e1 ) {
								}
							}
						}
						if( appId != null ) {
							// The store details page for that package is opened the same way;
							// failure there is ignored.
							String market = "https://play.google.com/store/apps/details?id=" + appId;
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
								intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
								activity.startActivity(intent);
							} catch( Exception e1 ) {
							}
						}
					} catch( Exception e1 ) {
					}
				}
				// True tells the WebView not to load URLs handed to other apps.
				return true;
			}
		});

		setWebChromeClient( new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(
					ConsoleMessage consoleMessage ) {

				// 設定はログ出力の場合のみ
				if( activity.getConfig().getLogLevel() == 2 ) {
					// Messages are logged only when the config log level is 2, and only when their
					// text is non-null.
					if( consoleMessage.message() != null )
					{
						if( consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR ) {
							Log.e( "Web Console", consoleMessage.message() );
						}
						else if( consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING ) {
							Log.w("Web Console", consoleMessage.message() );
						}
						else {
							Log.d("Web Console", consoleMessage.message() );
						}
					}
				}
				// Always reports the message as handled, whatever the log level.
				return true;
			}

			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				try {

					// Commands are checked in order; the first match calls the JS interface and
					// the alert shows nothing.
					if( message.compareTo(registAccountCommand) == 0 ) {
						jsInterface.checkAccountLinked();
						return true;
					}
					if( message.compareTo(changeAccountCommand) == 0 ) {
						jsInterface.requestAccountLink();
						return true;
					}
					if( message.compareTo(startBillingCommand) == 0 ) {
						jsInterface.openSettings();
						return true;
					}
					if( message.compareTo( soundOnCommand ) == 0 ) {
						jsInterface.isConnected(true);
						return true;
					}
					if( message.compareTo( soundOffCommand ) == 0 ) {
						jsInterface.isConnected(false);
						return true;
					}
					// Prefix commands pass the rest of the text on: "play_bgm:title" plays
					// "title".
					if( message.indexOf( playBgmPrefix ) == 0 ) {
						String resourceName = message.substring( playBgmPrefix.length());
						jsInterface.playMusic(resourceName);
						return true;
					}
					if( message.compareTo( stopBgmCommand ) == 0 ) {
						jsInterface.stopMusic();
						return true;
					}
					if( message.indexOf( playSePrefix ) == 0 ) {
						String resourceName = message.substring( playSePrefix.length());
						jsInterface.playSe(resourceName);
						return true;
					}
					if( message.compareTo( stopSeCommand ) == 0 ) {
						jsInterface.stopAllSe();
						return true;
					}
					if( message.indexOf( toClipboardPrefix ) == 0 ) {
						message = message.substring( toClipboardPrefix.length() );
						jsInterface.copyToClipboard(message);
						return true;
					}
					if( message.compareTo( viewOfferWallCommand ) == 0 ) {
						jsInterface.dismissWebView();
						return true;
					}
					if( message.compareTo( restartCommand ) == 0 ) {
						activity.reconnect();
						return true;
					}
					// Text that is not a command shows a native dialog with only an OK button.
					new AlertDialog.Builder(activity)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create()
							.show();
				} finally {
					// The alert is answered here, even when a command threw, so the page script
					// resumes without waiting for the dialog.
					result.confirm();
				}
				return true;
			};
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// 応答前に例外が発生した場合はキャンセルする
				boolean cancel = true;
				try {
					// The sound query is answered at once: confirm when enabled, cancel when
					// disabled or when there is no JS interface.
					if( message.compareTo(getSoundCommand) == 0) {
						boolean enabled = false;
						if( jsInterface != null )
							enabled = jsInterface.isFeatureEnabled();
						cancel = false;
						if( enabled )
							result.confirm();
						else
							result.cancel();
						return true;
					}

					// Cleared just before the dialog takes over answering, so the finally block
					// does not cancel a result the buttons still own.
					cancel = false;
					new AlertDialog.Builder(activity)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok,
									new AlertDialog.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											result.confirm();
										}
									})
							.setNegativeButton(android.R.string.cancel,
									new AlertDialog.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											result.cancel();
										}
									})
							.create()
							.show();
				} finally {
					// Cancels only if an exception came before either answering path was reached.
					if (cancel) result.cancel();
				}
				return true;
			}
		});

		// 長押し
		setOnLongClickListener( new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long press either offers to save an image or opens the options menu.
				WebView.HitTestResult hit = null;
				String url = null;
				boolean show = false;
				// Image saving can be turned off in config, which sends every long press to the
				// menu branch.
				if( !activity.getConfig().isImageSaveDisabled() ) {
					hit = ((WebView)v).getHitTestResult();
					if( hit != null && hit.getType() == HitTestResult.IMAGE_TYPE ) {
						url = hit.getExtra();
						// The image URL must contain a configured fragment after position 0.
						for( int i = 0; i < saveImageUrls.length; i++ ) {
							if( url.indexOf(saveImageUrls[i]) > 0 ) {
								show = true;
								break;
							}
						}
					}
				}
				if( show ) {
					confirmSaveImage(url);
				}
				else {
					// The options menu opens only while the bar is visible.
					LinearLayout ll = (LinearLayout)activity.findViewById(R.id.sgpWebviewNavigationbarF);
					if( ll != null )
					{
						if( ll.getVisibility() == View.VISIBLE )
						{
							// ここでオプションメニューを起動させる。
							activity.openOptionsMenu();
						}
					}
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		} );
	}
	/**
	 * パスを受け取って読み込む前にネットワーク接続判定、リクエストヘッダーを追加します.
	 * @param url
	 */
	public void loadPage(String url) {
		// A plain load: no billing recovery, but still subject to the network check and the ignore
		// and pending checks.
		loadPageInternal( url, false );
	}
	/**
	 * パスを受け取って読み込む前にネットワーク接続判定、リクエストヘッダーを追加します.
	 * @param url
	 * @param checkPendingUrl
	 */
	public void loadPageInternal(String url, boolean checkPendingUrl) {

		// Consumes the skip set by the recovery callback, so the page start caused by that reload
		// does not start recovery again.
		if( ignoreNextLoad ) {
			ignoreNextLoad = false;
			return;
		}

		if( SgpUtility.isNetworkAvailable(activity) ) {
			// A plain load of the URL that recovery just reloaded is skipped once; any other URL
			// clears the pending value and loads.
			if( !checkPendingUrl && pendingReloadUrl != null ) {
				if( pendingReloadUrl.compareTo(url) == 0 ) {
					pendingReloadUrl = null;
					return;
				}
				pendingReloadUrl = null;
			}
			final SgpConfig config = SgpConfig.getInstance( context );
			// Recovery runs first and its callback decides whether to load.
			if( checkPendingUrl ) {
				final String loadUrl = url;
				activity.startBillingRecovery(
						new SgpBillingRecovery.BillingRecoveryListener() {

							@Override
							public void onBillingRecovered(int orderCount) {
								// Reloads when orders were recovered or no page is current; with 0
								// orders and a current page, the page already loading is kept.
								if( orderCount > 0 || currentUrl == null ) {
									final Map<String, String> postData = new HashMap<String, String>();
									// リクエストヘッダーの設定
									postData.put(config.getHeaderKey(), SgpUtility.getHeaderValue(activity));
									// Set before loading so the next loadPageInternal call, made
									// when this page starts, is swallowed.
									ignoreNextLoad = true;
									loadUrl(loadUrl, postData);
									pendingReloadUrl = loadUrl;
								}
								// Cleared whether or not a reload happened.
								currentUrl = null;
							}
						});
			}
			else {
				// The header map goes to loadUrl as extra request headers, carrying the config's
				// header key and value.
				currentUrl = null;
				final Map<String, String> postData = new HashMap<String, String>();
				// リクエストヘッダーの設定
				postData.put(config.getHeaderKey(), SgpUtility.getHeaderValue(activity));
				loadUrl(url, postData);
			}
		}
		else {
			String[] btn;
			// Offline: a retry dialog is shown and the load is not attempted.
			String positive = activity.getApplicationContext().getResources().getString(R.string.SGP_CAPTION_RERTY);
			String negative = activity.getApplicationContext().getResources().getString(android.R.string.cancel);
			btn = new String[]{positive, negative};
			// ネットワークに接続していない場合
			// リトライするか確認するダイアログを表示。
			final String _url = url;
			// Retry calls loadPage again, which checks the network again; Cancel does nothing.
			SgpUtility.showDialog(activity, new SgpUtility.onDialogFinishedListener() {
				@Override
				public void onDialogFinished(int id) {
					switch( id )
					{
						case DialogInterface.BUTTON_POSITIVE:
							// リトライ
							loadPage( _url );
							break;
						default:
							// 処理しない
							break;
					}
				}
			}, activity.getString( R.string.SGP_MSG_ERR_NETWORK ), null, btn );
		}
	}
	/**
	 * Returns false when the bar container is missing from the activity.
	 */
	public boolean isNavigationBarVisible()
	{
		LinearLayout base = (LinearLayout)activity.findViewById(R.id.sgpWebviewNavigationbarF);
		if( base != null )
		{
			if( base.getVisibility() == View.VISIBLE )
				return true;
		}
		return false;
	}
}
