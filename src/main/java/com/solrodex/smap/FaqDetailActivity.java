/*
 * Shows one FAQ page from the app's files directory in a WebView, and also serves as the target
 * for inquiry-mail links. For a VIEW intent, onCreate checks the URI for a mailto host, or for the
 * package host with the path /mailto. On a match it opens a mail composer through
 * openInquiryMailer and calls finish. The page file name comes from the "faqId" extra. onDestroy
 * detaches and destroys the WebView.
 */
package com.solrodex.smap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solrodex.sgp.SgpUtility;

import java.util.Locale;

/**
 * FAQ詳細画面
 */
public class FaqDetailActivity extends SmapBaseActivity
{

    WebView webView;
    private void openInquiryMailer(){

      final String appTitle = this.getShareUrl();
      // The mail body is filled with the share URL, "MANUFACTURER MODEL", the OS release, the
      // version code and the locale's country code.
      final String model = new StringBuilder(String.valueOf(Build.MANUFACTURER)).append(" ").append(Build.MODEL).toString();
      final String osVersion = Build.VERSION.RELEASE;
      final String appVersion = String.valueOf(getConfig().getVersionCode());
      final String country = Locale.getDefault().getCountry();
      final String appMailBody = String.format(resourceLookup.getString("inquiry_mail_text_format"), appTitle, model, osVersion, appVersion, country);

      try{
         // ACTION_SENDTO with a bare mailto: URI is answered only by mail apps; when none is
         // installed, ActivityNotFoundException leads to an error message instead of a crash.
         Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
         intent.putExtra(Intent.EXTRA_EMAIL, new String[] {resourceLookup.getString("inquiry_mail_address")});
         intent.putExtra(Intent.EXTRA_TEXT, appMailBody);
         startActivity(intent);

      } catch (final ActivityNotFoundException e){
         SgpUtility.showMessage(context, resourceLookup.getString("dialog_msg_invite_call_mailer_error"));
      }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //アプリのfaq内リンク
        final Intent homeIntent = getIntent();
        if (Intent.ACTION_VIEW.equals(homeIntent.getAction())){
            final Uri uri =homeIntent.getData();
            // Removing "test" and "dev" from the package name lets links addressed to the base
            // package match, e.g. a package name ending in "dev" is compared without that suffix.
            final String packageName = getPackageName().replace("test", "").replace("dev", "");
            if (uri != null && uri.getHost().equals("mailto")){
                openInquiryMailer();
                finish();
            } else if (uri != null && uri.getHost().equals(packageName) && "/mailto".equals(uri.getPath())){
                openInquiryMailer();
                finish();
            }
        }

        setContentView(resourceLookup.getLayoutId("webview_layout"));
        setupHeaderWithBack("page_title_faq", null);
        setupNaviButtons();

        final String faqFileName = getIntent().getStringExtra("faqId");

        webView = (WebView) findViewById(resourceLookup.getIdentifier("mainView", "id"));

        String filePath = resourceLookup.getString("html_file_path_faq_format");
        String basePath = getFilesDir() + "/content/";

        // The format string receives the content directory and the faqId value, in that order.
        webView.loadUrl(String.format(filePath, basePath, faqFileName));
    }


    @Override
    public void onDestroy(){

    	final RelativeLayout rl = (RelativeLayout)findViewById(getResId("webViweBase"));

        // The null check plus the null assignment at the end mean a second pass skips the
        // teardown.
        if (null != webView) {

            webView.stopLoading();
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);

            if (null != rl){
                // The WebView is taken out of its parent layout before destroy() is called on it.
                rl.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }


        super.onDestroy();
    }
}
