/*
 * Registers a store purchase and, if that succeeds, refreshes the meta data, all on one worker
 * thread per call. The results are applied and reported on the UI thread through the activity. The
 * listener is always told, after the meta data has been stored and set or skipped.
 */
package com.solrodex.smap.api;

import android.app.Activity;

import com.solrodex.smap.SessionInfo;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.DataManager;

import org.json.JSONObject;

/**
 * Registers a paid purchase with the game server ("r2/purchase/regist/") on a worker thread;
 * once the server took it, the meta data (now showing the chapter bought) is fetched again and
 * taken on the main thread, then the listener is told.
 */
public class PurchaseRegistApi {

    public static final String PATH = "r2/purchase/regist/";

    /** Told on the main thread whether the server took the purchase. */
    public interface ResultListener {
        void onRegistered(boolean success);
    }

    private final Activity activity;

    public PurchaseRegistApi(Activity activity) {
        this.activity = activity;
    }

    public void register(final ResultListener listener, final String productId,
            final String signature, final String purchaseData) {
        final String auth = SessionInfo.getUserId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Success means only that the post gave a body; the body's content is not read.
                final boolean success = ApiClient.post(PATH, "auth", auth, "product_id", productId,
                        "signature", signature, "purchase_data", purchaseData) != null;
                // Fetched only after a success. A failed fetch gives null, and the listener still
                // hears true.
                final String meta = success ? ApiClient.post(DataManager.META_PATH, "auth", auth) : null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (meta != null) {
                            // Stored raw before parsing, so the stored copy is kept even if the
                            // parse below fails.
                            ApiClient.getInstance().store(DataManager.META_PATH, meta);
                            try {
                                DataManager.setMetaData(new JSONObject(meta));
                            } catch (org.json.JSONException e) {
                                // the stored meta data stays in use
                            }
                        }
                        listener.onRegistered(success);
                    }
                });
            }
        }).start();
    }
}
