package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;

public interface InterstitialCostumEvent {

    void requestInterstitialAd(Context context, AdapterListener listener, JSONObject lorrilioDataMap,
            JSONObject ps);

    void showInterstitial();

    void onDestroy();
}
