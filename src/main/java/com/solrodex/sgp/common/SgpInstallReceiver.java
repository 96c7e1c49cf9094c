/*
 * Forwards the Play Store install-referrer broadcast to up to four tracking SDK receivers, in a
 * fixed order. Before forwarding, it stores the broadcast intent in the shared app bean and logs
 * receipt. Each SDK gets the broadcast only when its config key holds a non-blank value.
 */
package com.solrodex.sgp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.distimo.sdk.InstallReferrerReceiver;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.solrodex.sgp.SgpAppBean;

import it.partytrack.sdk.ReferrerReceiver;

import jp.appAdForce.android.InstallReceiver;

//---------------------------------------------------------------
//	INSTALL_REFERRERのハンドラ
//---------------------------------------------------------------
/**
 * 広告ネットワークからの迂回コンバージョン計測用<br>
 * AndroidManifest.xmlで以下のようにして本BroadcastReceiverクラスを登録ください<br>
 * [AndroidManifest.xml抜粋]
 * <pre>
 * &lt;receiver android:name="com.solrodex.sgp.common.SgpInstallReceiver"&gt;
 * 	&lt;intent-filter&gt;
 * 		&lt;action android:name="com.android.vending.INSTALL_REFERRER" /&gt;
 * 	&lt;/intent-filter&gt;
 * &lt;/receiver&gt;
 * </pre>
 *
 */
public class SgpInstallReceiver extends BroadcastReceiver
{
	//---------------------------------------------------------------
	//	各種広告ネットワークで通知を受け取ってコンバージョン計測を行う
	//---------------------------------------------------------------
	//	@see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The app bean is shared app-wide, so storing the referrer intent here makes it readable
		// by code that runs after this receiver.
		SgpAppBean bean = SgpAppBean.getBean(context);
		bean.setIntent(intent);
		bean.getConfig().log("SgpInstallReceiver", "Received INSTALL_REFERRER");

		// This one variable is reused for each config key below; only its blank-or-not test
		// matters, not its value.
		String appId;

		// アプリアドフォース
		appId = bean.getConfig().getString("APPADFORCE_APP_ID");
		// A whitespace-only value counts as unset. A new SDK receiver is built per broadcast and
		// given the same context and intent. Any exception is swallowed, so one failing SDK never
		// stops the ones after it.
		if (appId != null && appId.trim().length() > 0)
		{
			try
			{
				InstallReceiver receiver = new InstallReceiver();
				receiver.onReceive(context, intent);
			}
			catch (Exception e) {}
		}


		// パーティトラック
		appId = bean.getConfig().getString("PARTYTRACK_APP_ID");
		if (appId != null && appId.trim().length() > 0)
		{
			try
			{
				ReferrerReceiver receiver = new ReferrerReceiver();
				receiver.onReceive(context, intent);
			}
			catch (Exception e) {}
		}


		// Distimo
		appId = bean.getConfig().getString("DISTIMO_SDK_KEY");
		if (appId != null && appId.trim().length() > 0)
		{
			try
			{
				InstallReferrerReceiver receiver = new InstallReferrerReceiver();
				receiver.onReceive(context, intent);
			}
			catch (Exception e) {}
		}


		// Google Analytics
		appId = bean.getConfig().getString("ga_trackingId");
		// This follows the same rule as the three blocks above. The Google Analytics key is read
		// from config under the lower-case name ga_trackingId.
		if (appId != null && appId.trim().length() > 0)
		{
			try
			{
				CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
				receiver.onReceive(context, intent);
			}
			catch (Exception e) {}
		}
	}
}
