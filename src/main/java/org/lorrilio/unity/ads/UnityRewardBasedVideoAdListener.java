/*
 * Callbacks for a rewarded video's stages; onAdRewarded passes the reward's type and amount, and
 * failures arrive as a string.
 */
package org.lorrilio.unity.ads;

public interface UnityRewardBasedVideoAdListener {

    void onAdLoaded();

    void onAdFailedToLoad(String errorString);

    void onAdOpened();

    void onAdStarted();

    void onAdClosed();

    void onAdRewarded(String type, float amount);

    void onAdLeftApplication();
}
