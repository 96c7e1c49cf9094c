/*
 * Reads platform settings from the app's own resources by name on every call, with nothing cached.
 * Every lookup goes through getResourceId, which turns a name into an id or 0, and the readers
 * turn 0 into null. text and flag build on getString to give "" or false for unset settings, and
 * getUrl joins relative paths to server_url. getInstance prefers the one config held by the
 * SgpAppBean, so screens share it. Logging is gated by the debug setting, which is read again on
 * every call.
 */
package com.solrodex.sgp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

/**
 * The platform settings. Each one is a resource of the app read by its name: getString a string
 * resource, getInteger an integer resource, getStringArray a string-array resource; a missing
 * resource reads as null. The typed getters read the string resources named in lower case after
 * them (launch_mode, platform, start_activity, start_url, debug...). A URL setting without a
 * scheme is a path under the server setting server_url.
 */
public class SgpConfig {

	/**
	 * The application context when created by getInstance's fallback, so this config does not hold
	 * on to a screen.
	 */
	private final Context context;

	public SgpConfig(Context context) {
		this.context = context;
	}

	/** The SgpAppBean's config, or a new one when the application is no SgpAppBean. */
	public static SgpConfig getInstance(Context context) {
		SgpAppBean bean = SgpAppBean.getBean(context);
		if (bean != null && bean.getConfig() != null) {
			return bean.getConfig();
		}
		// A fresh config on each call on this path; it shares no state, because every read goes to
		// the resources.
		return new SgpConfig(context.getApplicationContext());
	}

	private Resources res() {
		return context.getResources();
	}

	/** 0 when there is no resource of that name and type. */
	public int getResourceId(String name, String type) {
		// Guarding here also covers null keys passed to every getter below.
		if (name == null || name.length() == 0) {
			return 0;
		}
		// getIdentifier returns 0 for an unknown name; the type keeps a string "x" and an integer
		// "x" apart.
		return res().getIdentifier(name, type, context.getPackageName());
	}

	public int getLayoutId(String name) {
		return getResourceId(name, "layout");
	}

	public String getString(String key) {
		int id = getResourceId(key, "string");
		try {
			return id == 0 ? null : res().getString(id);
		} catch (Resources.NotFoundException e) {
			return null; // only another configuration (a qualifier variant) defines it
		}
	}

	public Integer getInteger(String key) {
		int id = getResourceId(key, "integer");
		// Boxed so that an unset setting (null) differs from a stored 0.
		return id == 0 ? null : Integer.valueOf(res().getInteger(id));
	}

	public String[] getStringArray(String key) {
		int id = getResourceId(key, "array");
		try {
			return id == 0 ? null : res().getStringArray(id);
		} catch (Resources.NotFoundException e) {
			return null; // only another configuration (a qualifier variant) defines it
		}
	}

	public Drawable loadDrawable(String name) {
		int id = getResourceId(name, "drawable");
		// Loaded with no theme, so theme attributes inside the drawable are not styled.
		return id == 0 ? null : res().getDrawable(id, null);
	}

	/** The URL setting key; a value without "://" is taken relative to server_url. "" when unset. */
	public String getUrl(String key) {
		String url = getString(key);
		if (url == null) {
			return "";
		}
		// Example: with server_url "X/" and a value "top.html", the result is "X/top.html"; a
		// value containing "://" is returned as is, and an unset server_url adds nothing.
		if (url.indexOf("://") < 0) {
			String server = getString("server_url");
			url = (server == null ? "" : server) + url;
		}
		return url;
	}

	private String text(String key) {
		String value = getString(key);
		return value == null ? "" : value;
	}

	private boolean flag(String key) {
		// Case-insensitive: "true" and "TRUE" are on; anything else, including unset, is off.
		return "true".equalsIgnoreCase(getString(key));
	}

	public boolean isDebug() {
		return flag("debug");
	}

	/** "1" hands the start on to the start activity; "2" runs billing recovery before the start. */
	public String getLaunchMode() {
		return text("launch_mode");
	}

	/** "" = no title and no start request; "portal" = a start without the server. */
	public String getPlatform() {
		return text("platform");
	}

	public String getStartActivityName() {
		return getString("start_activity");
	}

	public String getStartUrl() {
		return getUrl("start_url");
	}

	public String getBaseUrl() {
		return getUrl("base_url");
	}

	public String getTopPageUrl() {
		return getUrl("top_page_url");
	}

	public String getReceiptCheckUrl() {
		return getUrl("receipt_check_url");
	}

	public String getNewVersionUrl() {
		return getUrl("new_version_url");
	}

	public String getHeaderKey() {
		return getString("header_key");
	}

	public boolean isBackKeyEnabled() {
		return flag("back_key_enabled");
	}

	public String getTitleImage() {
		return getString("title_image");
	}

	/** "#RRGGBB" or null. */
	public String getTitleBackgroundColor() {
		return getString("title_background_color");
	}

	public String getTapImage() {
		return getString("tap_image");
	}

	public String getFirstBackgroundColor() {
		return getString("first_background_color");
	}

	public String getFirstInfoImage() {
		return getString("first_info_image");
	}

	public String getFirstMdImage() {
		return getString("first_md_image");
	}

	public String getFirstFftvImage() {
		return getString("first_fftv_image");
	}

	public String getFirstFftImage() {
		return getString("first_fft_image");
	}

	public String getFirst2FftImage() {
		return getString("first2_fft_image");
	}

	public String getFirst2MdImage() {
		return getString("first2_md_image");
	}

	/** 2 = the web console goes to the log. */
	public int getLogLevel() {
		try {
			// Example: "2" gives 2; an unset setting gives "" from text, which fails to parse like
			// any non-number and falls back to 0.
			return Integer.parseInt(text("log_level"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isImageSaveDisabled() {
		return flag("image_save_disabled");
	}

	public String getMarketType() {
		return text("market_type");
	}

	public String getAppType() {
		return text("app_type");
	}

	/** The device model, which notices are chosen by. */
	public String getModelCode() {
		// Read from the device rather than from resources.
		return Build.MODEL;
	}

	public int getVersionCode() {
		try {
			// Any failure to read the package info gives 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Debug log, written only when debug is on. */
	public void log(String tag, String msg) {
		if (isDebug()) {
			// String.valueOf turns a null message into the text "null" before it is logged.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public void logError(String tag, String msg) {
		// Errors are logged whatever the debug setting.
		Log.e(tag, String.valueOf(msg));
	}
}
