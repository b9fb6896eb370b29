/*
 * Contract for a native network. requestNativeAd loads and reports through the AdapterListener,
 * getNativeAdContent returns the loaded ads as NativeAdData for the app to draw, and onDestroy
 * releases them.
 */
package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.ads.NativeAdData;

public interface NativeCostumEvent {

    void requestNativeAd(Context context, AdapterListener listener, JSONObject lorrilioData,
            Map<String, String> adParameters);

    List<NativeAdData> getNativeAdContent();

    void onDestroy();
}
