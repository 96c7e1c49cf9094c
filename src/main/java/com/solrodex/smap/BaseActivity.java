package com.solrodex.smap;

import com.android.vending.billing.InAppBillingService;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.ChapterInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that sells chapters: buys through the billing service, and hands a paid purchase to
 * onIabSuccess / onPurchaseSuccess (the two names the selling screens use for that hook).
 */
public abstract class BaseActivity extends SmapBaseActivity
        implements InAppBillingService.OnPurchaseFinishedListener {

    /** Buys the product; a paid purchase comes back to onIabSuccess. */
    public void purchase(String productId) {
        InAppBillingService.purchase(productId, SessionInfo.getUserId(), this);
    }

    @Override
    public void onPurchaseFinished(int result, String purchaseData, String signature) {
        if (result == InAppBillingService.RESULT_OK) {
            onIabSuccess(purchaseData, signature);
        }
    }

    /** Buys the chapter of this scenario id of the screen's character. */
    public void refreshStory(String scenarioId) {
        ChapterInfo chapter = DataManager.getInstance().getChapterInfo(
                getIntent().getStringExtra("characterId"), scenarioId);
        if (chapter != null) {
            purchase(chapter.getProductId());
        }
    }

    /** A paid purchase (purchase JSON and its signature). */
    public void onIabSuccess(String purchaseData, String signature) {
        onPurchaseSuccess(purchaseData, signature);
    }

    public void onPurchaseSuccess(String purchaseData, String signature) {
    }

    /** Consumes every paid purchase the billing service still holds. */
    public void consumePurchase() {
        for (String purchase : InAppBillingService.getPendingPurchases()) {
            try {
                InAppBillingService.consume(new JSONObject(purchase).getString("purchaseToken"));
            } catch (JSONException e) {
                log("consumePurchase: " + e);
            }
        }
    }
}
