/*
 * Links a Google account on the device to a platform account. getGoogleAccounts must run first: it
 * creates the AccountManager and the email-to-account map that selectAccount reads. selectAccount
 * confirms the chosen email, and requestAuthToken then asks Android for an OAuth token.
 * tokenCallback posts that token to the server, and the answer returns through
 * SgpOauthGoogleResponseListener to handleResponse. handleResponse drops the token and restarts
 * from requestAuthToken on a 401 code or an invalid_token error. Otherwise it reports the status
 * and Google ID to the select listener.
 */
package com.solrodex.sgp.oauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpHttp;
import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//---------------------------------------------------------------
//	Google ID -> Sgp Account 連携
//---------------------------------------------------------------
/**
 * Google ID -> SGPアカウント の連携<br>
 */
public class SgpOauthGoogle
{
/**
 * Path under server_url of the platform's token check: POST google_id, access_token and, to link
 * the account to a user, user_id; answers {"status":200|201} or {"status":400,"error":"invalid_token"}.
 */
	public static final String PATH = "sgp/oauth/google/";

/** Activityインスタンス */
	SgpBaseActivity activity = null;

/** 選択したアカウント情報 */
	private Account selectedAccount = null;

/** リクエスト返信データ保持Bundle */
	Bundle resultBundle = null;

/** 認証用Authenticaterから取得される認証キー */
	String authToken = null;

/** Account Managerのインスタンス */
	private AccountManager accountManager = null;

/** Google ID(e-mail形式)とアカウントオブジェクトを関連付けるためのハッシュマップ */
	private HashMap<String, Account> accountsByName = null;

/** アカウント選択結果を受け取るリスナー */
	OnAccountSelectListener selectListener = null;


//---------------------------------------------------------------
//	コンストラクタ
//---------------------------------------------------------------
	public SgpOauthGoogle(SgpBaseActivity activity, OnAccountSelectListener selectListener)
	{
		this.activity = activity;
		this.selectListener = selectListener;
	}



	// ---------------------------------------------------------------
	// リクエスト返信処理
	// ---------------------------------------------------------------
	/**
	* リクエスト処理の返信をコールバック。
	* @param response リクエスト処理の結果
	*/
	void handleResponse(JSONObject response)
	{
		// status stays 0 when the response is null or carries no "status" field.
		int status = 0;

		try
		{
			if (response != null)
			{
				// The code is cast straight to Integer, so a non-integer value throws. The throw
				// is caught and logged below, and the listener is not called.
				int code = (response.has("code")) ? Integer.class.cast(response.get("code")).intValue() : 0;
				// The cached token is invalidated so that getAuthToken fetches a fresh one instead
				// of returning the same token. The whole request then runs again.
				if (code == 401 && authToken != null)
				{
					// リクエストで401エラーが返って来たらAuthtokenを再取得
					accountManager.invalidateAuthToken("com.google", authToken);
					requestAuthToken();
					return;
				}

				if (response.has("status"))
				{
					status = Integer.class.cast(response.get("status")).intValue();
				}
				if (status == 400)
				{
					// 無効なトークンの場合はAuthtokenを再取得
					String error = (response.has("error")) ? (String)response.get("error") : "";
					// A 400 with any other error, or with no error, falls through and is reported
					// like any other non-success status.
					if (error.compareTo("invalid_token") == 0)
					{
						if (authToken != null)
							accountManager.invalidateAuthToken("com.google", authToken);
						requestAuthToken();
						return;
					}
				}
			}

			String googleId = null;
			// Only 200 and 201 count as success, and only then does the result carry the selected
			// account's email.
			if (status == 200 || status == 201)
			{
				googleId = this.selectedAccount.name;
			}

			// 結果を返す
			JSONObject obj = new JSONObject();
			obj.put("status", status);
			// In org.json, putting a null value removes the key. On failure the result therefore
			// holds only "status", for example {"status":400}.
			obj.put("googleId", googleId);

			this.selectListener.onAccountSelected(obj);
		}
		catch (JSONException e)
		{
			// On either exception the error is only logged, and the select listener gets no
			// result.
			activity.getConfig().logError("SgpOauthGoogle", e.getMessage());
		}
		catch (Exception e)
		{
			activity.getConfig().logError("SgpOauthGoogle", e.getMessage());
		}
	}



	// ---------------------------------------------------------------
	// Google ID認証画面 ：Google Account情報取得依頼
	// ---------------------------------------------------------------
	/**
	* 選択したGoogleアカウントのAuthTokenを取得<br>
	*
	* @see SgpOauthGoogle#tokenCallback
	*/
	final void requestAuthToken()
	{
		try
		{
			// The activity is passed so the account manager can show a consent screen. A null
			// handler means the callback runs on the main thread.
			accountManager.getAuthToken(this.selectedAccount,									// 選択したアカウント
							"oauth2:https://www.googleapis.com/auth/userinfo.profile",	// スコープ
							null,
							activity,
							tokenCallback,  													// Oauth認証完了時に呼び返す
							null);
		}
		catch (Exception e)
		{
			activity.getConfig().logError("SgpOauthGoogle", e.getMessage());
		}
	}

