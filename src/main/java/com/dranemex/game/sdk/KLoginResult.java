/*
 * Holds a login outcome that is passed to KSDK.onLoginResult, and turns it into a JSON string with
 * ToString.
 */
package com.dranemex.game.sdk;

import org.json.JSONObject;

public class KLoginResult {
    public String userId = "";
    public String token = "";
    public boolean isBoundGoogle = false;
    public boolean isBoundFaceBook = false;
    public int invitedCount = 0;

    /**
     * ToString with a capital T does not override Object.toString, so it must be called by name;
     * untouched defaults serialize as an empty userId and token, both flags false and invitedCount
     * 0.
     */
    public String ToString()
    {
        JSONObject json = new JSONObject();

        try {
            json.put("userId", userId);
            json.put("token", token);
            json.put("isBoundGoogle", isBoundGoogle);
            json.put("isBoundFaceBook", isBoundFaceBook);
            json.put("invitedCount", invitedCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
