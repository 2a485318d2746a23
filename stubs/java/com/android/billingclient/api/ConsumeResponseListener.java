package com.android.billingclient.api;

/** Stand-in for Play Billing's ConsumeResponseListener: told of the outcome of consumeAsync. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
