/*
 * Shows one ad in a centered, dimmed, title-less dialog. requestInterstitialAd builds an
 * AdContainerView of type 2, starts its load and prepares the dialog. showInterstitial must come
 * after it: it sizes the content, lays a close button over the ad, shows the dialog and records
 * the show time. It then posts the exposure scheduling to the main looper. Closing with the close
 * button or the back key reports onAdClosed. When settings' "act_events" lists "bclose", it also
 * requests a tracking URL with the shown duration in ext1. onDestroy dismisses the dialog and
 * releases the view.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.InterstitialCostumEvent;
import org.lorrilio.adcore.ads.internal.CloseButtonView;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.EmptyCallback;
import org.lorrilio.adcore.utils.AdRequestUtils;

public final class InterstitialAdRenderer implements InterstitialCostumEvent {
	private AdContainerView adView;

	private int displayHeight;
	private Dialog dialog;
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public final void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (adView != null) {
			adView.release();
			adView = null;
		}

	}

	Context context;
	AdapterListener listener;
	RenderAd renderAd = null;
	JSONObject settings;
	/**
	 * Set to the show time by showInterstitial, then overwritten by a close event with the elapsed
	 * milliseconds sent as ext1.
	 */
	long showTime;

	@Override
	public final void requestInterstitialAd(Context context, AdapterListener listener, JSONObject lorrilioData,
			JSONObject settings) {
		try {
			this.settings = settings;
			this.listener = listener;
			adView = new AdContainerView(context, lorrilioData, settings, listener, 2);
			adView.load();
			// Read after load(); it is null if the container could not parse the ad.
			renderAd = adView.renderAd;
			this.context = context;
			dialog = new Dialog(context);
			dialog.setCanceledOnTouchOutside(false);
			// An owner activity is set only when the context is an Activity.
			if (context instanceof Activity) {
				dialog.setOwnerActivity((Activity) context);
			}
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			attributes.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(attributes);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// The back key sends the same close event and "bclose" tracking as the close
					// button, once a press: on its release.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						if (InterstitialAdRenderer.this.listener != null) {
							InterstitialAdRenderer.this.listener.onAdClosed();
						}
						try {
							JSONArray eventList = InterstitialAdRenderer.this.settings != null ? InterstitialAdRenderer.this.settings.optJSONArray("act_events") : null;
							if (eventList != null) {
								for (int i = 0; i < eventList.length(); i++) {
									// Each "bclose" entry in the list fires its own tracking
									// request.
									if (eventList.getString(i).equalsIgnoreCase("bclose")) {
										showTime = System.currentTimeMillis() - showTime;
										String trackingUrl = renderAd.actionUrl.replace(
												"_PBACT_", "bclose");
										trackingUrl += "&ext1=" + showTime;
										NetClient.getInstance().request(trackingUrl, new EmptyCallback((Activity) InterstitialAdRenderer.this.context));
									}
								}
							}
						} catch (JSONException e) {
						}
					}
					// Returning false leaves the key unconsumed, so the dialog's own back handling
					// still runs and closes the cancelable dialog.
					return false;
				}
			});
		} catch (Exception e) {
			listener.onNoAd(-1,
					TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
		}
	}

	@Override
	public final void showInterstitial() {
		if (dialog != null) {
			int dialogWidth = AdRequestUtils.getScreenWidth(context);
			// Base size is the screen width by 3/4 of it: a 1080 px wide screen gives 1080 x 810.
			displayHeight = dialogWidth * 3 / 4;
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dialogWidth, displayHeight);
			// With a known ad size, the dialog is 3/4 of the screen width wide and keeps the ad's
			// aspect ratio, capped at the screen height
			if (settings != null && settings.optInt("width") > 0 && settings.has("height")) {
				int adWidth = settings.optInt("width");
				int adHeight = settings.optInt("height");

				// Integer math. With base 810 and a 320x480 ad, showHeight = 810 * 480 / 320 =
				// 1215.
				int showHeight = displayHeight * adHeight / adWidth;

				// Capped case: on a 1200 px high screen, 1215 becomes 1200 and displayHeight
				// becomes 320 * 1200 / 480 = 800.
				if (showHeight >= AdRequestUtils.getScreenHeight(context)) {
					showHeight = AdRequestUtils.getScreenHeight(context);
					displayHeight = adWidth * showHeight / adHeight;
				}
				// displayHeight is used as the width here, so the uncapped example gives 810 x
				// 1215.
				layoutParams = new ViewGroup.LayoutParams(displayHeight, showHeight);
			}
			RelativeLayout closeContainer = new RelativeLayout(context);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AdRequestUtils.dipToPx(context, 30.0F),
					AdRequestUtils.dipToPx(context, 30.0F));
			// close_btn_scale is a percentage of displayHeight: 10 with 810 gives an 81 px square.
			if (settings != null && settings.has("close_btn_scale")) {
				int realWidth = settings.optInt("close_btn_scale") * displayHeight / 100;
				lp = new RelativeLayout.LayoutParams(realWidth, realWidth);
			}
			lp.setMargins(0, 2, 2, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			CloseButtonView close = new CloseButtonView(context, Color.WHITE, true, Color.GRAY);

			// The listener is on the container rather than the 30 dp icon, so its whole scaled
			// area closes the ad.
			closeContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onAdClosed();
					}
					try {
						JSONArray eventList = settings != null ? settings.optJSONArray("act_events") : null;
						if (eventList != null) {
							for (int i = 0; i < eventList.length(); i++) {
								if (eventList.getString(i).equalsIgnoreCase("bclose")) {
									showTime = System.currentTimeMillis() - showTime;
									String trackingUrl = renderAd.actionUrl.replace(
											"_PBACT_", "bclose");
									trackingUrl += "&ext1=" + showTime;
									NetClient.getInstance().request(trackingUrl, new EmptyCallback((Activity) InterstitialAdRenderer.this.context));
								}
							}
						}
					} catch (JSONException e) {
					}
				}
			});

			RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(AdRequestUtils.dipToPx(context, 30.0F), AdRequestUtils.dipToPx(context, 30.0F));
			closeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeContainer.addView(close, closeParam);

			// The close button is added to the ad view before that view becomes the dialog
			// content, so it sits inside the sized ad area.
			adView.addView(closeContainer, lp);
			dialog.setContentView(adView, layoutParams);
			dialog.show();
			showTime = System.currentTimeMillis();
			// Posting defers the exposure check until the main thread has processed the show. The
			// null check covers an onDestroy that runs before the post does.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (adView != null) {
						adView.engine.scheduleExposure(adView);
					}
				}
			});
		}
	}

}