	// ---------------------------------------------------------------
	// Google ID認証画面 ：Google Account情報取得依頼処理の返信処理
	// ---------------------------------------------------------------
	/**
	* Google OAuth認証の返信<br>
	*/
	private AccountManagerCallback<Bundle> tokenCallback = new AccountManagerCallback<Bundle>()
	{
		public void run(AccountManagerFuture<Bundle> future)
		{
			try
			{
				// getResult throws if the user cancelled or authentication failed. The catch below
				// then reports status 0.
				Bundle bundle = future.getResult();

				// AuthTokenの返信処理を保持しておく
				resultBundle = bundle;
				SgpOauthGoogle.this.authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
				// The token is checked by the platform server; its answer comes to handleResponse.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("google_id", selectedAccount.name);
				params.put("access_token", authToken);
				// The "link" extra comes from the activity's launching intent. Without it, no
				// user_id is sent.
				if (activity.getIntent().getBooleanExtra("link", false))
				{
					// Account link: the server links the account to this user.
					params.put("user_id", activity.getAppBean().getAuthCode());
				}
				// The endpoint is the configured server_url followed directly by PATH, so
				// server_url must end with a slash.
				new SgpHttp(activity).post(new SgpOauthGoogleResponseListener(SgpOauthGoogle.this),
						activity.getConfig().getString("server_url") + PATH, params);
			}
			catch (Exception e)
			{
				activity.getConfig().logError("SgpOauthGoogle", e.getMessage());
				// No token: the listener is told with status 0 and no Google ID.
				handleResponse(null);
			}
		}
	};


	//---------------------------------------------------------------
	//  アカウント連携用インターフェイス
	//---------------------------------------------------------------
	public static interface OnAccountLinkListener
	{
	}


	//---------------------------------------------------------------
	//  アカウント選択結果受け取り用インターフェイス
	//---------------------------------------------------------------
	/**
	 * アカウント選択結果受け取り用インターフェイス <br>
	 *
	 */
	public static interface OnAccountSelectListener
	{
	/**
	 * Google IDを選択<br>
	 * @param json_param JSON
	 * {"status": ステータス, "googleId": 選択されたGoogle ID または null}
	 */
		public abstract void onAccountSelected(JSONObject json_param);
	}



	//---------------------------------------------------------------
	// e-mailから一致するAccountオブジェクトを選択
	//---------------------------------------------------------------
	/**
	 * e-mailから一致するAccountオブジェクトを選択<br>
	 * @param email 選択e-mail
	 */
	public void selectAccount(String email)
	{
		// A null email is ignored. An email missing from the map sets selectedAccount to null and
		// shows no dialog.
		if (email != null)
		{
			this.selectedAccount = this.accountsByName.get(email);

			if (this.selectedAccount != null)
			{
				final ListView listView = (ListView)activity.findViewById(R.id.sgpOauthListView);
				// Disabled while the confirmation is up; Cancel enables it again.
				listView.setEnabled(false);

				String message = activity.getString(R.string.SGP_MSG_CHOOSE_GOOGLEID);

				if (message != null)
				{
					message = message + "\n" + email;

					DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (which == DialogInterface.BUTTON_POSITIVE)
							{
								// On confirm the list stays disabled while the token request runs.
								// Any other button re-enables it.
								requestAuthToken();
							}
							else
							{
								listView.setEnabled(true);
							}
						}
					};

					SgpUtility.showConfirmDialog(activity, dialogListener, message);
				}

			}
		}
	}



	//---------------------------------------------------------------
	// 選択Google_ID e-mail一覧をListViewに設定するためのアカウント一覧を取得
	//---------------------------------------------------------------
	/**
	 * Google_ID e-mail一覧をListViewに設定するためのアカウント一覧を取得<br>
	 * @return Accountオブジェクト一覧
	 */
	public Account[] getGoogleAccounts()
	{
		// The manager is created on first use. The map is rebuilt on every call, and if two
		// accounts share a name, the later one wins.
		if (this.accountManager == null)
		{
			this.accountManager = AccountManager.get(activity);
		}

		Account[] accounts = this.accountManager.getAccountsByType("com.google");
		this.accountsByName = new HashMap<String, Account>();

		for (int i = 0; i < accounts.length; i++)
		{
			this.accountsByName.put(accounts[i].name, accounts[i]);
		}

		return accounts;
	}
}
