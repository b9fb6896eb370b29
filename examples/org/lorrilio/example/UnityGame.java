/*
 * Calls the bridge as the game's scripts would. Each method makes a new bridge object, replacing
 * the one in its public field without destroying it, and gives it a logging listener whose label
 * starts every event, such as "unity banner". The tests read these fields to show, hide and
 * destroy the ads, or to find their pages.
 */
package org.lorrilio.example;

import android.app.Activity;

import org.lorrilio.unity.ads.AdRequest;
import org.lorrilio.unity.ads.AdSize;
import org.lorrilio.unity.ads.Banner;
import org.lorrilio.unity.ads.Interstitial;
import org.lorrilio.unity.ads.RewardBasedVideo;
import org.lorrilio.unity.ads.UnityAdListener;
import org.lorrilio.unity.ads.UnityRewardBasedVideoAdListener;

/**
 * The Unity game's part (Unity is not here): what its scripts call on the bridge, with listeners
 * that print each callback they get.
 */
public class UnityGame {

    private final Activity unityActivity;
    public Banner banner;
    public Interstitial interstitial;
    public RewardBasedVideo rewardBasedVideo;

    public UnityGame(Activity unityActivity) {

        this.unityActivity = unityActivity;
    }

    public void showBanner(String slotId, int positionCode) {

        banner = new Banner(unityActivity, Host.logging(UnityAdListener.class, "unity banner"));
        // A fixed 320×50 size, placed by one of the plugin's position codes.
        banner.create(slotId, new AdSize(320, 50), positionCode);
        banner.loadAd();
    }

    public void showBannerAt(String slotId, int x, int y) {

        banner = new Banner(unityActivity, Host.logging(UnityAdListener.class, "unity banner"));
        // The same size, placed at the given x and y instead of by a position code.
        banner.create(slotId, new AdSize(320, 50), x, y);
        banner.loadAd();
    }

    public void loadInterstitial(String slotId) {

        interstitial = new Interstitial(unityActivity, Host.logging(UnityAdListener.class, "unity interstitial"));
        interstitial.create(slotId);
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public void loadRewardBasedVideo(String slotId) {

        rewardBasedVideo = new RewardBasedVideo(unityActivity,
                Host.logging(UnityRewardBasedVideoAdListener.class, "unity video"));
        // The request carries the keyword "game"; the slot id is passed with the load itself.
        rewardBasedVideo.loadAd(new AdRequest.Builder().addKeyword("game").build(), slotId);
    }
}
