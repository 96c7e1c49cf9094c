package com.solrodex.smap.api;

import android.app.Activity;

import com.solrodex.smap.SessionInfo;
import com.solrodex.smap.data.ApiClient;

/** Registers a paid purchase with the game server ("r2/purchase/regist/"). */
public class PurchaseRegistApi {

    public static final String PATH = "r2/purchase/regist/";

    /** Told whether the server took the purchase. */
    public interface ResultListener {
        void onRegistered(boolean success);
    }

    private final Activity activity;

    public PurchaseRegistApi(Activity activity) {
        this.activity = activity;
    }

    public void register(ResultListener listener, String productId, String signature,
            String purchaseData) {
        listener.onRegistered(ApiClient.post(PATH, "auth", SessionInfo.getUserId(), "product_id",
                productId, "signature", signature, "purchase_data", purchaseData) != null);
    }
}
