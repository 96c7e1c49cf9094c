/*
 * Base screen that ties every platform screen to the shared session and settings when it is
 * created. It creates the session's ad manager and free-coin object only when the session has none
 * yet, so the first screen creates them and later screens reuse them. After that, start, stop,
 * pause and resume are forwarded to the ad manager after the framework's own step. Every touch
 * passes through a long-press detector before normal dispatch. Logging, messages and exit all go
 * through getConfig, so they work even before onCreate has set settings.
 */
package com.solrodex.sgp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.File;

/**
 * Base of the platform's and the app's screens. It holds the session (the SgpAppBean), the
 * settings (SgpConfig) and itself as baseActivity / activity / context, starts the ad SDKs and the
 * free-coin screen once and hands the SDKs the lifecycle, reports long presses to onLongPress, and offers logging, messages and
 * the exit confirmation.
 */
public class SgpBaseActivity extends Activity {

	/**
	 * Null when the application is no SgpAppBean; every use here checks for that first.
	 */
	public SgpAppBean session = null;
	public SgpConfig settings = null;
	/**
	 * baseActivity, activity and context all hold this same object, so any of the three names
	 * reaches this screen.
	 */
	public SgpBaseActivity baseActivity = this;
	public SgpBaseActivity activity = this;
	public Context context = this;
	/** Log tag: the class's simple name. */
	protected String tag = getClass().getSimpleName();

	/**
	 * Created in onCreate; until then dispatchTouchEvent skips it.
	 */
	private GestureDetector longPressDetector = null;

	/** Where the app's data on the SD card (external storage) lives. */
	public class Storage {
		public String getSdCardPath() {
			File dir = getExternalFilesDir(null);
			// Falls back to the internal files folder when getExternalFilesDir returns null, so
			// the path is never null.
			return dir == null ? getFilesDir().getAbsolutePath() : dir.getAbsolutePath();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = SgpAppBean.getBean(this);
		settings = SgpConfig.getInstance(this);
		// Creating only when absent keeps one ad manager for the whole session, shared by every
		// screen that extends this class.
		if (session != null && session.getAdManager() == null) {
			session.initAdManager(this);
		}
		if (session != null && session.getFreeCoin() == null) {
			session.initFreeCoin(this);
		}
		// The listener overrides only onLongPress, so taps, flings and scrolls are ignored and
		// only long presses reach the hook.
		longPressDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				SgpBaseActivity.this.onLongPress(e);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (longPressDetector != null) {
			// The detector only watches: super's result is returned unchanged, so views still
			// receive every event.
			longPressDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	/** Long-press hook; nothing by default. */
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// getAdManager returns null when there is no session, so the lifecycle forwards do nothing
		// then.
		if (getAdManager() != null) {
			getAdManager().onStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (getAdManager() != null) {
			getAdManager().onStop(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getAdManager() != null) {
			getAdManager().onPause(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getAdManager() != null) {
			getAdManager().onResume(this);
		}
	}

	private SgpAdManager getAdManager() {
		return session == null ? null : session.getAdManager();
	}

	public SgpConfig getConfig() {
		// settings is null before onCreate; the fallback reads the same config the session would
		// give.
		return settings != null ? settings : SgpConfig.getInstance(this);
	}

	public SgpAppBean getAppBean() {
		// Looked up again on every call instead of using the session field.
		return SgpAppBean.getBean(this);
	}

	public Storage getStorage() {
		// A new Storage on each call; it holds no state and only reads this screen's folders.
		return new Storage();
	}

	/** Debug log under this screen's tag. */
	public void log(String msg) {
		getConfig().log(tag, msg);
	}

	/** Shows an error text; called in debug builds only. */
	public void showDebugMessage(String msg) {
		// Logs, which SgpConfig.log writes only when debug is on, then always shows a toast; the
		// debug gate is in showMessage.
		log(msg);
		SgpUtility.showMessage(this, msg);
	}

	/** Shows a status text in debug builds only (logged there too). */
	public void showMessage(String msg) {
		if (getConfig().isDebug()) {
			showDebugMessage(msg);
		}
	}

	/** A page of the web view failed to load. */
	public void onLoadError(String msg) {
		getConfig().logError(tag, msg);
	}

	/** Keeps the screen on while a page that asks for it is shown. */
	public void acquireWakeLock() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void releaseWakeLock() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** Ends this screen; every error path of the start ends here. */
	public void cancelActivity() {
		finish();
	}

	public void finishWithResult(int resultCode, Intent data) {
		// The result is set before finish so the caller's onActivityResult receives this code and
		// data.
		setResult(resultCode, data);
		finish();
	}

	/** Back key on a root screen: asks whether to exit. */
	public void handleBackKey() {
		showExitConfirm();
	}

	protected void showExitConfirm() {
		SgpUtility.showConfirmDialog(this, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only OK exits; Cancel just closes the dialog and leaves the screen running.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					exitApplication();
				}
			}
		}, getString(R.string.SGP_MSG_CONFIRM_EXIT));
	}

	public void exitApplication() {
		// Sound is released before finish, while the session still exists; finish ends only this
		// screen.
		releaseResources();
		finish();
	}

	/** Frees the shared sound player before the app ends. */
	public void releaseResources() {
		SgpAppBean bean = getAppBean();
		if (bean != null) {
			bean.releaseSoundManager();
		}
	}
}
