/*
 * Contract for an interstitial network. requestInterstitialAd loads and reports through the
 * AdapterListener, showInterstitial displays what was loaded, and onDestroy releases it.
 */
package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;

public interface InterstitialCostumEvent {

    void requestInterstitialAd(Context context, AdapterListener listener, JSONObject lorrilioData,
            JSONObject settings);

    void showInterstitial();

    void onDestroy();
}
