package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken. Besides the token string it carries the user the
 * login returned, so a Graph "me" request can answer from it.
 */
public class AccessToken {

    private final String token;
    private final String userId;
    final String userName;
    final String userEmail;

    public AccessToken(String token, String userId, String userName, String userEmail) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
