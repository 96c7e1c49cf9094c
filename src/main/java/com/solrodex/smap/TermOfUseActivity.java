/*
 * Shows the terms of use in a WebView. It prefers html_tou.html under the app's files/policy
 * folder and falls back to the URL named by html_file_path_term_of_use_guide when that file is
 * absent. onDestroy stops the WebView, detaches it and destroys it.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;

/**
 * 利用規約画面
 */
public class TermOfUseActivity extends SmapBaseActivity {


	WebView	webView;
	
	/* (非 Javadoc)
	 * @see com.solrodex.smap.SmapBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(resourceLookup.getLayoutId("webview_layout"));
		
		// タイトルをセットする
		setupHeaderWithBack("page_title_term_of_use", null);
		setupNaviButtons();
	
		//レイアウトを取得
		webView = (WebView) findViewById(getResId("mainView"));

		// The path is built from the app's private files directory, so only the copy stored on the
		// device is checked.
		File policy = new File(getFilesDir().getAbsolutePath() + "/policy/" + "html_tou.html");
		resourceLookup.log(tag, "Path [ "+policy.getAbsolutePath() + " ]");
		if (policy.exists()) {
			resourceLookup.log(tag, "files/policy/にファイルが存在");
			// The file's absolute path is filled into the html_file_path_policy_format string by
			// String.format to form the URL.
			webView.loadUrl(String.format(resourceLookup.getString("html_file_path_policy_format"), policy.getAbsolutePath()));
		}
		else {
			resourceLookup.log(tag, "assetsにファイルが存在");
			webView.loadUrl(resourceLookup.getString("html_file_path_term_of_use_guide"));
		}
	}
	

	
	@Override
	public void onDestroy() {
		//WebViev系のメモリリーク対策
		final RelativeLayout layoutWebView = (RelativeLayout) findViewById(getResId("webViweBase"));

		if (webView != null) {
			// Loading is stopped and the clients are cleared before the view is removed and
			// destroyed.
			webView.stopLoading();

	    	// ビューチェンジクライアントとチェンジクライアントを解除依頼する。
	        webView.clearCache(true);
	        webView.destroyDrawingCache();
	        webView.setWebChromeClient(null);
	        webView.setWebViewClient(null);
	        
		    // If the base layout is missing, only the removeView is skipped; the WebView is still
		    // cleared and destroyed.
		    if(layoutWebView!= null) {
				layoutWebView.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			// Clearing the field leaves the activity holding no reference to the destroyed view.
			webView = null;
		}

		super.onDestroy();
	}
}
