/*
 * Serves as the Application object that holds app-wide session state: scene, web view, auth code,
 * terminal id, Google id, status, extras and the purchase in flight. It also owns the ad,
 * free-coin and sound managers. Activities reach it through getBean. Auth code and terminal id are
 * loaded lazily through SgpUtility, and the setters write back only a new non-blank value that
 * differs from the cached one. saveState and restoreState snapshot and reset the session fields,
 * while onCreate builds the config and installs a crash handler.
 */
package com.solrodex.sgp;

import a.a.a.a_2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Environment;
import android.text.format.DateFormat;
import android.webkit.WebView;

import com.solrodex.sgp.billing.SkuDetails;
import com.solrodex.sgp.common.SgpSoundManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.HashMap;

public class SgpAppBean extends Application {

	/**
	 * Built in onCreate; appendAuthParams dereferences it, so that method needs onCreate to have
	 * run.
	 */
	SgpConfig config = null;
	private String scene = null;
	private WebView webView = null;
	private String termId = null;
	private String authCode = null;
	private String invitationCode = null;
	private String googleId = null;
	private int status = 0;
	private boolean locked = false;
	private HashMap<String, Object> extras = null;
	private SgpAdManager adManager = null;
	private SgpFreeCoin freeCoin = null;
	private Intent intent = null;
	private HashMap<String, Object> savedState = null;
	private SkuDetails buyingSku = null;
	private SgpSoundManager soundManager = null;
	private String deviceIdentifier = null;
	private SgpPlay.PlayListener playListener = null;
	
	/**
	 * Returns null when the application context is not an SgpAppBean, because the failed cast is
	 * caught, so callers must check for null.
	 */
	public static synchronized SgpAppBean getBean(Context context){
		SgpAppBean ret=null;
		try {
			ret = (SgpAppBean)context.getApplicationContext();
		} catch(Exception e) {
		}
		return ret;
	}
	
	public void saveState(){
		// Only the first call after clearSavedState takes a snapshot. Later calls keep the older
		// snapshot but still reset the live fields.
		if(savedState == null){
			savedState = new HashMap<String, Object>();
			savedState.put("mScene", scene);
			savedState.put("mWebView", webView);
			savedState.put("mTermId", termId);
			savedState.put("mAuthCode", authCode);
			savedState.put("mInvitationCode", invitationCode);
			savedState.put("mGoogleId", googleId);
			savedState.put("mStatus", status);
			savedState.put("mBuyingSku", buyingSku);
		}
		scene = null;
		webView = null;
		termId = null;
		authCode = null;
		invitationCode = null;
		googleId = null;
		status = 0;
		// extras and intent are reset but never snapshotted, so restoreState does not bring them
		// back.
		extras = new HashMap<String, Object>();
		intent = null;
		buyingSku = null;
	}
	
	public void clearSavedState(){
		savedState = null;
	}
	
	public void restoreState(){
		// The snapshot survives a restore; clearSavedState is needed before saveState can take a
		// new one.
		if(savedState != null){
			scene = (String)savedState.get("mScene");
			webView = (WebView)savedState.get("mWebView");
			termId = (String)savedState.get("mTermId");
			authCode = (String)savedState.get("mAuthCode");
			invitationCode = (String)savedState.get("mInvitationCode");
			googleId = (String)savedState.get("mGoogleId");
			try {
				// status was boxed to Integer when saved; a missing or mistyped entry throws here,
				// and the current value is kept.
				status = (Integer)savedState.get("mStatus");
			} catch(Exception e) {	
			}
			buyingSku = (SkuDetails)savedState.get("mBuyingSku");
		}
	}
	
	public void initAdManager(SgpBaseActivity act) {
		// Each call replaces the previous manager and runs the whole SDK setup again.
		adManager = new SgpAdManager();
		adManager.initSdks(act);
	}
	
	public void initFreeCoin(SgpBaseActivity act) {
		freeCoin = new SgpFreeCoin();
		freeCoin.init(act);
	}
		
	public void setScene(String sceneName) {
		scene = sceneName;		
	}
	
	public String getScene() {
		return scene;		
	}
	
	public SgpConfig getConfig(){
		return config;
	}
	
	/**
	 * @return WebView
	 */
	public WebView getWebView(){
		return webView;
	}
	
	public void putExtra(String key,Object value){
		// A null value removes the key, so the map never holds null and getExtra returns null only
		// for absent keys.
		if(extras == null){
			extras = new HashMap<String, Object>();
		}
		if (value == null) {
			extras.remove(key);
		} else {
			extras.put(key,value);
		}
	}
	
	public Object getExtra(String key){
		Object extra = null;
		if(extras != null){
			extra = extras.get(key);
		}
		return extra;
	}
	
	public int getStatus(){
		return status;
	}
	
	public void setWebView(WebView webv){
		webView = webv;
	}
	
