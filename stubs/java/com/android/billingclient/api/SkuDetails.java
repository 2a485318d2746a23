/*
 * Only PlayStoreStandIn can build these, through a package-private constructor, unlike the
 * library's public JSON-string constructor.
 */
package com.android.billingclient.api;

/** Stand-in for Play Billing's SkuDetails: a product's id, type and price. */
public class SkuDetails {

    private final String sku;
    private final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public long getOriginalPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + sku + ", " + type + ", " + priceAmountMicros + " " + priceCurrencyCode + ")";
    }
}
