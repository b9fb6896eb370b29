/*
 * Callbacks an app implements for a rewarded video, from loading and playing through the reward,
 * clicks and failures.
 */
package org.lorrilio.ads;

import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardItem;

/**
 * Events of a rewarded video ad.
 */
public interface LorrilioRewardedVideoAdListener {

    void onAdLoaded();

    void onAdOpened();

    void onVideoStarted();

    void onAdClosed();

    void onRewarded(RewardItem rewardItem);

    void onAdClicked();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();
}