	/**
	 * 保存された termId を取得.
	 * @return S-GP 共通の端末 Id
	 */
	public String getTermId() {
		// A failed load or missing id caches "", so storage is not read again unless setTermId
		// stores a value.
		if (termId == null) {
			try {
				termId = SgpUtility.loadTermId(this);
			} catch (Exception e) {
				termId = null;
			}
			if (termId == null) {
				termId = "";
			}
		}

		return termId;
	}

	/**
	 * 認証コード を取得.
	 * @return S-GP 認証コード
	 */
	public String getAuthCode() {
		if (authCode == null) {
			try {
				// Stored auth info holds the auth code and optionally the Google id. On any
				// failure both are cleared and "" is cached, so later calls do not retry.
				String[] codes = SgpUtility.loadAuthInfo(this);
				authCode = codes[0];
				if (codes.length > 1) {
					googleId = codes[1];
				} else {
					googleId = null;
				}				
			} catch (Exception e) {
				authCode = null;
				googleId = null;
			}
			if (authCode == null) {
				authCode = "";
			}
		}

		return authCode;
	}
	
	/**
	 * 招待コードを取得.
	 * @return S-GP 招待コード
	 */
	public String getInvitationCode() {
		return invitationCode;
	}
	
	/**
	 * GoogleID を取得.
	 * @return GoogleID
	 */
	public String getGoogleId() {
		// Storage is read only while authCode is unloaded. Once getAuthCode has run, googleId is
		// returned as it stands and can be null.
		if (authCode == null) {
			try {
				String[] codes = SgpUtility.loadAuthInfo(this);
				authCode = codes[0];
				if (codes.length > 1) {
					googleId = codes[1];
				} else {
					googleId = null;
				}
			} catch (Exception e) {
				authCode = null;
				googleId = null;
			}
			if (googleId == null) {
				googleId = "";
			}
		}

		return googleId;
	}
	
	/**
	 * 認証コードが未設定か
	 * @return 未設定の場合は true
	 */
	public boolean isAuthCodeEmpty() {
		// getAuthCode may load auth info from storage as a side effect.
		String authCode = getAuthCode();

		return authCode == null || authCode.length() == 0;
	}
	
	/**
	 * 認証コード・端末 Id・マーケット種別をクエリ文字列として付加する.
	 * @param prefix 先頭に付ける文字列
	 * @return 組み立てた文字列
	 */
	public String appendAuthParams(String prefix) {
		String authCode = getAuthCode();
		String termId = getTermId();
		StringBuffer buffer = new StringBuffer();
		// Example: prefix "?" with code A1, terminal T9 and market type M gives
		// "?opensocial_owner_id=A1&sgp_term_id=T9&sgp_market_type=M". Values are appended as they
		// are.
		if (prefix != null && prefix.length() > 0) {
			buffer.append(prefix);
		}
		buffer.append("opensocial_owner_id=").append(authCode);
		buffer.append("&sgp_term_id=").append(termId);
		buffer.append("&sgp_market_type=").append(config.getMarketType());
		return buffer.toString();
	}
	
	/**
	 * ロック状態にする
	 */
	public void lock(){
		// This class has no way to clear the flag, so isUnlocked stays false from here on.
		locked = true;
	}
	
	public boolean isUnlocked() {
		return !locked;
	}
	
	/**
	 * termId を設定し、変更があれば保存する.
	 * @param serverTermId
	 */
	public void setTermId(String serverTermId) {
		// Blank or unchanged ids return early, so storage is written only on a real change; write
		// failures are ignored.
		if (serverTermId == null || serverTermId.trim().length() == 0
			|| (termId != null && termId.compareTo(serverTermId) == 0)) {
			return;
		}

		termId = serverTermId;
		if (termId == null) {
			termId = "";
		}

		try {
			SgpUtility.saveTermId(this, termId);
		} catch (Exception e) {
		}		
	}
	
	/**
	 * authCode と googleId を設定し、変更があれば保存する.
	 * @param serverCode
	 * @param gId
	 */
	public void setAuthInfo(String serverCode, String gId) {
		// With the same auth code, googleId changes only when the stored one is empty or the new
		// non-empty gId differs. Stored G1 with gId G2 saves G2, while an empty gId returns
		// without writing. A different code replaces both values, and a null gId is saved as "".
		if (serverCode == null || serverCode.trim().length() == 0) {
			return;
		} else if (authCode != null && authCode.compareTo(serverCode) == 0) {
			if (googleId == null || googleId.length() == 0) {
				if (gId == null || gId.length() == 0) {
					return;
				} else {
					googleId = gId;
				}				
			} else if (gId != null && gId.length() != 0 && googleId.compareTo(gId) != 0) {
				googleId = gId;
			} else {
				return;
			}			
		} else {
			authCode = serverCode;
			googleId = gId;
		}	

		if (googleId == null) {
			googleId = "";
		}
		
		try {
			SgpUtility.saveAuthInfo(this, authCode, googleId);
		} catch (Exception e) {
		}
	}
	
