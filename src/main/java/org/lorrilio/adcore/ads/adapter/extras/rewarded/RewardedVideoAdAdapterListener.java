/*
 * Callbacks of a rewarded video flow. Each one carries the RewardedVideoAdCostumEvent it concerns,
 * so one listener can serve several events. Failures carry an int code, and onRewarded carries a
 * RewardItem.
 */
package org.lorrilio.adcore.ads.adapter.extras.rewarded;

import org.lorrilio.adcore.ads.costumevent.RewardedVideoAdCostumEvent;

/**
 * What a rewarded video renderer and RewardedAdActivity tell the ad that asked for it.
 */
public interface RewardedVideoAdAdapterListener {

    void onAdLoaded(RewardedVideoAdCostumEvent event);

    void onAdClicked(RewardedVideoAdCostumEvent event);

    /**
     * AppActivity calls this with a null event, so implementations must not assume the event is
     * non-null.
     */
    void onAdClosed(RewardedVideoAdCostumEvent event);

    void onAdFailedToLoad(RewardedVideoAdCostumEvent event, int errorCode);

    void onAdLeftApplication(RewardedVideoAdCostumEvent event);

    void onAdDidResponce(RewardedVideoAdCostumEvent event);

    void onAdOpened(RewardedVideoAdCostumEvent event);

    void onInitializationFailed(RewardedVideoAdCostumEvent event, int code);

    void onInitializationSucceeded(RewardedVideoAdCostumEvent event);

    void onRewarded(RewardedVideoAdCostumEvent event, RewardItem rewardItem);

    void onVideoError(RewardedVideoAdCostumEvent event);

    void onVideoStarted(RewardedVideoAdCostumEvent event);
}
