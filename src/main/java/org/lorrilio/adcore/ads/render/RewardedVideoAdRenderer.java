/*
 * Prepares a rewarded video from the first ad entry. initialize parses it, requests its fill URLs
 * and reports initialization. It then uses a video already stored at the path AdRequestUtils
 * derives from its URL, or downloads it there. Along the way it sends rv.download tracking events
 * and reports onAdLoaded once the file is ready. Once loaded, showVideo hands the ad, the listener
 * and a type-4 AdRenderer to RewardedAdActivity through static setters and starts that activity.
 * onDestroy restores the orientation saved in initialize, and loadAd does nothing.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.LorrilioRequestParamsBuilder;
import org.lorrilio.adcore.ads.RewardedAdActivity;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.costumevent.RewardedVideoAdCostumEvent;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.EmptyCallback;
import org.lorrilio.adcore.net.callback.FileDownloadCallback;
import org.lorrilio.adcore.utils.AdRequestUtils;

public final class RewardedVideoAdRenderer implements RewardedVideoAdCostumEvent {

	/**
	 * Both flags belong to this ad: another ad's load leaves them as they are.
	 */
	private Boolean initialized = false;
	/**
	 * Becomes true only on a loaded file and gates showVideo.
	 */
	Boolean videoLoaded = false;
	Context context;
	RewardedVideoAdAdapterListener listener;
	private boolean voiceOn = true;
	private boolean showClose = false;
	private int requestedOrientation;
	RenderAd renderAd;
	/**
	 * loadStartTime is set only on the download path, so only rv.download.end carries a duration.
	 */
	long loadStartTime, loadEndTime;

	@Override
	public final void onDestroy() {
		// context is assigned after the orientation is saved, so a non-null context means there is
		// a saved value to restore.
		if (context != null) {
			((Activity) context).setRequestedOrientation(requestedOrientation);
		}
	}

	@Override
	public final void initialize(Context context, RewardedVideoAdAdapterListener listener,
			JSONObject lorrilioData, JSONObject settings, String rewardUserId, LorrilioRequestParamsBuilder adParameters,
			Bundle b) {

		try {
			// A non-Activity context throws here, and the outer catch reports
			// onInitializationFailed.
			requestedOrientation = ((Activity) context).getRequestedOrientation();

			this.listener = listener;
			renderAd = new RenderAd(lorrilioData.getJSONArray("ads").getJSONObject(0));
			this.context = context;
			if (settings != null) {
				// Without settings or keys, voice stays on and the close button stays hidden.
				voiceOn = settings.optBoolean("isVoiceOn", true);
				showClose = settings.optBoolean("isShowClose", false);
			}

			// Fill tracker errors have their own catch, so they cannot fail initialization.
			try {
				for (int i = 0; i < renderAd.fillUrls.length(); i++) {
					String fillUrl = renderAd.fillUrls.optString(i);
					NetClient.getInstance().request(fillUrl, new EmptyCallback((Activity) this.context));
				}
			} catch (Exception e) {
			}

			// Initialization is reported before the video is available; the load result comes
			// later through onAdLoaded or onAdFailedToLoad.
			initialized = true;
			this.listener.onInitializationSucceeded(this);

			File f = new File(AdRequestUtils.getStoragePath(renderAd.videoUrl));
			if (f.exists()) {

				trackingUrl = renderAd.actionUrl;
				// Without the "_PBACT_" placeholder the action URL is requested unchanged.
				if (trackingUrl.contains("_PBACT_")) {
					trackingUrl = trackingUrl.replace("_PBACT_",
							"rv.download.cache");
				}
				NetClient.getInstance().request(trackingUrl, new EmptyCallback((Activity) this.context));

				loadEndTime = System.currentTimeMillis();
				// videoLoaded is set only after onAdLoaded returns, so isVideoLoaded still reports
				// false inside that callback.
				this.listener.onAdLoaded(this);
				videoLoaded = true;
			} else {
				trackingUrl = renderAd.actionUrl;
				if (trackingUrl.contains("_PBACT_")) {
					trackingUrl = trackingUrl.replace("_PBACT_",
							"rv.download.start");
				}
				loadStartTime = System.currentTimeMillis();
				this.listener.onAdDidResponce(this);
				NetClient.getInstance().request(trackingUrl, new EmptyCallback((Activity) this.context));
				// The file goes to the same storage path that is checked above, so a later
				// initialize for this URL takes the cached branch.
				NetClient.getInstance().request(renderAd.videoUrl,
						new FileDownloadCallback((Activity) context, AdRequestUtils.getStoragePath(renderAd.videoUrl)) {
							@Override
							public void onSuccess(Object result) {
								File f = (File) result;
								if (f != null) {
									trackingUrl = renderAd.actionUrl;
									loadEndTime = System.currentTimeMillis();
									if (trackingUrl.contains("_PBACT_")) {
										trackingUrl = trackingUrl.replace("_PBACT_",
												"rv.download.end");
										// ext1 is the download time in ms: a start of 1000 and an
										// end of 3500 give 2500.
										trackingUrl += "&ext1=" + (loadEndTime - loadStartTime);
									}
									NetClient.getInstance().request(trackingUrl, new EmptyCallback((Activity) RewardedVideoAdRenderer.this.context));
									RewardedVideoAdRenderer.this.listener.onAdLoaded(RewardedVideoAdRenderer.this);
									videoLoaded = true;
								} else {
									// no file: no permission, no card, or no folder for it
									RewardedVideoAdRenderer.this.listener.onAdFailedToLoad(RewardedVideoAdRenderer.this, -1);
								}

							}

							@Override
							public void onError(Exception error) {
								// On a failed download videoLoaded stays false, so showVideo does
								// nothing.
								RewardedVideoAdRenderer.this.listener.onAdFailedToLoad(RewardedVideoAdRenderer.this,
										-1);
							}
						});
			}

		} catch (Exception e) {
			listener.onInitializationFailed(this, -1);
		}
	}

	/**
	 * Shared by both branches and the download callback; each use overwrites it.
	 */
	String trackingUrl = null;

	@Override
	public final void loadAd(JSONObject lorrilioData, JSONObject settings, LorrilioRequestParamsBuilder adParameters,
			Bundle b) {
	}

	@Override
	public final void showVideo() {
		if (videoLoaded) {
			try {
				// The renderer gets no settings and a listener that ignores every event; the
				// activity uses it.
				AdRenderer renderer = new AdRenderer(renderAd, context, null, new AdapterListener() {

					@Override
					public void onAdPreDraw() {
					}

					@Override
					public void onAdPlay() {
					}

					@Override
					public void onAdClosed() {
					}

					@Override
					public void onAdClicked() {
					}

					@Override
					public void onAdParamsError() {
					}

					@Override
					public void onAdExposured() {
					}

					@Override
					public void onNoAd(int errorCode, String error) {
					}

					@Override
					public void onLandingPageOpened() {
					}

					@Override
					public void onLoadAdFailed() {
					}
				}, 4);

				Intent intent = new Intent(context, RewardedAdActivity.class);
				intent.putExtra("end_time", loadEndTime);
				intent.putExtra("click_path", renderAd.clickUrl);
				intent.putExtra("is_voice_on", voiceOn);
				intent.putExtra("is_show_close", showClose);
				intent.putExtra("landing_page_url", renderAd.landingPageUrl);
				intent.putExtra("video_path", AdRequestUtils.getStoragePath(renderAd.videoUrl));

				// If the activity is already opening, nothing is set or started, and the call
				// returns without a signal.
				if (!RewardedAdActivity.isADActivityOpening()) {
					// The static setters run before startActivity so the new activity can read
					// them.
					RewardedAdActivity.setData(renderAd);
					RewardedAdActivity.setAdapter(listener);
					RewardedAdActivity.setRenderer(renderer);
					context.startActivity(intent);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final boolean isInitialized() {
		return initialized;
	}

	@Override
	public final boolean isVideoLoaded() {
		return videoLoaded;
	}

}