	/**
	 * googleId を設定し、変更があれば保存する.
	 * @param serverGoogleId
	 */
	public void setGoogleId(String serverGoogleId) {
		// Saves alongside the current authCode field, which is still null if neither getAuthCode
		// nor setAuthInfo has run.
		if (serverGoogleId == null || serverGoogleId.trim().length() == 0
			|| (googleId != null && googleId.compareTo(serverGoogleId) == 0)) {
			return;
		}

		googleId = serverGoogleId;
		if (googleId == null) {
			googleId = "";
		}

		try {
			SgpUtility.saveAuthInfo(this, authCode, googleId);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 招待コードを設定.
	 * @param code 設定する招待コード
	 */
	public void setInvitationCode(String code){
		invitationCode = code;
	}
	
	public SgpFreeCoin getFreeCoin(){
		return freeCoin;
	}
	
	public String getDeviceIdentifier() {
		if (deviceIdentifier == null) {
			// Computed on the first call and cached; which a_2 field is used depends on whether
			// a_2.c is positive.
			a_2.a();
			if (a_2.c <= 0) {
				deviceIdentifier = a_2.d;
			} else {
				deviceIdentifier = a_2.b[0];
			}			
		}

		return deviceIdentifier;
	}
	
	public SgpAdManager getAdManager(){
		return adManager;
	}

	public SgpSoundManager getSoundManager(SgpBaseActivity act) {
		// Created with the first activity that asks; later calls return the same manager until
		// releaseSoundManager clears it.
		if (soundManager == null) {
			soundManager = new SgpSoundManager(act);
		}

		return soundManager;
	}
	
	public void setStatus(int statusCode){
		status = statusCode;
	}

	public void setBuyingSku(SkuDetails sku){
		buyingSku = sku;
	}

	/** A purchase in flight: a billing recovery is pending while this is set. */
	public SkuDetails getBuyingSku(){
		return buyingSku;
	}

	public SgpPlay.PlayListener getPlayListener(){
		return playListener;
	}

	public void releaseSoundManager() {
		if (soundManager != null) {
			soundManager.release();
			soundManager = null;
		}
	}
	
	public void setIntent(Intent intent){
		this.intent = intent; 
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Application.onCreate runs before any activity is created, so config exists before
		// activities ask the bean for it.
		if(config == null){
			config=new SgpConfig(this);
		}
		// The previous default handler is captured before it is replaced. The finally block of the
		// new handler passes every uncaught exception on to it, even if the steps before it throw.
		final Thread.UncaughtExceptionHandler defaultExHandler =
		    Thread.getDefaultUncaughtExceptionHandler();

		// 共通のハンドラを使用
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			private volatile  boolean reported;
		  /**
		   * 未処理例外をキャッチしたら呼ばれる.
		   * @param thread Thread
		   * @param tr Throwable
		   */
		  public void uncaughtException(final Thread thread, final Throwable tr) {
				FileOutputStream fos = null;
				try {
					// A SQLite disk I/O error, thrown directly or as the cause, first shows the
					// disk-full message.
					if (tr instanceof SQLiteDiskIOException || 
						tr.getCause() instanceof SQLiteDiskIOException) {
						SgpUtility.showMessage(getApplicationContext(), 
										getString(R.string.SGP_MSG_ERR_DISK_FULL));
			        }

					if (reported == false) {
						reported = true;
					}

					//テストクライアントのみスタックトレースをファイルに書き出す
					if (config.isDebug()) {
						// Only when config reports debug is the trace appended, after a timestamp
						// line, to a per-package file in the public Downloads directory. Failures
						// there are swallowed so the relay still runs.
						try {
							final Writer result = new StringWriter();
							final PrintWriter printWriter = new PrintWriter(result);
							tr.printStackTrace(printWriter);
							String stacktrace = result.toString() + "\n";
							// StackTraceを書き込むパスを設定
							final String dirName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
							final String fileName = dirName + "/" + getPackageName() + "_stackTrace.txt";
					    
							// データを追記して保存
							fos = new FileOutputStream(fileName, true);
							String format = "yyyy-MM-dd kk:mm:ss";
							String msg = DateFormat.format(format, Calendar.getInstance()).toString() + "\n";
							fos.write(msg.getBytes(), 0, msg.getBytes().length);
							fos.write(stacktrace.getBytes(), 0, stacktrace.getBytes().length);
							fos.flush();
				      } catch(Exception ex) {
				      } finally {
				    	if (fos != null) {
				    		try {
				    			fos.close();
				    		} catch (IOException e) {
				    		}
				    	}
				      }
				}	      
			  } catch (Exception ex) {
			  } finally {
				  // リレー
				  defaultExHandler.uncaughtException(thread, tr);  
			  }
		  }			
		});
		
		// Ensures a fresh process starts with an empty extras map.
		if(extras == null){
			extras = new HashMap<String, Object>();
		}
	}
	

}
