package com.facebook.share;

/** Stand-in for the Facebook Share SDK's Sharer: holds the Result type of a finished share. */
public interface Sharer {

    final class Result {
    }
}
