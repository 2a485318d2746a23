/*
 * Carries the account's profile fields, which are read through getters only; no setter is declared
 * for them. Binding flags are kept per platform in AccountBindings. AccountBindings is created
 * together with the account, so getAccountBindings starts non-null, with Google and Facebook both
 * unbound.
 */
package com.valmelor.global.gamesdk.proguard.model;

/**
 * The logged-in account's profile as the game server returns it. sessionId is the token that
 * later requests carry, and a silent login sends it back.
 */
public final class AccountData {

    public static final class Binding {
        /**
         * 0 = not bound; any other value records the binding.
         */
        private int bound;

        /**
         * Any non-zero value counts: record(2) makes this true, and record(0) makes it false
         * again.
         */
        public boolean isBound() {
            return bound != 0;
        }

        public void record(int bound) {
            this.bound = bound;
        }
    }

    public static final class AccountBindings {
        /**
         * Both bindings are created with their holder, so callers can read them without a null
         * check; they start unbound (0).
         */
        private final Binding google = new Binding();
        private final Binding facebook = new Binding();

        public Binding getGoogle() {
            return google;
        }

        public Binding getFacebook() {
            return facebook;
        }
    }

    private String userId;
    private String accountId;
    private String sessionId;
    private String nickname;
    private int level;
    private int vipLevel;
    private boolean isNewUser;
    private String messengerId;
    private int invitedCount;
    private AccountBindings accountBindings = new AccountBindings();

    public String getUserId() {
        return userId;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Returns the same field as getAccountId.
     */
    public String accountId() {
        return accountId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLevel() {
        return level;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public String getMessengerId() {
        return messengerId;
    }

    public int getInvitedCount() {
        return invitedCount;
    }

    public AccountBindings getAccountBindings() {
        return accountBindings;
    }

    @Override
    public String toString() {
        // Only six fields are printed; sessionId, messengerId, invitedCount and the bindings are
        // left out.
        return "AccountData{" +
                "userId='" + userId + '\'' +
                ", accountId='" + accountId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", level=" + level +
                ", vipLevel=" + vipLevel +
                ", isNewUser=" + isNewUser +
                '}';
    }
}
