/*
 * Contract for a banner network. requestBannerAd starts a load and reports through the
 * AdapterListener, getBannerView returns the view to show, and onDestroy releases it.
 */
package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;

public interface BannerCostumEvent {

    void requestBannerAd(Context context, AdapterListener listener, JSONObject lorrilioData,
            Map<String, String> adParameters, JSONObject settings);

    View getBannerView();

    void onDestroy();
}
