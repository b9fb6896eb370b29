/*
 * Contract for a rewarded video network, which unlike the others has two steps: initialize, which
 * takes the listener and the user id for the reward, and then loadAd. showVideo plays what was
 * loaded, isInitialized and isVideoLoaded let the caller test each step, and onDestroy releases
 * it.
 */
package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.LorrilioRequestParamsBuilder;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;

public interface RewardedVideoAdCostumEvent {

    void initialize(Context context, RewardedVideoAdAdapterListener listener, JSONObject lorrilioData,
            JSONObject settings, String rewardUserId, LorrilioRequestParamsBuilder adParameters, Bundle b);

    void loadAd(JSONObject lorrilioData, JSONObject settings, LorrilioRequestParamsBuilder adParameters, Bundle b);

    void showVideo();

    boolean isInitialized();

    boolean isVideoLoaded();

    void onDestroy();
}
