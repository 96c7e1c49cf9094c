/*
 * Runs each request on a new thread of its own and posts exactly one listener call back to the
 * main looper. On success that call carries the answer; when any exception escapes, it carries the
 * failure value (0 and null, or null). get reports the status code and body text, post sends a
 * form and parses a JSON object, and download writes the body to a file. All three share open for
 * the connect and read limits and read for draining the body.
 */
package com.solrodex.sgp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP requests on a background thread; each answer is handed to its listener on the main thread.
 */
public class SgpHttp {

	public interface OnGetFinishedListener {
		/** responseCode 0 when no answer came. */
		void onGetFinished(int responseCode, String responseText);
	}

	public interface OnPostFinishedListener {
		/** The answer's JSON object, or null when none came or it was no JSON. */
		void onPostFinished(JSONObject response);
	}

	public interface OnDownloadFinishedListener {
		/** The saved file's path, or null on failure. */
		void onDownloadFinished(String result);
	}

	/**
	 * Applies separately to connecting and to each read, so a slow answer can take longer than
	 * this in total.
	 */
	private static final int TIMEOUT_MS = 15000;
	/**
	 * Bound to the main looper, so listeners may touch views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The context is not used.
	 */
	public SgpHttp(Context context) {
	}

	private interface Request {
		void run() throws IOException;
	}

	private void inBackground(final Request request, final Runnable onError) {
		new Thread(new Runnable() {
			public void run() {
				try {
					request.run();
				} catch (Exception e) {
					handler.post(onError);
				}
			}
		}).start();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT_MS);
		con.setReadTimeout(TIMEOUT_MS);
		return con;
	}

	private static byte[] read(HttpURLConnection con) throws IOException {
		// Codes of 400 and above are read from the error stream, so get still delivers the
		// server's error text with its code; a null error stream gives an empty body.
		InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			// Reads until read returns -1 at the end of the stream; the buffer size only bounds
			// each chunk.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toByteArray();
	}

	public void get(final OnGetFinishedListener listener, final String url) {
		inBackground(new Request() {
			public void run() throws IOException {
				HttpURLConnection con = open(url);
				final int code = con.getResponseCode();
				// The body is decoded as UTF-8, whatever charset the server names.
				final String text = new String(read(con), "UTF-8");
				handler.post(new Runnable() {
					public void run() {
						listener.onGetFinished(code, text);
					}
				});
			}
		}, new Runnable() {
			public void run() {
				listener.onGetFinished(0, null);
			}
		});
	}

	/** Posts params as a form (application/x-www-form-urlencoded) and reads a JSON answer. */
	public void post(final OnPostFinishedListener listener, final String url, final Map<String, String> params) {
		inBackground(new Request() {
			public void run() throws IOException {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Null values are left out. Example: entries a="1", b=null and c="x y" give
					// "a=1&c=x+y", in the map's iteration order.
					if (e.getValue() == null) {
						continue;
					}
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
				HttpURLConnection con = open(url);
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
				JSONObject json;
				try {
					// An error status still has its body parsed, so a JSON error object reaches
					// the listener; a body that is not JSON gives null, the same as no answer.
					json = new JSONObject(new String(read(con), "UTF-8"));
				} catch (Exception e) {
					json = null;
				}
				final JSONObject answer = json;
				handler.post(new Runnable() {
					public void run() {
						listener.onPostFinished(answer);
					}
				});
			}
		}, new Runnable() {
			public void run() {
				listener.onPostFinished(null);
			}
		});
	}

	public void download(final OnDownloadFinishedListener listener, final String url, final String savePath) {
		inBackground(new Request() {
			public void run() throws IOException {
				HttpURLConnection con = open(url);
				// Any status other than 200 fails before the file is touched, so an error page is
				// never saved.
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + con.getResponseCode());
				}
				byte[] data = read(con);
				File file = new File(savePath);
				// Creates any missing folders of the target path; an existing file at the path is
				// overwritten.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
				handler.post(new Runnable() {
					public void run() {
						listener.onDownloadFinished(savePath);
					}
				});
			}
		}, new Runnable() {
			public void run() {
				listener.onDownloadFinished(null);
			}
		});
	}
}
