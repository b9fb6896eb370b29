/*
 * Builds a full-size relative layout that hosts one rendered ad. The constructor turns the first
 * entry of the "ads" array into a RenderAd and creates an AdRenderer from it and the whole array.
 * It also prepares a release callback that asks the renderer to build its confirm dialog. load()
 * then passes this view and that callback to the renderer, and release() destroys the renderer. If
 * "ads" or its first entry is missing, onNoAd(-1, ...) is reported and engine stays null.
 */
package org.lorrilio.adcore.ads.render;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.net.NetClient;

public final class AdContainerView extends RelativeLayout {

	AdRenderer engine;
	RenderAd renderAd;
	private LayoutParams layoutParams;

	private ReleaseCallback callback;

	public AdContainerView(Context context, JSONObject lorrilioData, JSONObject settings, AdapterListener adapterListener, int adType) {
		super(context);
		try {
			// Every adType, including unknown ones, gets MATCH_PARENT in both directions, so the
			// switch does not change the size.
			switch (adType) {
			case 1:
				layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				break;
			case 2:
			case 3:
				layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				break;
			default:
				layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
		} catch (Exception e) {
		}
		this.setLayoutParams(layoutParams);
		try {
			JSONObject rdata = lorrilioData.getJSONArray("ads").getJSONObject(0);
			renderAd = new RenderAd(rdata);
			// A "video" ad takes the type NetClient reports before the renderer is built, so the
			// renderer only sees the replaced value.
			if (renderAd.type.equalsIgnoreCase("video") ) {
				renderAd.type = NetClient.getInstance().getVideoType();
			}
			engine = new AdRenderer(renderAd, context, settings, adapterListener, adType);

			engine.setAds(lorrilioData.getJSONArray("ads"));

			callback = new ReleaseCallback() {
				@Override
				public void onRelease() {
					engine.buildConfirmDialog();
				}
			};

		} catch (JSONException e) {
			// A null or empty exception message is sent as an empty string.
			adapterListener.onNoAd(-1,
					TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
		}
	}

	/**
	 * engine is not cleared here; a later load() is skipped only because renderAd is now null.
	 */
	public final void release() {

		try {

			if (engine != null) {
				engine.destroy();
			}
			renderAd = null;
			callback = null;
			layoutParams = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing if the constructor failed to parse the ad.
	 */
	public final void load() throws RuntimeException {
		if (engine != null && renderAd != null) {
			engine.loadContent(getContext(), callback, AdContainerView.this, false);
		}
	}
	public interface ReleaseCallback {
		public void onRelease();
	}
}
