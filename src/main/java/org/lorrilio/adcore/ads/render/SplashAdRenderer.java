/*
 * Builds an AdContainerView of type 3, starts its load and adds it to the caller's splash
 * container; onDestroy releases it. Any exception in these steps, including one from a null
 * container, is reported as onNoAd(-1, message).
 */
package org.lorrilio.adcore.ads.render;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.SplashCostumEvent;

public final class SplashAdRenderer implements SplashCostumEvent {
	private AdContainerView adView;

	@Override
	public final void onDestroy() {
		// adView is only set by requestSplashAd: before it there is nothing to release.
		if (adView != null) {
			adView.release();
		}
	}

	@Override
	public final void requestSplashAd(Context context, AdapterListener listener, JSONObject lorrilioData,
			JSONObject settings, ViewGroup splashContainer) {

		try {
			adView = new AdContainerView(context, lorrilioData, settings, listener, 3);
			adView.load();
			// The view is added even when the container reported onNoAd, because that path does
			// not throw.
			splashContainer.addView(adView);
		} catch (Exception e) {
			listener.onNoAd(-1,
					TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
		}
	}

}
