/*
 * Each request method first checks the network code: only "LORRILIO", in any letter case, gets a
 * renderer, and any other code fails the listener at once without touching a field. A request that
 * passes replaces the renderer field of its kind with a new one and hands the request on, so the
 * adapter holds at most one renderer of each kind, the latest. Calls that act on or read a kind do
 * nothing, or return null or false, until a request of that kind has passed. onDestroy releases
 * every renderer that was made.
 */
package org.lorrilio.adcore.ads.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.costumevent.BannerCostumEvent;
import org.lorrilio.adcore.ads.costumevent.InterstitialCostumEvent;
import org.lorrilio.adcore.ads.costumevent.NativeCostumEvent;
import org.lorrilio.adcore.ads.costumevent.RewardedVideoAdCostumEvent;
import org.lorrilio.adcore.ads.costumevent.SplashCostumEvent;
import org.lorrilio.adcore.ads.render.BannerAdRenderer;
import org.lorrilio.adcore.ads.render.InterstitialAdRenderer;
import org.lorrilio.adcore.ads.render.NativeAdRenderer;
import org.lorrilio.adcore.ads.render.RewardedVideoAdRenderer;
import org.lorrilio.adcore.ads.render.SplashAdRenderer;
import org.lorrilio.ads.NativeAdData;

/**
 * One ad network being tried: for this SDK's own network ("LORRILIO") it makes the renderer of
 * the slot's kind and hands the request on; a network it has no renderer for is reported to the
 * listener as a failure, so that the next one is tried.
 */
public final class CustomEventAdapter {

    private SplashCostumEvent splash;
    private BannerCostumEvent banner;
    private InterstitialCostumEvent interstitial;
    private NativeCostumEvent nativeAd;
    private RewardedVideoAdCostumEvent rewarded;
    private JSONObject config;
    private JSONObject settings;

    private static boolean hasRenderer(String code) {

        // Case-insensitive, so "lorrilio" passes too; a null code fails.
        return "LORRILIO".equalsIgnoreCase(code);
    }

    public void requestSplashAd(Activity activity, AdapterListener listener, JSONObject config,
            ViewGroup container, String code, JSONObject settings) {

        if (!hasRenderer(code)) {
            // The failure is reported synchronously, before the method returns, and the splash
            // field keeps any earlier renderer.
            listener.onLoadAdFailed();
            return;
        }
        splash = new SplashAdRenderer();
        splash.requestSplashAd(activity, listener, config, settings, container);
    }

    public void requestBannerAd(Activity activity, AdapterListener listener, JSONObject config,
            String code, JSONObject settings) {

        if (!hasRenderer(code)) {
            listener.onLoadAdFailed();
            return;
        }
        banner = new BannerAdRenderer();
        // No container is given; the caller gets the banner afterwards through getBannerView.
        banner.requestBannerAd(activity, listener, config, null, settings);
    }

    public View getBannerView() {

        return banner != null ? banner.getBannerView() : null;
    }

    public void requestInterstitialAd(Activity activity, AdapterListener listener, JSONObject config,
            String code, JSONObject settings) {

        if (!hasRenderer(code)) {
            listener.onLoadAdFailed();
            return;
        }
        interstitial = new InterstitialAdRenderer();
        interstitial.requestInterstitialAd(activity, listener, config, settings);
    }

    public void showInterstitial() {

        if (interstitial != null) {
            interstitial.showInterstitial();
        }
    }

    public void requestNativeAd(Activity activity, AdapterListener listener, JSONObject config,
            Map<String, String> extraParams, String code) {

        if (!hasRenderer(code)) {
            listener.onLoadAdFailed();
            return;
        }
        nativeAd = new NativeAdRenderer();
        nativeAd.requestNativeAd(activity, listener, config, extraParams);
    }

    public List<NativeAdData> getNativeAdContent() {

        return nativeAd != null ? nativeAd.getNativeAdContent() : null;
    }

    public void requestRewardedVideoAd(Activity activity, RewardedVideoAdAdapterListener listener,
            JSONObject config, JSONObject settings, String code, String rewardUserId, String rewardCustomData) {

        if (!hasRenderer(code)) {
            // The rewarded listener reports failure with a null first argument and -1, unlike the
            // other kinds, which use onLoadAdFailed.
            listener.onAdFailedToLoad(null, -1);
            return;
        }
        // Kept because a later loadAd() reloads with the same config and settings.
        this.config = config;
        this.settings = settings;
        // held before initialize, whose success asks this adapter to load at once
        rewarded = new RewardedVideoAdRenderer();
        rewarded.initialize(activity, listener, config, settings, rewardUserId, null, null);
    }

    public void loadAd() {

        if (rewarded != null) {
            // Uses the config and settings from the latest rewarded request that passed.
            rewarded.loadAd(config, settings, null, null);
        }
    }

    public void showVideo() {

        if (rewarded != null) {
            rewarded.showVideo();
        }
    }

    public boolean isInitialized() {

        // False before any rewarded request has passed, and otherwise whatever the renderer
        // reports.
        return rewarded != null && rewarded.isInitialized();
    }

    public boolean isVideoLoaded() {

        return rewarded != null && rewarded.isVideoLoaded();
    }

    public void onDestroy() {

        // One try covers every release, so an exception from one renderer means the renderers
        // after it in this order are not released.
        try {
            if (splash != null) {
                splash.onDestroy();
            }
            if (banner != null) {
                banner.onDestroy();
            }
            if (interstitial != null) {
                interstitial.onDestroy();
            }
            if (nativeAd != null) {
                nativeAd.onDestroy();
            }
            if (rewarded != null) {
                rewarded.onDestroy();
            }
        } catch (Exception e) {
            // a renderer that never got its request has nothing to release
        }
    }
}
