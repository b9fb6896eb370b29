/*
 * Callbacks an app implements for splash, banner and interstitial ads, from drawing and exposure
 * through clicks, timeouts and failures.
 */
package org.lorrilio.ads;

/**
 * Events of a splash, banner or interstitial ad.
 */
public interface LorrilioAdListener {

    void onAdPlay();

    void onNoAd();

    void onAdClosed();

    void onAdClicked();

    void onAdPreDraw();

    void onAdExposured();

    void onAdTimeout();

    void onLoadAdFailed();

    void onLandingPageOpened();
}
