/*
 * Unlike Play Billing, which talks to the Play Store app, every answer here comes from the
 * in-process PlayStoreStandIn and is posted on the main looper; no screen is shown and no payment
 * is made.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's BillingClient, talking to the in-process PlayStoreStandIn. Every
 * asynchronous answer is posted on the main looper. Connecting always succeeds; calls made while
 * not connected answer SERVICE_DISCONNECTED. launchBillingFlow ends in onPurchasesUpdated with
 * USER_CANCELED unless a test armed a paid purchase (PlayStoreStandIn.armPurchase).
 */
public class BillingClient {

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even when no listener was set or enablePendingPurchases was not called, where the
         * library's build throws IllegalArgumentException; without a listener, post here just
         * drops purchase updates.
         */
        public BillingClient build() {
            return new BillingClient(context.getPackageName(), listener);
        }
    }

    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(String packageName, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.packageName = packageName;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, so lost-connection handling
     * is never exercised by this stub.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /** The owned, unconsumed purchases of this type, answered at once. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""),
                PlayStoreStandIn.ownedOfType(skuType));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        BillingResult answer;
        if (!ready) {
            answer = disconnected();
        } else if (token != null && PlayStoreStandIn.consume(token)) {
            answer = result(BillingResponseCode.OK, "");
        } else {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase with this token");
        }
        mainHandler.post(() -> listener.onConsumeResponse(answer, token));
    }

    /** Details of the catalogue products among the requested ids; none found is ITEM_UNAVAILABLE. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        BillingResult answer;
        if (!ready) {
            answer = disconnected();
        } else {
            for (String sku : params.getSkusList()) {
                SkuDetails details = PlayStoreStandIn.findProduct(sku, params.getSkuType());
                if (details != null) {
                    found.add(details);
                }
            }
            answer = found.isEmpty()
                    ? result(BillingResponseCode.ITEM_UNAVAILABLE, "Requested products are not available")
                    : result(BillingResponseCode.OK, "");
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(answer, found));
    }

    /**
     * Opens the purchase flow. Returns OK when the flow was launched; its outcome then reaches the
     * PurchasesUpdatedListener: a new purchase when one was armed, else USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen opens, unlike the library; the outcome
        // rests only on the catalogue, ownership and armed purchases.
        SkuDetails details = params.skuDetails;
        if (!ready) {
            return deliver(disconnected(), null);
        }
        if (details == null || PlayStoreStandIn.findProduct(details.getSku(), details.getType()) == null) {
            return deliver(result(BillingResponseCode.ITEM_UNAVAILABLE, "Product is not available"), null);
        }
        if (SkuType.INAPP.equals(details.getType()) && PlayStoreStandIn.isOwned(details.getSku())) {
            return deliver(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), null);
        }
        BillingResult launched = result(BillingResponseCode.OK, "");
        if (PlayStoreStandIn.takeArmedPurchase()) {
            Purchase purchase = PlayStoreStandIn.record(details.getSku(), details.getType(), packageName,
                    params.obfuscatedAccountId, params.obfuscatedProfileId);
            post(launched, new ArrayList<>(Collections.singletonList(purchase)));
        } else {
            post(result(BillingResponseCode.USER_CANCELED, "User canceled the purchase"), null);
        }
        return launched;
    }

    private BillingResult deliver(BillingResult failure, List<Purchase> purchases) {
        post(failure, purchases);
        return failure;
    }

    private void post(BillingResult answer, List<Purchase> purchases) {
        mainHandler.post(() -> {
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(answer, purchases);
            }
        });
    }
}
