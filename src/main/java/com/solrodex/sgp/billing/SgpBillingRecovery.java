/*
 * Counts the purchases that the billing service still reports as pending, logs the count through
 * the activity and hands it to an optional listener. Nothing is consumed or changed here.
 */
package com.solrodex.sgp.billing;

import com.android.vending.billing.InAppBillingService;
import com.solrodex.sgp.SgpBaseActivity;

/**
 * Looks for purchases that were paid but not consumed yet (the billing service's pending orders)
 * and reports how many there are.
 */
public class SgpBillingRecovery {

	public interface BillingRecoveryListener {
		void onBillingRecovered(int orderCount);
	}

	private final SgpBaseActivity activity;

	public SgpBillingRecovery(SgpBaseActivity activity) {
		this.activity = activity;
	}

	/** listener may be null. */
	public void start(BillingRecoveryListener listener) {
		// The count is read synchronously. The listener runs on the caller's thread before start
		// returns, and it gets 0 when nothing is pending.
		int count = InAppBillingService.getPendingPurchases().size();
		activity.log("billing recovery: " + count + " pending orders");
		if (listener != null) {
			listener.onBillingRecovered(count);
		}
	}
}
