/*
 * Passes each finished server POST for the Google token check to its owning SgpOauthGoogle's
 * handleResponse, which handles both retries and the final result.
 */
package com.solrodex.sgp.oauth;

import com.solrodex.sgp.SgpHttp;

import org.json.JSONObject;

class SgpOauthGoogleResponseListener implements SgpHttp.OnPostFinishedListener
{
	final SgpOauthGoogle owner;


	SgpOauthGoogleResponseListener(SgpOauthGoogle owner)
	{
		super();
		this.owner = owner;
	}



	//---------------------------------------------------------------
	//	通信結果を処理
	//---------------------------------------------------------------
	@Override
	public void onPostFinished(JSONObject response)
	{
		owner.handleResponse(response);
	}
}
