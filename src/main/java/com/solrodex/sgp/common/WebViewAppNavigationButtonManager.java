/*
 * A layout that turns the ImageButtons in its first child LinearLayout into navigation buttons,
 * with one target string per button. Each target either names an activity ("activity:" prefix),
 * names a built-in function ("function:" prefix), or is a page key that is resolved to a URL and
 * loaded into the WebView set by setWebView. Buttons are wired both when the view attaches and
 * when the targets are set, so those two can happen in either order. Before navigating, each click
 * records the current page URL as the app bean's scene.
 */
package com.solrodex.sgp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrodex.sgp.SgpAppBean;

//---------------------------------------------------------------
// ツールバーボタン管理用クラス
//---------------------------------------------------------------
public class WebViewAppNavigationButtonManager extends RelativeLayout
{
// ボタン対応クラス
/** Activity指定プレフィックス */
	private static String activityPrefix = "activity:";

/** 関数実行プレフィックス */
	private static String functionPrefix = "function:";

/** ボタンオブジェクト */
	private NavigationButton[] button = null;

/** ボタンの押下処理の際の遷移先URL */
	private String[] urlStrings = null;

/** WebView */
	private SgpWebView webView = null;


	//---------------------------------------------------------------
	//	ボタン管理用オブジェクトを生成する
	//---------------------------------------------------------------
	private void createButtons()
	{
		// The first child must be a LinearLayout whose children are all ImageButtons. If the
		// targets are missing or their count differs from the child count, nothing is wired and
		// the previous button array stays. For example, 3 children and 3 strings give button[i]
		// the target urlStrings[i].
		LinearLayout layout = (LinearLayout)getChildAt(0);
		int childCount = layout.getChildCount();

		if (urlStrings == null || childCount != urlStrings.length)
			return;

		button = new NavigationButton[childCount];

		for (int i = 0; i < childCount; i++)
			button[i] = new NavigationButton((ImageButton)layout.getChildAt(i), urlStrings[i]);
	}


	//---------------------------------------------------------------
	//	WindowにView(ボタン)が貼り付いた際に呼ばれるイベント
	//---------------------------------------------------------------
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		createButtons();
	}



	//---------------------------------------------------------------
	//	WebViewから各ナビゲーションボタンによって遷移するURLを設定
	//---------------------------------------------------------------
	public final void setUrlStrings(String[] value)
	{
		urlStrings = value;
		// This is also called from onAttachedToWindow, so whichever of the two runs last with a
		// matching count does the wiring.
		createButtons();
	}


	//---------------------------------------------------------------
	//	ナヴィゲーションバーに関連付けるWebViewを設定
	//---------------------------------------------------------------
	public final void setWebView(SgpWebView webView)
	{
		this.webView = webView;
	}


	//---------------------------------------------------------------
	//	コンストラクタ
	//---------------------------------------------------------------
	protected WebViewAppNavigationButtonManager()
	{
		// This passes a null context to RelativeLayout.
		super(null);
	}

	public WebViewAppNavigationButtonManager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}



	//---------------------------------------------------------------
	//	ナヴィゲーションボタン用クラス
	//---------------------------------------------------------------
	private class NavigationButton implements OnClickListener
	{
/** ボタンオブジェクト */
		private ImageButton button = null;

/** 遷移先 URLまたは Activity */
		private String target = "";


		//---------------------------------------------------------------
		//	コンストラクタ
		//---------------------------------------------------------------
		private NavigationButton(ImageButton button, String target)
		{
			this.button = button;
			if (this.button != null)
				this.button.setOnClickListener(this);
			this.target = target;
		}


		//---------------------------------------------------------------
		//	targetがActivityの場合
		//---------------------------------------------------------------
		private void goActivity(View v, String target)
		{
			try
			{
				Activity activity = (Activity)v.getContext();
				// For "activity:com.example.Main" this gives "com.example.Main". setClassName
				// takes it as the full class name inside this app's package, so the target must
				// carry the fully qualified name.
				String activityName = target.substring(activityPrefix.length());
				String packageName = activity.getPackageName();
				Intent intent = new Intent();
				intent.setClassName(packageName, activityName);
				// The flags start the activity in a new task if needed and bring an existing
				// instance forward, clearing what sits above it. The current activity then
				// finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
				activity.finish();
			}
			catch (Exception e)
			{
				Log.d("goActivity", e.getMessage());
			}
		}


		//---------------------------------------------------------------
		//	targetが関数の場合
		//---------------------------------------------------------------
		private void runFunction(View v, String target)
		{
			try
			{
				String functionName = target.substring(functionPrefix.length());
				// Only "backWebPage" is recognised, and any other function name does nothing.
				// Going back also needs the navigation bar to be visible and the WebView to have
				// history.
				if (functionName.compareTo("backWebPage") == 0)
				{
					if (webView.isNavigationBarVisible() && webView.canGoBack())
					{
						webView.goBack();
					}
				}
			}
			catch (Exception e)
			{
				Log.d("goActivity", e.getMessage());
			}
		}


		//---------------------------------------------------------------
		//	ナヴィゲーションボタンの押下処理
		//	@see android.view.View.OnClickListener#onClick(android.view.View)
		//---------------------------------------------------------------
		@Override
		public void onClick(View v)
		{
			// Clicks do nothing until setWebView has run and the button has a non-empty target.
			if (webView != null && target != null && target.length() > 0)
			{
				SgpAppBean appBean = SgpAppBean.getBean(v.getContext());

				if (appBean.getWebView() != null)
				{
					appBean.setScene(appBean.getWebView().getUrl());
				}

				// indexOf returning 0 means the target starts with the prefix. Activity targets
				// are checked before function targets.
				if (target.indexOf(activityPrefix) == 0)
				{
					goActivity(v, target);
				}
				else if (target.indexOf(functionPrefix) == 0)
				{
					runFunction(v, target);
				}
				else
				{
					String url = appBean.getConfig().getUrl(target);
					// A '?' after position 0 means the URL already has a query, so auth params are
					// joined with '&'. Otherwise they start a query with '?'. For example,
					// "page?a=1" becomes "page?a=1&" plus the params.
					if (url.indexOf('?') > 0)
					{
						url = url + appBean.appendAuthParams("&");
					}
					else
					{
						url = url + appBean.appendAuthParams("?");
					}
					// The scene is overwritten with the target URL, replacing the current-page URL
					// recorded above.
					appBean.setScene(url);
					webView.loadPage(url);
				}
			}
		}
	}
}
