/*
 * Stateless helpers that each act on the activity or context passed in. The dialog helpers build
 * on showDialog, which maps up to three labels onto the positive, negative and neutral buttons and
 * reports the one pressed. The account helpers open SgpOauthActivity for a result under one of
 * three request codes, which the calling activity tells apart in onActivityResult. The terminal id
 * and auth info are kept in the private preferences file PREFS and written with commit, so a read
 * straight after sees them.
 */
package com.solrodex.sgp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import com.solrodex.sgp.activity.SgpOauthActivity;

import java.io.File;
import java.io.IOException;

/**
 * Static helpers of the platform: display size, dialogs, network checks, the stored terminal id
 * and auth info, the web view's request header and the screen setting.
 */
public class SgpUtility {

	/** Told which button closed a dialog: BUTTON_POSITIVE for the first, BUTTON_NEGATIVE, BUTTON_NEUTRAL. */
	public interface onDialogFinishedListener {
		void onDialogFinished(int which);
	}

	/**
	 * Name of the preferences file that holds term_id, auth_code and google_id.
	 */
	private static final String PREFS = "sgp";
	private static final int REQUEST_ACCOUNT_SELECT = 2;
	private static final int REQUEST_ACCOUNT_CHANGE = 3;
	private static final int REQUEST_ACCOUNT_LINK = 4;

