/*
 * Bridges a WebView page's JavaScript to the host activity: account linking, settings, sound,
 * network state, clipboard and the free-coin screen. The constructor takes the sound manager from
 * the shared app bean, and every sound method delegates to it. Only the methods marked
 * @JavascriptInterface are callable from page script. pauseMusic, resumeMusic, preloadSounds,
 * release, dismissWebView and copyToClipboard are for native callers. After release the sound
 * manager field is null, so this object should be dropped.
 */
package com.solrodex.sgp.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.webkit.JavascriptInterface;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.activity.SgpWebviewActivity;

//---------------------------------------------------------------
//	JavaScriptインタフェース
//---------------------------------------------------------------
public class SgpJavaScriptInterface
{
/** Activityインスタンス */
	private SgpBaseActivity activity = null;

/** アプリ共通データ */
	private SgpAppBean appBean = null;

/** サウンドマネージャー */
	private SgpSoundManager soundManager = null;



//---------------------------------------------------------------
//	コンストラクタ
//---------------------------------------------------------------
	/**
	 * コンストラクタ<br>
	 * @param activity Activityクラス(例 : WebViewActivity)
	 */
	public SgpJavaScriptInterface(SgpBaseActivity activity)
	{
		this.activity = activity;

		// The app bean is resolved from the activity and hands back a sound manager shared with
		// other holders of the same bean.
		appBean = SgpAppBean.getBean(this.activity);
		soundManager = appBean.getSoundManager(this.activity);
	}


	//---------------------------------------------------------------
	//	 設定画面を開く
	//---------------------------------------------------------------
	@JavascriptInterface
	public void openSettings()
	{
		SgpUtility.openSettings(activity);
	}


	//---------------------------------------------------------------
	//	  アカウントページを開く
	//---------------------------------------------------------------
	final void openAccountPage()
	{
		// This has no @JavascriptInterface and is not public, so page script cannot reach it;
		// JavaScript gets here only through requestAccountLink's paths.
		SgpUtility.openAccountPage(activity);
	}



	//------------------------------------------------------
	//	GoogleアカウントとSGPアカウントがリンクしているかを調べる
	//------------------------------------------------------
	@JavascriptInterface
	public void checkAccountLinked()
	{
		// A non-empty Google ID means an account is already linked. In that case the user sees an
		// alert with the ID formatted into the message, and no new link starts.
		String googleId = appBean.getGoogleId();
		if (googleId != null && googleId.length() != 0)
		{
			String errMessage = activity.getString(R.string.SGP_MSG_ERR_ACCOUNT_LINKED);
			errMessage = String.format(errMessage, googleId);
			SgpUtility.showAlertDialog(activity, null, errMessage);
		}
		else
		{
			SgpUtility.startAccountLink(activity);
		}
	}

	@JavascriptInterface
	public void requestAccountLink()
	{
		// Class names are compared exactly, so a subclass of SgpWebviewActivity, or any other
		// activity, makes this call do nothing.
		if (activity.getClass().getName().compareTo(SgpWebviewActivity.class.getName()) == 0)
		{
			String code = appBean.getAuthCode();
			String googleId = appBean.getGoogleId();
			// With no auth code, or with a Google ID already linked, the account page opens
			// directly. Only the remaining case, auth code present and no Google ID, asks for
			// confirmation first.
			if ((code == null || code.length() <= 0) || (googleId != null && googleId.length() != 0))
			{
				openAccountPage();
			}
			else
			{
				DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Any button other than positive just closes the dialog, and nothing else
						// happens.
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							openAccountPage();
						}
					}
				};

				String message = activity.getString(R.string.SGP_MSG_CONFIRM_LINK);

				SgpUtility.showConfirmDialog(activity, dialogListener, message);
			}
		}
	}



	//---------------------------------------------------------------
	//	音声を再生する
	//---------------------------------------------------------------
	@JavascriptInterface
	public void playMusic(String resourceName)
	{
		// This one-argument form always loops.
		playMusic(resourceName, true);
	}

	@JavascriptInterface
	public void playMusic(String resourceName, boolean isLoop)
	{
		// If the name resolves to no raw resource, playMusic leaves the current player in place.
		// startMusic then restarts that earlier track with the new loop flag.
		soundManager.playMusic(resourceName);
		soundManager.startMusic(isLoop);
	}


	//---------------------------------------------------------------
	//	効果音をキャッシュしておく
	//---------------------------------------------------------------
	public void preloadSounds(String[] resourceNames)
	{
		// Null and empty arrays are ignored. Names that match no raw resource are skipped inside
		// loadSe, so the rest still load.
		if (resourceNames == null)
			return;

		if (resourceNames.length <= 0)
			return;

		for (int i = 0; i < resourceNames.length; i++)
		{
			soundManager.loadSe(resourceNames[i]);
		}
	}


	//---------------------------------------------------------------
	//	機能有効かどうか
	//---------------------------------------------------------------
	@JavascriptInterface
	public boolean isFeatureEnabled()
	{
		// This returns true only when the device ringer is in normal mode, so silent or vibrate
		// mode reports the feature as off.
		return SgpUtility.isRingerModeNormal(activity);
	}



	//---------------------------------------------------------------
	//	ネットワーク接続状態をチェック
	//---------------------------------------------------------------
	@JavascriptInterface
	public boolean isConnected(boolean displayAlert)
	{
		return SgpUtility.isConnected(activity, displayAlert, true);
	}



	//---------------------------------------------------------------
	//	効果音再生
	//---------------------------------------------------------------
	@JavascriptInterface
	public void playSe(String name)
	{
		// Only names loaded earlier through preloadSounds play; other names do nothing.
		soundManager.playSe(name);
	}



	//---------------------------------------------------------------
	//	音楽停止
	//---------------------------------------------------------------
	@JavascriptInterface
	public void stopMusic()
	{
		soundManager.stopMusic();
	}



	//---------------------------------------------------------------
	//	効果音停止
	//---------------------------------------------------------------
	@JavascriptInterface
	public void stopAllSe()
	{
		soundManager.stopAllSe();
	}



	//---------------------------------------------------------------
	//	音楽を一時的にとめる
	//---------------------------------------------------------------
	public void pauseMusic()
	{
		soundManager.pauseMusic();
	}



	//---------------------------------------------------------------
	//	音楽を再開する
	//---------------------------------------------------------------
	public void resumeMusic()
	{
		soundManager.resumeMusic();
	}



	//---------------------------------------------------------------
	//	インスタンス開放
	//---------------------------------------------------------------
	public void release()
	{
		// The shared sound manager is released and dropped from the app bean, so the next
		// interface object gets a new one. Every sound method here fails after this.
		appBean.releaseSoundManager();
		soundManager = null;
	}



	//---------------------------------------------------------------
	//	フリーコイン画面を閉じる
	//---------------------------------------------------------------
	public void dismissWebView()
	{
		// The free-coin object is fetched twice, and the null check covers only the first fetch.
		if (appBean.getFreeCoin() != null)
			appBean.getFreeCoin().dismiss();
	}



	//---------------------------------------------------------------
	//	指定文字列をクリップボードにコピー
	//---------------------------------------------------------------
	public void copyToClipboard(String text) {
		// setText replaces whatever the clipboard held with this text.
		ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}


}
