/*
 * Forwards the app's launch, lifecycle and purchase events to several analytics and ad SDKs, each
 * one switched on only when its keys are present in SgpConfig. initSdks must run first. It stores
 * the activity that the other methods read config from, starts each configured SDK, and records
 * which ones started in flags or non-null fields. The lifecycle methods and trackEvent check those
 * markers so unconfigured SDKs are skipped. Each SDK call has its own try block, so an exception
 * from one does not stop the others.
 */
package com.solrodex.sgp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.norvanor.c_2;
import com.distimo.sdk.DistimoSDK;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrodex.sgp.activity.SgpMovieActivity;
import com.solrodex.sgp.activity.SgpWebviewActivity;
import com.tapjoy.TapjoyConnect;

import it.partytrack.sdk.Track;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SgpAdManager {
	/**
	 * Created by initSdks only when APPADFORCE_APP_ID is non-empty; being non-null is what enables
	 * the AppAdForce session and LTV calls.
	 */
	private AdManager appAdForceManager = null;
	/**
	 * These three flags depend only on the keys being present; an exception from the start call is
	 * swallowed before the flag is set, so the flag can still be true. Each gates its block in
	 * trackEvent.
	 */
	private boolean apsalarStarted = false;
	private boolean partyTrackStarted = false;
	private boolean distimoStarted = false;
	private c_2 chartBoost = null;
	private AppEventsLogger facebookLogger = null;
	
	/**
	 * Set by initSdks. handleIntent, onStart, onStop and onResume read config through it
	 * unconditionally, so calling them earlier throws NullPointerException.
	 */
	protected SgpBaseActivity activity = null;
	private boolean adEnabled = false;
	
	public void handleIntent(Activity act,Intent intent){
		SgpAppBean appBean = SgpAppBean.getBean(act);
		SgpConfig config = SgpConfig.getInstance(act);
		
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				// The parameter is only logged and, when config reports debug, shown in a toast;
				// it is not kept.
				String _xuniq = uri.getQueryParameter("_xuniq");
				Log.d("FOX", "_xuniq=" + _xuniq);
				if (config.isDebug()) {
					String txt = "FOX _xuniq=" + _xuniq;
					Toast.makeText(act, txt, Toast.LENGTH_LONG).show();
				}
			}
		}

		// Only app type "2" launches a follow-up screen: the opening movie when no auth code is
		// stored yet and OPENING_MOVIE is non-blank, otherwise the web view.
		if(activity.getConfig().getAppType().equals("2")){
			//オープニング動画を表示
			Intent movieIntent = null;
			String movieUrl = config.getString("OPENING_MOVIE");
			if(appBean.isAuthCodeEmpty() && movieUrl != null && movieUrl.trim().length() > 0){
				movieIntent = new Intent(activity.getApplication(),SgpMovieActivity.class);
			}else{
				movieIntent = new Intent(activity.getApplication(),SgpWebviewActivity.class);
			}
			movieIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			activity.startActivity(movieIntent);	
		}		
	}
	
	public void onStart(Context context) {	
		// Analytics tracking starts only for a non-blank ga_trackingId; onStop uses the same test,
		// so start and stop stay paired.
		String gaId = this.activity.getConfig().getString("ga_trackingId");
		if (gaId != null && gaId.trim().length() > 0) {
			try {
				EasyTracker.getInstance(activity).activityStart(activity);				
			} catch (Exception e) {
			}
		}
		
		// chartBoost is non-null only if initSdks created it, and any exception from these calls
		// is ignored.
		if (chartBoost != null) {
			try {
				chartBoost.a(activity);
				chartBoost.b();
				chartBoost.g();
			} catch (Exception e) {
			}
		}
    }

    public void onStop(Context context) {
    	String gaId = this.activity.getConfig().getString("ga_trackingId");
		if (gaId != null && gaId.trim().length() > 0) {
			try {
				EasyTracker.getInstance(activity).activityStop(activity);
			} catch (Exception e) {
			}
		}
		
		if (chartBoost != null) {
			try {
				chartBoost.c(activity);
			} catch (Exception e) {
			}
		}
    }
    
    public void onPause(Context context) {
    	if (chartBoost != null) {
			try {
				chartBoost.e(activity);
			} catch (Exception e) {
			}
		}
    }
    
    public void onResume(Context context) {
    	// appAdForceManager serves only as the sign that initSdks configured AppAdForce; the
    	// session itself goes through the static AnalyticsManager.
    	if (appAdForceManager != null && context != null) {
    		try {
    			AnalyticsManager.sendStartSession(context);
			} catch (Exception e) {
			}
    	}
    	
    	String facebookAppId = this.activity.getConfig().getString("FACEBOOK_APPID");
    	if (facebookAppId != null && facebookAppId.trim().length() > 0) {
			try {
				AppEventsLogger.activateApp(context, facebookAppId);
			} catch (Exception e) {
			}
		}
    }
      
    /*
     * 新規・決済イベントを送信する
     */
	public void trackEvent(Context context, String authCode, String sku, int price, String currencyCode) {
		// Nothing is sent without a context, auth code and sku. A sku equal to "NewUser" marks a
		// registration rather than a purchase, which is how sendNewUser calls it.
		if (context == null) return;		
		if (authCode == null || sku == null) return;
		boolean newUser = (sku.compareTo("NewUser") == 0) ? true : false; 
		
		/* Apsalar */
		if (apsalarStarted) {
			// Example: sku "gem100" at price 120 sends "purchase" with sku, price and authcode,
			// while a NewUser call sends "newuser" with only authcode.
			String eventName = "purchase";
			if (newUser) {
				eventName = "newuser";
			}
			JSONObject itemJSON = new JSONObject();
			try {
				if (!newUser) {
					itemJSON.put("sku", sku);
					itemJSON.put("price", price);
				}
				itemJSON.put("authcode", authCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {					
				Apsalar.eventJSON(eventName, itemJSON);
			} catch (Exception e) {
			}
		}

		/* AppAdForce LTV */		
		if (appAdForceManager != null) {
			// The LTV conversion is sent only when APPADFORCE_LTV_ID exists and is positive; a
			// missing key yields null and skips it.
			Integer ltvIdRef = this.activity.getConfig().getInteger("APPADFORCE_LTV_ID");
			if (ltvIdRef != null) {
				int ltvId = ltvIdRef;
				if (ltvId > 0) {
					LtvManager mgr;
					try {
						mgr = new LtvManager(appAdForceManager);
						mgr.addParam("_sku", sku);
						mgr.addParam("_price", price);
						mgr.sendLtvConversion(ltvId, authCode);
					} catch (Exception e1) {
					}					
				}
			}
		}

		/* PartyTrack */
		if (partyTrackStarted) {
			try {
				// client_id is set first so both kinds of event carry the auth code. A non-numeric
				// PARTYTRACK_EVENT_NEWUSER makes parseInt throw, which is swallowed and skips the
				// event.
				Track.setOptionalparam("client_id", authCode);
				if (newUser) {
					String eventId = this.activity.getConfig().getString("PARTYTRACK_EVENT_NEWUSER");
					if (eventId != null && eventId.length() > 0) {
						Track.event(Integer.parseInt(eventId));
					}
				} else {
					// PartyTrack always gets JPY here; only Distimo receives the currencyCode
					// argument.
					Track.payment(sku, price, "JPY", 1);
				}
			} catch (Exception e) {
			}
		}
		
		/* Distimo */
		if (distimoStarted) {
			try {
				DistimoSDK.setUserID(authCode);
				if (newUser) {
					DistimoSDK.onUserRegistered();
				} else {
					DistimoSDK.onInAppPurchase(sku, currencyCode);
				}
			} catch (Exception e) {
			}
		}
		
		/* Facebook */
		if (facebookLogger != null) {
			try {
				if (newUser) {
					facebookLogger.logEvent("fb_mobile_complete_registration");
				} else {
					// The currency of Locale.JAPAN is JPY, so price is logged as a yen amount.
					facebookLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(Locale.JAPAN));
				}
			} catch (Exception e) {
			}
		}
	}
	
	public void initSdks(SgpBaseActivity activity) {
		this.activity = activity;
		
		// Each SDK is set up independently from its own config keys; missing or blank keys leave
		// it off.
		String facebookAppId = this.activity.getConfig().getString("FACEBOOK_APPID");
		if (facebookAppId == null || facebookAppId.trim().length() <= 0) {
			// Blank is normalised to null so the Apsalar block below forwards the app id only when
			// one exists.
			facebookAppId = null;			
		} else {
			facebookLogger = AppEventsLogger.newLogger(this.activity);
		}
		
		String apsalarKey = this.activity.getConfig().getString("APSALAR_API_KEY");
		String apsalarSecret = this.activity.getConfig().getString("APSALAR_SECRET");
		if (apsalarKey != null && apsalarSecret != null && apsalarKey.trim().length() > 0 && apsalarSecret.trim().length() > 0) {		
			try {
				if (facebookAppId != null) {
					Apsalar.setFBAppId(facebookAppId);
				}
				Apsalar.startSession(activity, apsalarKey, apsalarSecret);
			} catch (Exception e) {
			}			
			apsalarStarted = true;
		}
		
		String party = this.activity.getConfig().getString("PARTYTRACK_APP_ID");
		// partyId stays 0 for a missing, blank or non-numeric PARTYTRACK_APP_ID such as "12a", and
		// that keeps PartyTrack off.
		int partyId = 0;
		try {
			if (party != null && party.trim().length() > 0) {
				partyId = Integer.parseInt(party);
			}
		} catch (NumberFormatException e) {
		}
		String partyKey = this.activity.getConfig().getString("PARTYTRACK_KEY");
		if (partyId > 0 && partyKey != null && partyKey.trim().length() > 0) {
			try {
				if (this.activity.getConfig().isDebug()) {
					Track.setDebugMode(true);
				}
				Track.start(activity, partyId, partyKey);				
			} catch (Exception e) {
			}
			partyTrackStarted = true;
		}
		
		String distimoKey = this.activity.getConfig().getString("DISTIMO_SDK_KEY");
		if (distimoKey != null && distimoKey.trim().length() > 0) {		
			try {
				DistimoSDK.onCreate(this.activity, distimoKey);
			} catch (Exception e) {
			}			
			distimoStarted = true;
		}
		
		String afId = this.activity.getConfig().getString("APPADFORCE_APP_ID");
		if (afId != null && afId.length() > 0) {
			// The AdManager is built only on the first call; a repeated initSdks reuses it but
			// sends the conversion again.
			if (appAdForceManager == null) {
				try {
					AdManager.updateFrom2_10_4g();
					appAdForceManager = new AdManager(activity);
				} catch (Exception ex) {
				}		
			}
			String packageName = this.activity.getPackageName();
			// Example: package com.example.mygame gives head "mygame". For any app type but "2" it
			// becomes "appmygame", followed by a fixed host and path.
			String head = packageName.substring(packageName.lastIndexOf(".") + 1);			
			if (!this.activity.getConfig().getAppType().equals("2")) {
				head = "app" + head;
			}
			String scheme = head + "://game.example/fox";
			String authCode = this.activity.getAppBean().getAuthCode();
			try {
				// A stored auth code ties the conversion to it. The empty string, which
				// getAuthCode returns when none is saved, sends the form without a code.
				if (authCode != null && authCode.length() > 0) {
					appAdForceManager.sendConversion(scheme, authCode);
				} else {
					appAdForceManager.sendConversion(scheme);
				}
			} catch (Exception ex) {
			}
		}
		
		String chartBoostId = this.activity.getConfig().getString("CHARTBOOST_ID");
		String chartBoostSig = this.activity.getConfig().getString("CHARTBOOST_SIG");
		if (chartBoostId != null && chartBoostSig != null && chartBoostId.trim().length() > 0 && chartBoostSig.trim().length() > 0) {
			try {
				// If c_2.a() throws, chartBoost stays null, and the lifecycle hooks then skip it.
				chartBoost = c_2.a();
				chartBoost.a(this.activity, chartBoostId, chartBoostSig, null);
			} catch (Exception e) {
			}
		}
		
		String tapjoyId = this.activity.getConfig().getString("TAPJOY_APPID");
		String tapjoySecKey = this.activity.getConfig().getString("TAPJOY_APP_SECRET_KEY");
		if (tapjoyId != null && tapjoySecKey != null && tapjoyId.trim().length() > 0 && tapjoySecKey.trim().length() > 0) {
			try {
				// Tapjoy keeps no state in this class; it is only connected here when both id and
				// secret are non-blank.
				TapjoyConnect.requestTapjoyConnect(this.activity, tapjoyId, tapjoySecKey);
			} catch (Exception e) {
			}
		}
	}
	
	public void sendNewUser(SgpWebviewActivity activity, String url) {
		// Reports a registration through trackEvent with price 0 and no currency. The auth code
		// comes from the bean of the activity given to initSdks.
		trackEvent(activity, this.activity.getAppBean().getAuthCode(), "NewUser", 0, null);
		
		if (this.activity.getConfig().isDebug()) {
			Toast.makeText(activity, "LTV Call NewUser", Toast.LENGTH_LONG).show();
		}
	}
	
	public boolean isAdEnabled(){
		return adEnabled;
	}
}