	public static int getDisplayWidth(Context context) {
		// Pixel size as the resources report it for the current configuration.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** A message with one OK button; the listener (may be null) runs when it is closed. */
	public static void showAlertDialog(Activity act, onDialogFinishedListener listener, String msg) {
		showDialog(act, listener, msg, null, new String[] {act.getString(android.R.string.ok)});
	}

	/** A dialog with up to three buttons, which report BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL. */
	public static AlertDialog showDialog(Activity act, final onDialogFinishedListener listener, String msg,
			String title, String[] buttons) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onDialogFinished(which);
				}
			}
		};
		// Not cancelable, so Back and a tap outside can't close it; it closes only by a button,
		// and the listener always learns which. A null title shows no title.
		AlertDialog.Builder builder = new AlertDialog.Builder(act).setMessage(msg).setTitle(title).setCancelable(false);
		// Example: {"OK", "Cancel"} gives OK as BUTTON_POSITIVE and Cancel as BUTTON_NEGATIVE,
		// with no neutral button.
		if (buttons.length > 0) builder.setPositiveButton(buttons[0], click);
		if (buttons.length > 1) builder.setNegativeButton(buttons[1], click);
		if (buttons.length > 2) builder.setNeutralButton(buttons[2], click);
		return builder.show();
	}

	/** A plain message with OK. */
	public static void showDialog(Context context, String msg) {
		// Cancelable and with no listener, for notices that need no answer.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	/** OK opens url, then the listener runs. */
	public static void showLinkDialog(final Activity act, final onDialogFinishedListener listener, String msg,
			final String url) {
		showDialog(act, new onDialogFinishedListener() {
			public void onDialogFinished(int which) {
				try {
					// A failure to open the URL, such as no app to handle it, is ignored so the
					// listener still runs; listener must not be null here because it is called
					// unconditionally.
					act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
				}
				listener.onDialogFinished(which);
			}
		}, msg, null, new String[] {act.getString(android.R.string.ok)});
	}

	public static void showConfirmDialog(Activity act, onDialogFinishedListener listener, String msg) {
		showDialog(act, listener, msg, null,
				new String[] {act.getString(android.R.string.ok), act.getString(android.R.string.cancel)});
	}

	public static void showConfirmDialog(Activity act, DialogInterface.OnClickListener listener, String msg) {
		// The one listener gets both buttons and must tell them apart by which, as
		// SgpBaseActivity's exit confirmation does.
		new AlertDialog.Builder(act).setMessage(msg).setCancelable(false)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).show();
	}

	@SuppressWarnings("deprecation")
	public static Dialog showProgressDialog(Activity act, String msg) {
		// Cancelable, so Back closes an info shown this way.
		return ProgressDialog.show(act, null, msg, false, true);
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Network check; when offline and displayAlert, the network error is shown. */
	public static boolean isConnected(Activity act, boolean displayAlert, boolean cancelable) {
		boolean connected = isNetworkAvailable(act);
		if (!connected && displayAlert) {
			// cancelable decides whether Back closes the alert; the alert has no listener, so the
			// return value is the caller's only signal.
			new AlertDialog.Builder(act).setMessage(R.string.SGP_MSG_ERR_NETWORK).setCancelable(cancelable)
					.setPositiveButton(android.R.string.ok, null).show();
		}
		return connected;
	}

	/** Throws when the app's external storage can't be used. */
	public static void checkExternalStorage(Context context) throws IOException {
		// getExternalFilesDir returns null when shared storage is not available.
		if (context.getExternalFilesDir(null) == null) {
			throw new IOException("external storage unavailable");
		}
	}

	/** The account screen (SgpOauthActivity) answers with the chosen "googleId". */
	private static void chooseAccount(Activity act, int requestCode) {
		// The same screen serves all three codes; only the request code tells the caller which
		// flow the answer belongs to.
		act.startActivityForResult(new Intent(act, SgpOauthActivity.class), requestCode);
	}

	/** Google account choice for a start; the answer comes to onActivityResult with request code 2. */
	public static void requestAccountSelection(Activity act) {
		chooseAccount(act, REQUEST_ACCOUNT_SELECT);
	}

	/** Account change; request code 3. */
	public static void openAccountPage(Activity act) {
		chooseAccount(act, REQUEST_ACCOUNT_CHANGE);
	}

	/** Account link; request code 4. The account screen links the chosen account to this user. */
	public static void startAccountLink(Activity act) {
		// Only this path sets the "link" extra, which makes SgpOauthActivity store the chosen
		// account in the session.
		act.startActivityForResult(new Intent(act, SgpOauthActivity.class).putExtra("link", true), REQUEST_ACCOUNT_LINK);
	}

	public static void openSettings(Activity act) {
		act.startActivity(new Intent(Settings.ACTION_SETTINGS));
	}

	/** Sound is on when the device's ringer is not silenced. */
	public static boolean isRingerModeNormal(Activity act) {
		AudioManager am = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate and silent both count as off, and so does a missing audio service.
		return am != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/** Value of the request header named by SgpConfig.getHeaderKey: package/version code. */
	public static String getHeaderValue(Activity act) {
		// Example: package "p" at version code 12 gives "p/12"; a failed version lookup gives
		// "p/0".
		return act.getPackageName() + "/" + SgpConfig.getInstance(act).getVersionCode();
	}

	public static WindowManager.LayoutParams getScreenSetting(Activity act) {
		// Pairs with applyScreenSetting: read the attributes here, then pass them back with the
		// fullscreen choice.
		return act.getWindow().getAttributes();
	}

	public static void applyScreenSetting(Activity act, WindowManager.LayoutParams attrs, boolean fullScreen) {
		if (fullScreen) {
			// Only the fullscreen bit changes; the other flags in attrs stay as they were.
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		act.getWindow().setAttributes(attrs);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The stored terminal id, or null. */
	public static String loadTermId(Context context) {
		// Null until saveTermId has run on this install.
		return prefs(context).getString("term_id", null);
	}

	public static void saveTermId(Context context, String termId) {
		// commit writes synchronously on the calling thread.
		prefs(context).edit().putString("term_id", termId).commit();
	}

	/** {auth code, Google id}, each null when not stored. */
	public static String[] loadAuthInfo(Context context) {
		SharedPreferences p = prefs(context);
		return new String[] {p.getString("auth_code", null), p.getString("google_id", null)};
	}

	public static void saveAuthInfo(Context context, String authCode, String googleId) {
		// Both values go in one edit and are stored together; a null value removes its key.
		prefs(context).edit().putString("auth_code", authCode).putString("google_id", googleId).commit();
	}

	/** Deletes name (everything when null) in the app's external (true) or internal (false) files folder. */
	public static void deleteResources(Context context, String name, boolean external) {
		// name is a path relative to the chosen folder; a null folder means there is nothing to
		// delete.
		File dir = external ? context.getExternalFilesDir(null) : context.getFilesDir();
		if (dir == null) {
			return;
		}
		if (name != null) {
			delete(new File(dir, name));
			return;
		}
		// With a null name the folder's contents are deleted but the folder itself stays.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
	}

	private static void delete(File file) {
		// Children go first because File.delete fails on a folder that still has entries; for a
		// plain file listFiles returns null and the loop is skipped. Failed deletes are ignored.
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}
}
