/*
 * Contract for a splash network. requestSplashAd gets the ViewGroup to draw into and reports
 * through the AdapterListener, and onDestroy releases it.
 */
package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;

public interface SplashCostumEvent {

    void requestSplashAd(Context context, AdapterListener listener, JSONObject lorrilioData,
            JSONObject settings, ViewGroup splashContainer);

    void onDestroy();
}
