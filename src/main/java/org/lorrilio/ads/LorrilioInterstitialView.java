/*
 * The interstitial passes each network's config and the slot settings to the adapter. It keeps no
 * state of its own; the adapter it inherits decides whether showInterstitial does anything.
 */
package org.lorrilio.ads;

import android.app.Activity;

import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.internal.nuts.AdConfig;
import org.lorrilio.adcore.utils.AdRequestUtils;

/**
 * Interstitial ad: loaded first (onAdPlay means ready), then shown in a dialog by
 * showInterstitial; closing it releases the ad.
 */
public class LorrilioInterstitialView extends NetworkAdView {

    public LorrilioInterstitialView(Activity activity, String slotId) {

        super(activity, slotId);
    }

    public void loadAd() {

        loadAd(AdRequestUtils.buildAdUrl(slotId, activity), 2);
    }

    public void showInterstitial() {

        // Does nothing before a load sets an adapter, or after release has dropped it.
        if (adapter != null) {
            adapter.showInterstitial();
        }
    }

    @Override
    void request(CustomEventAdapter current, AdConfig.AdNetwork network) {

        current.requestInterstitialAd(activity, adapterListener, network.config, network.code, adConfig.settings);
    }

    @Override
    void onClosed() {

        // Releasing on close means showInterstitial does nothing until loadAd runs again.
        release();
    }
}
