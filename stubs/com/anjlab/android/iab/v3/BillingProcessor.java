// Stand-in for anjlab BillingProcessor (library 2.x): initializes, and answers purchases unpaid unless a test calls payNextPurchase().
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static boolean payNext;
    private final Context context;
    private IBillingHandler handler;
    private boolean initialized;

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public static synchronized void payNextPurchase() { payNext = true; }

    private static synchronized boolean takePay() { boolean p = payNext; payNext = false; return p; }

    private void post(Runnable r) { new Handler(Looper.getMainLooper()).post(() -> { if (handler != null) r.run(); }); }

    /**
     * Always true in this stub, whereas the library checks whether the Play billing service is
     * available on the device.
     */
    public static boolean isIabServiceAvailable(Context context) { return true; }

    public void initialize() {
        post(() -> { initialized = true; handler.onBillingInitialized(); });
    }

    public boolean isInitialized() { return initialized; }

    public boolean subscribe(Activity activity, String productId) {
        if (!takePay()) {
            post(() -> handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null));
            return true;
        }
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", context.getPackageName())
                    .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString());
            // The signature is left empty here, while purchases from Google Play come with a
            // signature over the purchase JSON.
            PurchaseInfo info = new PurchaseInfo(json.toString(), "");
            post(() -> handler.onProductPurchased(productId, info));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void release() { initialized = false; handler = null; }

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
