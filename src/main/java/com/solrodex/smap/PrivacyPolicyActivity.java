/*
 * Shows the privacy policy page in a WebView. It prefers html_policy.html in the policy folder
 * under the files dir when that file exists, and otherwise loads the address in the
 * html_file_path_policy string. onDestroy tears the WebView down before the activity's own
 * teardown.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;

public class PrivacyPolicyActivity extends SmapBaseActivity {

	WebView webView;

	@Override
		protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(resourceLookup.getLayoutId("webview_layout"));
		setupHeaderWithBack("page_title_privacy_policy", null);
		setupNaviButtons();

		webView = (WebView)this.findViewById(getResId("mainView"));
		// filesディレクトリにhtml_policyが存在していれば優先
		File f = new File(getFilesDir().getAbsolutePath() + "/policy/" + "html_policy.html");
		resourceLookup.log(tag, "Path [ " + f.getAbsolutePath() + " ]");
		if (f.exists()) {
			resourceLookup.log(tag, "files/policy/に" + "ファイルが存在");
			// The local file's absolute path is put into the html_file_path_policy_format string
			// to form the address.
			webView.loadUrl(String.format(resourceLookup.getString("html_file_path_policy_format"), f.getAbsolutePath()));
		} else {
			resourceLookup.log(tag, "assetsに" + "ファイルが存在");
			webView.loadUrl(resourceLookup.getString("html_file_path_policy"));
		}
	}

	@Override
		public void onDestroy() {
		// The WebView is stopped and cut off from its clients and from webViweBase before destroy;
		// nulling the field lets this block run at most once.
		final RelativeLayout webViweBase = (RelativeLayout) findViewById(getResId("webViweBase"));
		if(webView != null) {
			webView.stopLoading();
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			if(webViweBase != null) webViweBase.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}
}
