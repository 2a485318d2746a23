package com.dranemex.game.sdk;

import org.json.JSONObject;

/**
 * What a finished payment carries back to the game: the game's order id, the store product id, the
 * price paid and its currency code.
 */
public class KPayResult {
    public String orderId = "";
    public String productId = "";
    public double price = 0;
    public String currency = "";

    /**
     * Serializes every field into one JSON object string, the same way KLoginResult does. Unset
     * fields appear as "" or 0.
     */
    public String ToString()
    {
        JSONObject json = new JSONObject();

        try {
            json.put("orderId", orderId);
            json.put("productId", productId);
            json.put("price", price);
            json.put("currency", currency);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
