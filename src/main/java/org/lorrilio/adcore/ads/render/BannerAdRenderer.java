package org.lorrilio.adcore.ads.render;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.BannerCostumEvent;

/**
 * Hosts a single AdContainerView created with ad type 1. adView is only set by requestBannerAd,
 * so onDestroy before it has nothing to release.
 */
public final class BannerAdRenderer implements BannerCostumEvent {

	private AdContainerView adView;

	@Override
	public final void onDestroy() {
		if (adView != null) {
			adView.release();
		}
	}

	@Override
	public final void requestBannerAd(Context context, AdapterListener listener, JSONObject lorrilioData,
			Map<String, String> adParameters, JSONObject settings) {

		// A JSON failure inside the AdContainerView constructor reports onNoAd itself and leaves
		// load() doing nothing. Any other exception reaches this catch, and a null or empty
		// message is sent as "".
		try {
			adView = new AdContainerView(context, lorrilioData, settings, listener, 1);
			adView.load();
		} catch (Exception e) {
			listener.onNoAd(-1,
					TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
		}
	}

	@Override
	public final View getBannerView() {
		return adView;
	}

}
