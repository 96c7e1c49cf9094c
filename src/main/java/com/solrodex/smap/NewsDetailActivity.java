/*
 * Shows one news item as a local HTML file in a WebView, with the path built from a format
 * resource, the content folder and the newsId extra, and tears the WebView down in onDestroy.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * ニュース詳細Activity
 */
public class NewsDetailActivity extends SmapBaseActivity {

    /** WEBView */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceLookup.getLayoutId("webview_layout"));
        setupHeaderWithBack("page_title_news_detail", null);
        setupNaviButtons();

        // ニュースIDからファイル名を取得
        Intent intent = getIntent();
        String newsId = intent.getStringExtra("newsId");

        webView = (WebView) findViewById(ResourceLookup.getIdentifier("mainView", "id"));
        String filePathFormat = ResourceLookup.getString("html_file_path_news_format");
        // A missing newsId extra becomes the text "null" through String.valueOf.
        String url = String.format(filePathFormat, getFilesDir() + "/content/", String.valueOf(newsId));
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {

        // Teardown runs before super.onDestroy: loading stops, the clients are cleared and the
        // view is detached from its parent before destroy.
        RelativeLayout webViewBase = (RelativeLayout) findViewById(getResId("webViweBase"));
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);

            if (webViewBase != null) {
                webViewBase.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
