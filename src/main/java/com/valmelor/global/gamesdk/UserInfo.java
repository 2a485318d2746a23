/*
 * Holds the logged-in user's id, access token, the Google and Facebook binding flags and the
 * invited count. All five values are final and set only by the constructor, so the instance that
 * EventReceiver.onLoginSucceed receives never changes.
 */
package com.valmelor.global.gamesdk;

/**
 * The logged-in user as the game sees it.
 */
public final class UserInfo {

    private final String userId;
    private final String accessToken;
    private final boolean boundGoogle;
    private final boolean boundFacebook;
    private final int invitedCount;

    public UserInfo(String userId, String accessToken, boolean boundGoogle, boolean boundFacebook, int invitedCount) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.boundGoogle = boundGoogle;
        this.boundFacebook = boundFacebook;
        this.invitedCount = invitedCount;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isBoundGoogle() {
        return boundGoogle;
    }

    public boolean isBoundFacebook() {
        return boundFacebook;
    }

    public int getInvitedCount() {
        return invitedCount;
    }
}
