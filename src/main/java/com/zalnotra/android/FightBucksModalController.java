/*
 * Binds each of the overlay's three pack buttons to a billing purchase flow, and binds the dimmed
 * background to the same toggle as the fight-bucks button. When a purchase finishes, an unpaid one
 * shows a "not made" dialog. A paid one is posted to the purchases endpoint, and the reply body
 * hides the overlay and goes to listener as the updated user. The hosting activity has to forward
 * its activity results to getActivityResultHandler, as FightsActivity does, for purchases to
 * complete.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.InAppBilling;

import org.json.JSONObject;

/**
 * Drives the add-fight-bucks overlay: each pack button buys that pack through the store; a paid
 * purchase is sent to the server, and the user it returns goes to the listener.
 */
public class FightBucksModalController implements FightBucksListener {

    /**
     * All three packs share this request code, and the pack bought comes back as productId in
     * onPurchaseFinished.
     */
    static final int PURCHASE_REQUEST_CODE = 1001;

    /**
     * Starts as a no-op, so a purchase that finishes before a real listener is set needs no null
     * check.
     */
    public UserUpdateListener listener = UserUpdateListener.NO_OP;
    private final View modal;
    private final Activity activity;
    private final InAppBilling billing;

    public FightBucksModalController(View modal, Activity activity) {
        this.modal = modal;
        this.activity = activity;
        this.billing = new InAppBilling(activity);
        bindPack(R.id.afb_pack_10_button, "fight_bucks_10");
        bindPack(R.id.afb_pack_50_button, "fight_bucks_50");
        bindPack(R.id.afb_pack_100_button, "fight_bucks_100");
        // Tapping the background while the overlay is shown goes through the toggle, which closes
        // it.
        modal.findViewById(R.id.afb_shadow_background).setOnClickListener(v -> onFightBucksClicked());
    }

    private void bindPack(int buttonId, final String productId) {
        modal.findViewById(buttonId).setOnClickListener(v ->
            billing.launchPurchaseFlow(activity, productId, PURCHASE_REQUEST_CODE, this::onPurchaseFinished));
    }

    public InAppBilling getActivityResultHandler() {
        return billing;
    }

    private void onPurchaseFinished(boolean paid, String productId, String orderId, String purchaseToken) {
        if (!paid) {
            new AlertDialog.Builder(activity)
                .setMessage(R.string.purchase_not_made)
                .setPositiveButton(android.R.string.ok, null)
                .show();
            return;
        }
        // Only paid purchases reach this call, and the server's reply body is parsed as the user.
        ApiTask.post(activity, ApiConfig.getBaseUrl() + "purchases", body -> {
            modal.setVisibility(View.INVISIBLE);
            listener.onUserUpdated(new JSONObject(body));
        }, "ProductId", productId, "OrderId", orderId, "PurchaseToken", purchaseToken);
    }

    /**
     * Toggles the overlay for screens other than the main one; signed out, the login screen opens.
     */
    @Override
    public void onFightBucksClicked() {
        // The view's visibility is the only record of whether the overlay is open.
        if (modal.getVisibility() == View.VISIBLE) {
            modal.setVisibility(View.INVISIBLE);
        } else if (new SessionStorage(activity).getAccessToken().isEmpty()) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        } else {
            modal.setVisibility(View.VISIBLE);
        }
    }
}
