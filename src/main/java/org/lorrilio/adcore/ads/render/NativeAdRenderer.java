/*
 * Turns every entry of "ads" into a NativeAdData of type 3 and collects them in one list. Each
 * entry's fill URLs are requested as it is added. onAdPlay is reported once, after all entries.
 * getNativeAdContent exposes the list read-only, and onDestroy clears it. renderAd and currentAd
 * hold the last entry processed.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.NativeCostumEvent;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.EmptyCallback;
import org.lorrilio.ads.NativeAdData;

public final class NativeAdRenderer implements NativeCostumEvent {

	private List<NativeAdData> adList;

	private NativeAdData currentAd;

	private RenderAd renderAd;

	@Override
	public final void onDestroy() {
		currentAd = null;
		renderAd = null;
		// Only a non-empty list is cleared and nulled; an empty one is kept.
		if (adList != null && !adList.isEmpty()) {
			adList.clear();
			adList = null;
		}
	}

	@Override
	public final void requestNativeAd(Context context, AdapterListener listener, JSONObject lorrilioData,
			Map<String, String> adParameters) {

		// The list survives between requests, so a second request appends to it.
		if (adList == null) {
			adList = new ArrayList<NativeAdData>();
		}
		try {
			JSONArray ads = lorrilioData.optJSONArray("ads");
			// If "ads" is missing or an entry fails, onNoAd is reported instead of onAdPlay.
			// Entries added before the failure stay in the list.
			for (int i = 0; i < ads.length(); i++) {
				renderAd = new RenderAd((JSONObject) ads.get(i));
				currentAd = new NativeAdData(3, renderAd, null, context, listener);
				adList.add(currentAd);
				fireTrackers(context);
			}
		} catch (Exception e) {
			listener.onNoAd(-1, TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
			return;
		}
		listener.onAdPlay();
	}

	/**
	 * Reads the renderAd field, so it must run right after that field is set for the current
	 * entry. An error stops the remaining URLs silently.
	 */
	private void fireTrackers(Context context) {
		try {
			for (int i = 0; i < renderAd.fillUrls.length(); i++) {
				String fillUrl = renderAd.fillUrls.optString(i);
				NetClient.getInstance().request(fillUrl, new EmptyCallback((Activity) context));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final List<NativeAdData> getNativeAdContent() {
		// Wrapping a null list throws, so call this only after requestNativeAd and before
		// onDestroy has cleared a non-empty list.
		return Collections.unmodifiableList(adList);
	}
}
