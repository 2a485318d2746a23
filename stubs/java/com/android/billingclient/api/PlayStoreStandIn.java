package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Play Billing stand-in (no counterpart in the real library): the one in-process
 * "Play Store" every BillingClient talks to. It holds the product catalogue and the owned,
 * unconsumed purchases. By default nothing is paid: a purchase flow ends cancelled unless a test
 * armed a paid purchase. The static methods below are the test hooks.
 */
public final class PlayStoreStandIn {

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Owned> owned = new ArrayList<>();
    private static int armedPurchases;
    private static int orderCounter;

    private static final class Owned {
        final String type;
        final Purchase purchase;

        Owned(String type, Purchase purchase) {
            this.type = type;
            this.purchase = purchase;
        }
    }

    private PlayStoreStandIn() {
    }

    /** Test hook: puts a product in the catalogue (type BillingClient.SkuType.INAPP or SUBS). */
    public static void addProduct(String sku, String type, long priceMicros, String currency) {
        products.put(sku, new SkuDetails(sku, type, priceMicros, currency));
    }

    /** Test hook: the next launchBillingFlow (once per call) is paid and delivers a new purchase. */
    public static void armPurchase() {
        armedPurchases++;
    }

    /** Test hook: records an unconsumed purchase of sku as already owned and returns it. */
    public static Purchase addOwnedPurchase(String sku) {
        SkuDetails details = products.get(sku);
        String type = details != null ? details.getType() : BillingClient.SkuType.INAPP;
        return record(sku, type, null, null, null);
    }

    /** Test hook: the owned, unconsumed purchases, oldest first. */
    public static List<Purchase> getOwnedPurchases() {
        List<Purchase> list = new ArrayList<>();
        for (Owned o : owned) {
            list.add(o.purchase);
        }
        return list;
    }

    /** Test hook: empties the catalogue and the owned purchases and disarms purchases. */
    public static void reset() {
        products.clear();
        owned.clear();
        armedPurchases = 0;
    }

    static SkuDetails findProduct(String sku, String type) {
        SkuDetails details = products.get(sku);
        return details != null && details.getType().equals(type) ? details : null;
    }

    static List<Purchase> ownedOfType(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Owned o : owned) {
            if (o.type.equals(type)) {
                list.add(o.purchase);
            }
        }
        return list;
    }

    static boolean isOwned(String sku) {
        for (Owned o : owned) {
            if (o.purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /** Removes the owned purchase with this token; false when there is none. */
    static boolean consume(String purchaseToken) {
        for (Iterator<Owned> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().purchase.getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Takes one armed purchase; false when none is armed (the buyer does not pay). */
    static boolean takeArmedPurchase() {
        if (armedPurchases == 0) {
            return false;
        }
        armedPurchases--;
        return true;
    }

    static Purchase record(String sku, String type, String packageName,
                           String obfuscatedAccountId, String obfuscatedProfileId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.LOCAL-" + (++orderCounter));
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", obfuscatedAccountId);
            json.put("obfuscatedProfileId", obfuscatedProfileId);
            String text = json.toString();
            Purchase purchase = new Purchase(text, sign(text));
            owned.add(new Owned(type, purchase));
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The local "signature": Base64 of the SHA-256 of the purchase JSON. */
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
