/*
 * Downloads a chapter or mail file, named in a request query, to the screen's data path on a
 * worker thread, and reports the status and local path through the listener on the main thread.
 * load builds the query from a file name, and upload first finds that file name in the meta data.
 * send does the download and derives the local file name from the same query. The context must be
 * a SmapBaseActivity for the data path, and for upload an activity with a "characterId" extra.
 */
package com.solrodex.smap.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.ChapterInfo;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a chapter (or mail) "DB" file from the server's "r2/scenario/get/" into the data path
 * and reports its local path to the listener, on the main thread.
 */
public class BookmarkUploader {

	/** Called once per request: status 200 with the local file path, else the status and null. */
	public interface BookMarkLoadListener {
		void onLoaded(int status, String result, String detail);
	}

	/**
	 * Also the activity whose data path receives the file.
	 */
	private final Context context;
	private final BookMarkLoadListener listener;

	public BookmarkUploader(Context context, BookMarkLoadListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Fetches the chapter with this file name. */
	public void load(String chapterName) {
		// URLEncoder turns spaces into "+", and send decodes them back: "ch 1.db" is sent as
		// "name=ch+1.db" and saved as "ch 1.db".
		send("name=" + encode(chapterName));
	}

	/**
	 * Fetches the chapter with this scenario id of the screen's character (its "characterId"
	 * extra), by the chapter's file name in the meta data.
	 */
	public void upload(String scenarioId) {
		String characterId = ((Activity) context).getIntent().getStringExtra("characterId");
		ChapterInfo chapter = DataManager.getInstance().getChapterInfo(characterId, scenarioId);
		if (chapter == null) {
			// Reported at once on the calling thread, not posted, unlike the answers from send.
			listener.onLoaded(404, null, "no chapter " + characterId + "_" + scenarioId);
		} else {
			load(chapter.getName());
		}
	}

	/**
	 * Fetches the file that this request query names; its "name" parameter is the file name.
	 */
	public void send(final String param) {
		// Read on the calling thread, before the worker starts.
		final String auth = String.valueOf(SgpAppBean.getBean(context).getAuthCode());
		// Finds the first name parameter, whether at the start of the query or after an "&".
		Matcher m = Pattern.compile("(?:^|&)name=([^&]*)").matcher(param);
		// Without a name parameter, the whole query becomes the file name, with every character
		// other than letters, digits, "_", "." and "-" turned into "_": "id=5&x=1" gives
		// "id_5_x_1". dataPath runs here on the calling thread, so a context that is not a
		// SmapBaseActivity fails in the caller.
		final File file = new File(dataPath(), m.find() ? decode(m.group(1)) : param.replaceAll("[^\\w.-]", "_"));
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays 0 when the connection fails before any response code is read.
				int status = 0;
				String path = null;
				String detail;
				try {
					HttpURLConnection con = ApiClient.open("r2/scenario/get/?" + param, "auth", auth);
					status = con.getResponseCode();
					detail = con.getResponseMessage();
					if (status == 200) {
						// The data path may not exist yet.
						file.getParentFile().mkdirs();
						InputStream in = con.getInputStream();
						// An existing file with the same name is replaced.
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
						in.close();
						// path is set only after the copy completes, so a 200 whose copy fails
						// still reports a null path, with the exception as its detail.
						path = file.getAbsolutePath();
					}
					con.disconnect();
				} catch (Exception e) {
					// status keeps whatever was read before the failure, so this detail can come
					// with 0 or with a real code.
					detail = e.toString();
				}
				final int s = status;
				final String p = path;
				final String d = detail;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onLoaded(s, p, d);
					}
				});
			}
		}).start();
	}

	private String dataPath() {
		return ((SmapBaseActivity) context).getSdCardDataPath();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the platform, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
