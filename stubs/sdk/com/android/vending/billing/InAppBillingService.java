package com.android.vending.billing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app store's in-app billing service. No store is reached and no money is taken.
 * A purchase answers RESULT_USER_CANCELED (unpaid) unless a test's own call to setPaid(true) made it
 * answer paid; a paid purchase is kept as an unconsumed order (purchase JSON with orderId, productId,
 * purchaseToken, purchaseTime, developerPayload) until consume is called with its token.
 */
public class InAppBillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(int result, String purchaseData, String signature);
	}

	private static boolean paid = false;
	private static int orderCount = 0;
	/**
	 * Orders live only in this static list for the life of the process, whereas Google Play keeps
	 * unconsumed purchases with the user's account.
	 */
	private static final List<JSONObject> orders = new ArrayList<JSONObject>();

	/** For tests only: makes later purchases answer paid (true) or unpaid (false, the default). */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static synchronized void purchase(String sku, String developerPayload, OnPurchaseFinishedListener listener) {
		if (!paid) {
			listener.onPurchaseFinished(RESULT_USER_CANCELED, null, null);
			return;
		}
		orderCount++;
		JSONObject order = new JSONObject();
		try {
			order.put("orderId", "order." + orderCount);
			order.put("productId", sku);
			order.put("purchaseToken", "token." + orderCount);
			order.put("purchaseTime", System.currentTimeMillis());
			order.put("developerPayload", developerPayload);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		orders.add(order);
		// The signature is always empty here, while Google Play returns a signature over the
		// purchase data.
		listener.onPurchaseFinished(RESULT_OK, order.toString(), "");
	}

	/** The purchase JSON of every paid order not consumed yet. */
	public static synchronized List<String> getPendingPurchases() {
		List<String> list = new ArrayList<String>();
		for (JSONObject order : orders) {
			list.add(order.toString());
		}
		return list;
	}

	/** Consumes the order with this token; false when there is none. */
	public static synchronized boolean consume(String purchaseToken) {
		for (Iterator<JSONObject> it = orders.iterator(); it.hasNext();) {
			if (it.next().optString("purchaseToken").equals(purchaseToken)) {
				it.remove();
				return true;
			}
		}
		return false;
	}
}
