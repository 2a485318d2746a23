/*
 * Delivers a resolved region code as a string through one callback.
 */
package com.valmelor.global.gamesdk;

public interface RegionCodeResultListener {

    void onRegionCodeResolved(String regionCode);
}
