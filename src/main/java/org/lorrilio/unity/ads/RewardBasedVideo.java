/*
 * Wraps a Lorrilio rewarded video ad and relays its events to a UnityRewardBasedVideoAdListener.
 * Both loadAd and show post their work to the activity's UI thread and return at once, so results
 * arrive only through the listener. A volatile flag is set when an ad loads and cleared on reload
 * or show, and isLoaded returns it. Call loadAd before show; showing an ad that has not loaded
 * only logs a warning.
 */
package org.lorrilio.unity.ads;

import android.app.Activity;
import android.util.Log;

import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardItem;
import org.lorrilio.ads.LorrilioRewardedVideoAd;
import org.lorrilio.ads.LorrilioRewardedVideoAdListener;

public class RewardBasedVideo {

    private Activity activity;
    private UnityRewardBasedVideoAdListener adListener;
    /**
     * This is volatile because the posted runnables and ad callbacks write it, while isLoaded may
     * read it from another thread.
     */
    private volatile boolean isLoaded;
    private LorrilioRewardedVideoAd rewardBasedVideo;

    public RewardBasedVideo(Activity activity, UnityRewardBasedVideoAdListener listener){
        this.activity = activity;
        this.adListener = listener;
        isLoaded = false;
    }

    public void create(){
        // The ad object is built in loadAd, nothing to do here.
    }

    /**
     * The work is posted to the UI thread, so this returns before the ad exists. Each call builds
     * a fresh ad object and listener, in place of the previous one, which is destroyed.
     */
    public void loadAd(AdRequest request, final String adUnitId){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous ad is destroyed before the field is overwritten, because once it is
                // replaced it can no longer be released.
                if (rewardBasedVideo != null) {
                    rewardBasedVideo.onDestroy();
                }
                // This is reset before the new load, so isLoaded reports false until this ad's
                // onAdLoaded fires, even if an earlier ad had loaded.
                isLoaded = false;
                rewardBasedVideo = new LorrilioRewardedVideoAd(activity,adUnitId);

                rewardBasedVideo.setAdListener(new LorrilioRewardedVideoAdListener() {
                    @Override
                    public void onAdLoaded() {
                        isLoaded = true;
                        adListener.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        adListener.onAdOpened();
                    }

                    @Override
                    public void onVideoStarted() {
                        adListener.onAdStarted();
                    }

                    @Override
                    public void onAdClosed() {
                        adListener.onAdClosed();
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        adListener.onAdRewarded(rewardItem.getType(), rewardItem.getAmount());
                    }

                    // Clicks are not forwarded because the listener interface has no click
                    // callback.
                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdFailedToLoad(int reason) {
                        adListener.onAdFailedToLoad(PluginUtils.getErrorReason(reason));
                    }

                    @Override
                    public void onAdLeftApplication() {
                        adListener.onAdLeftApplication();
                    }
                });
                rewardBasedVideo.loadAd();
            }
        });
    }

    public boolean isLoaded(){
         return isLoaded;
    }

    public void show(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked on the ad object rather than the flag. A null field means
                // no loadAd runnable has run yet.
                if(rewardBasedVideo != null && rewardBasedVideo.isVideoLoaded()) {
                    // The flag is cleared before showing, so the same ad is not reported as ready
                    // again, and another show needs a new loadAd.
                    isLoaded = false;
                    rewardBasedVideo.showVideo();
                } else {
                    Log.w("AdsUnity","Reward based video ad is not ready to be shown.");
                }
            }
        });
    }

    /**
     * This runs on the calling thread, unlike loadAd and show, and leaves the field and the flag
     * unchanged.
     */
    public void destroy(){
        if (rewardBasedVideo != null) {
            rewardBasedVideo.onDestroy();
        }
    }

}
