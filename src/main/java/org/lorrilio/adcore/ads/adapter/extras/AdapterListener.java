/*
 * Callback set through which a renderer reports drawing, playback, exposure, clicks, landing
 * pages, closing and failures, with onNoAd carrying a code and message.
 */
package org.lorrilio.adcore.ads.adapter.extras;

/**
 * What a renderer tells the ad that asked for it.
 */
public interface AdapterListener {

    void onAdPreDraw();

    void onAdPlay();

    void onAdClosed();

    void onAdClicked();

    void onAdParamsError();

    void onAdExposured();

    void onNoAd(int code, String msg);

    void onLandingPageOpened();

    void onLoadAdFailed();
}
