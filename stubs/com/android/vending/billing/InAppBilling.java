/*
 * Fakes an in-app purchase without showing the user anything: the answer, cancelled unless
 * payNextPurchase() was called first, reaches the listener through handleActivityResult, posted to
 * the main looper.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Store billing (in-app billing v3) that answers unpaid: every purchase comes back cancelled by
 * the user, unless a test has called payNextPurchase(), which makes the next one paid. The store's answer is posted
 * to the main looper as a call of handleActivityResult with the store's response in the Intent.
 */
public class InAppBilling {
    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid, String productId, String orderId, String purchaseToken);
    }

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static boolean payNext;
    private static int orderCount;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int pendingRequestCode;
    private String pendingProductId;
    private PurchaseListener pendingListener;

    public InAppBilling(Context context) {
        this.context = context;
    }

    /** Only a test's own call may use this: the next purchase answers paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    /**
     * The activity argument is ignored and no purchase screen opens, unlike in-app billing v3,
     * where the purchase flow starts the Play Store's buy intent.
     */
    public void launchPurchaseFlow(Activity activity, String productId, final int requestCode, PurchaseListener listener) {
        pendingRequestCode = requestCode;
        pendingProductId = productId;
        pendingListener = listener;
        final boolean paid = payNext;
        payNext = false;
        final Intent data = new Intent();
        if (paid) {
            try {
                orderCount++;
                JSONObject purchase = new JSONObject()
                        .put("orderId", "GPA.0000-" + System.currentTimeMillis() + "-" + orderCount)
                        .put("packageName", context.getPackageName())
                        .put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString());
                // The answer carries no INAPP_DATA_SIGNATURE, which the Play Store adds next to
                // the purchase data.
                data.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(PURCHASE_DATA, purchase.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            data.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        }
        mainHandler.post(new Runnable() {
            @Override public void run() {
                handleActivityResult(requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        PurchaseListener listener = pendingListener;
        String productId = pendingProductId;
        pendingListener = null;
        String purchaseData = data != null ? data.getStringExtra(PURCHASE_DATA) : null;
        if (resultCode != Activity.RESULT_OK || purchaseData == null
                || data.getIntExtra(RESPONSE_CODE, RESULT_USER_CANCELED) != RESULT_OK) {
            listener.onPurchaseFinished(false, productId, null, null);
            return true;
        }
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            listener.onPurchaseFinished(true, purchase.getString("productId"), purchase.getString("orderId"),
                    purchase.getString("purchaseToken"));
        } catch (JSONException e) {
            listener.onPurchaseFinished(false, productId, null, null);
        }
        return true;
    }
}
