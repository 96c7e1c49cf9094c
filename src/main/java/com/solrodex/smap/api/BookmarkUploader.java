package com.solrodex.smap.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrodex.smap.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches a chapter (or mail) "DB" file from the server's "r2/scenario/get/" into the data path
 * and reports its local path to the listener, on the main thread.
 */
public class BookmarkUploader {

	/** Called once per request: status 200 with the local file path, else the status and null. */
	public interface BookMarkLoadListener {
		void onLoaded(int status, String result, String detail);
	}

	private final Context context;
	private final BookMarkLoadListener listener;

	public BookmarkUploader(Context context, BookMarkLoadListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Fetches the chapter with this file name. */
	public void load(String chapterName) {
		send("name=" + encode(chapterName));
	}

	/** Fetches the chapter with this scenario id. */
	public void upload(String scenarioId) {
		send("scenario_id=" + encode(scenarioId));
	}

	/** Fetches the file that this request parameter names. */
	public void send(final String param) {
		final String url = context.getString(R.string.server_url) + "r2/scenario/get/?" + param;
		final String dir = dataPath();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String path = null;
				String detail;
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					status = con.getResponseCode();
					detail = con.getResponseMessage();
					if (status == 200) {
						String name = con.getHeaderField("Content-Disposition").replaceAll(".*filename=\"?([^\"]*)\"?", "$1");
						File file = new File(dir, name);
						file.getParentFile().mkdirs();
						copy(con.getInputStream(), new FileOutputStream(file));
						path = file.getAbsolutePath();
					}
					con.disconnect();
				} catch (Exception e) {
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
		return context.getFilesDir().getAbsolutePath();
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
