package com.facebook.ads;

/** Stand-in for the Audience Network SDK's Ad: an ad unit. */
public interface Ad {
    String getPlacementId();

    boolean isAdInvalidated();

    void destroy();
}
