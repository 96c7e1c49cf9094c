/*
 * Shows one startup guide page in a WebView. onCreate builds the URL by formatting
 * html_file_path_startup_guide_format with the files directory plus "/content/" and the "guideId"
 * Intent extra. onDestroy tears the WebView down before the superclass runs.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * 初期ガイド詳細画面を表示するアクティビティ
 */
public class StartupGuideDetailActivity extends SmapBaseActivity{
    
    
    WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(resourceLookup.getLayoutId("webview_layout"));
        setupHeaderWithBack("page_title_guide", null);
        setupNaviButtons();
        
        String guideId = getIntent().getStringExtra("guideId");

        webView = (WebView) findViewById(resourceLookup.getIdentifier("mainView", "id"));
        webView.loadUrl(String.format(resourceLookup.getString("html_file_path_startup_guide_format"), getFilesDir() + "/content/", guideId));
       
    }

    @Override
    public void onDestroy() {

        RelativeLayout layout_base = (RelativeLayout)findViewById(this.getResId("webViweBase"));
        // Stops loading, drops both clients and detaches the view from its parent before destroy.
        // webView is nulled at the end, so a second pass skips this block.
        if (webView != null) {
             webView.stopLoading();
             webView.clearCache(true);
             webView.destroyDrawingCache();
             webView.setWebChromeClient(null);
             webView.setWebViewClient(null);
             if (layout_base != null) {
                  layout_base.removeView(webView);
             }
             webView.removeAllViews();
             webView.destroy();
             webView = null;
        }
        super.onDestroy();
    }    
    
}
