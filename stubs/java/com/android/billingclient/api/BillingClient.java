/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): the store answers unpaid. Every
 * billing flow ends USER_CANCELED, unless a test's own call to setNextFlowResult chose the
 * next flow's ending; OK makes it a purchase, which acknowledgePurchase then acknowledges. See README,
 * "Stand-ins".
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Needs no Play service, unlike the real client: setup always reports OK, details come back for
 * every requested SKU, and a flow shows no screen.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static int nextFlowResult = BillingResponseCode.USER_CANCELED;
    private static final Set<String> unacknowledged = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: how the next billing flow ends. */
    public static void setNextFlowResult(int responseCode) {
        nextFlowResult = responseCode;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList())
            details.add(new SkuDetails(sku));
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = nextFlowResult;
        nextFlowResult = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        if (code == BillingResponseCode.OK) {
            String token = UUID.randomUUID().toString();
            unacknowledged.add(token);
            purchases = Collections.singletonList(new Purchase(token));
        }
        List<Purchase> result = purchases;
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(code), result));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = unacknowledged.remove(params.getPurchaseToken())
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    /**
     * Empty, unlike the real client, which closes its service connection; callbacks already posted
     * here still arrive.
     */
    public void endConnection() {
    }
}
