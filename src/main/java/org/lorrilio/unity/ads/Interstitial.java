/*
 * Loads and shows a full-screen interstitial ad and passes its events on to a Unity listener.
 * create builds the view on the UI thread, and loadAd and show post their work to that thread as
 * well, so when called after create they run after it. isLoaded is set by the onAdPlay event and
 * cleared by show; it is volatile because the UI thread writes it while isLoaded() may be called
 * from another thread.
 */
package org.lorrilio.unity.ads;

import android.app.Activity;

import org.lorrilio.ads.LorrilioAdListener;
import org.lorrilio.ads.LorrilioInterstitialView;

/*
    * Android side of the Unity bridge for interstitial ads. Wraps a
    * LorrilioInterstitialView and forwards its events to the Unity listener.
 */
public class Interstitial {
    private LorrilioInterstitialView interstitial;
    private volatile boolean isLoaded;
    private Activity activity;
    private UnityAdListener adListener;

    public Interstitial(Activity unityActivity, UnityAdListener unityListener) {
        activity = unityActivity;
        adListener = unityListener;
        isLoaded = false;

    }

    /**
     * Every event goes to adListener without a null check, so the listener given to the
     * constructor must not be null.
     */
    public void create(final String slotid) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                interstitial = new LorrilioInterstitialView(activity, slotid);
                interstitial.setAdListener(new LorrilioAdListener() {

                    // The ad playing counts as loaded for Unity, and the flag is set before the
                    // callback so a check made inside onAdLoaded already sees true.
                    public void onAdPlay() {
                        isLoaded = true;
                        adListener.onAdLoaded();
                    }

                    @Override
                    public void onNoAd() {
                        adListener.onAdFailedToLoad("onNoAd");
                    }

                    @Override
                    public void onAdClosed() {
                        adListener.onAdClosed();
                    }

                    @Override
                    public void onAdClicked() {
                        adListener.onAdOpened();
                    }

                    @Override
                    public void onAdPreDraw() { }

                    @Override
                    public void onAdExposured() { }

                    @Override
                    public void onAdTimeout() {
                        adListener.onAdFailedToLoad("onAdTimeout");
                    }

                    @Override
                    public void onLoadAdFailed() {
                        adListener.onAdFailedToLoad("onLoadAdFailed");
                    }

                    @Override
                    public void onLandingPageOpened() {
                        adListener.onAdLeftApplication();
                    }
                });
            }
        });
    }
    public void loadAd(AdRequest request) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                interstitial.loadAd();
            }
        });
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Cleared before the ad is shown so the same ad is not reported as still loaded.
                isLoaded = false;
                interstitial.showInterstitial();
            }
        });
    }

    public void destroy() {
        // The view stays null until create's posted work has run, so an earlier destroy does
        // nothing.
        if (interstitial != null) {
            interstitial.onDestroy();
        }
    }
}
