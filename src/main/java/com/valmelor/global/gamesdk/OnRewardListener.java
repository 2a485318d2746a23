/*
 * A single callback, onReward, which carries no details of the reward.
 */
package com.valmelor.global.gamesdk;

public interface OnRewardListener {

    void onReward();
}
