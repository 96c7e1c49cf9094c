/*
 * Shows the device's Google accounts and hands the tapped name to SgpOauthGoogle, which calls
 * onAccountSelected with a JSON result. The screen returns that result's status code and googleId
 * to the caller. Every other way out leaves the result that was set at the start.
 */
package com.solrodex.sgp.activity;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.oauth.SgpOauthGoogle;

import org.json.JSONObject;

/**
 * The Google account screen that SgpUtility opens for request codes 2, 3 and 4. It lists the
 * device's Google accounts (SgpOauthGoogle); the one tapped and confirmed gets its token checked by
 * the platform server, and the screen returns the check's status (200 or 201) as result code with
 * the account name as extra "googleId". With extra "link" (account link, request code 4) the server
 * links the account to this user and the session keeps it as its Google ID. Cancel, Back or no account return a negative result, which
 * SgpWebviewActivity reads as cancelled.
 */
public class SgpOauthActivity extends SgpBaseActivity implements SgpOauthGoogle.OnAccountSelectListener {

	/**
	 * Not Activity.RESULT_CANCELED (0); callers treat a negative result as cancelled, so it must
	 * stay negative.
	 */
	static final int RESULT_CANCEL = -2;

	private SgpOauthGoogle oauth = null;

	/**
	 * Shared by every alert here, so closing any of them always ends the screen with the current
	 * result.
	 */
	private final SgpUtility.onDialogFinishedListener finishOnClose = new SgpUtility.onDialogFinishedListener() {
		public void onDialogFinished(int which) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that Cancel, Back, the no-account alert or a missing googleId all end with
		// RESULT_CANCEL without setting it again.
		setResult(RESULT_CANCEL);
		setContentView(R.layout.sgp_oauth_activity_layout);
		findViewById(R.id.sgpOauthButtonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		oauth = new SgpOauthGoogle(this, this);
		Account[] accounts = oauth.getGoogleAccounts();
		// With no accounts the list is never filled, and closing the alert ends the screen.
		if (accounts.length == 0) {
			SgpUtility.showAlertDialog(this, finishOnClose, getString(R.string.SGP_MSG_ERR_ACCOUNT_NONE));
			return;
		}
		final String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}
		ListView list = (ListView) findViewById(R.id.sgpOauthListView);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.sgp_oauth_listview_layout, R.id.sgpOauthItem, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// names is in the adapter's order, so position picks the name of the tapped
				// account.
				oauth.selectAccount(names[position]);
			}
		});
	}

	public void onAccountSelected(JSONObject result) {
		// The null fallback makes a missing googleId detectable; the alert then ends the screen
		// with RESULT_CANCEL.
		String googleId = result.optString("googleId", null);
		if (googleId == null) {
			SgpUtility.showAlertDialog(this, finishOnClose, getString(R.string.SGP_MSG_ERR_GOOGLEID));
			return;
		}
		if (getIntent().getBooleanExtra("link", false)) {
			session.setGoogleId(googleId);
		}
		// optInt gives 0 when status is missing, and the caller then receives result code 0.
		finishWithResult(result.optInt("status"), new Intent().putExtra("googleId", googleId));
	}
}
