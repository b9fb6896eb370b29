/*
 * loadAd fetches the slot's configuration as JSON. When its code is 0 and its slot type matches,
 * requestNetwork hands the first network to the subclass's request. Each adapter answers through
 * the single AdapterListener built in the constructor. A failure or a no-ad moves adIndex on and
 * tries the next network, while play, click and exposure go to the game's listener and to the
 * reports. All of this runs on BaseAd's fields (adConfig, adIndex, adapter, played, noAd), so the
 * callbacks and requestNetwork read and change the same state.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.internal.BaseAd;
import org.lorrilio.adcore.ads.internal.nuts.AdConfig;
import org.lorrilio.adcore.net.HttpUtils;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.JsonCallback;

/**
 * What the banner and the interstitial share: the request, and the ad networks of the response
 * tried in order until one plays, with their events passed on to the listener and reported.
 */
abstract class NetworkAdView extends BaseAd {

    NetworkAdView(Activity activity, String slotId) {

        super(activity, slotId);
        // One listener serves every adapter of this ad. Its three failure callbacks all lead to
        // tryNextNetwork. Only onNoAd passes on the network's code and message; the other two
        // report -1 and null.
        adapterListener = new AdapterListener() {

            @Override
            public void onLoadAdFailed() {

                tryNextNetwork(false, -1, null);
            }

            @Override
            public void onNoAd(int code, String msg) {

                tryNextNetwork(true, code, msg);
            }

            @Override
            public void onAdParamsError() {

                tryNextNetwork(false, -1, null);
            }

            @Override
            public void onAdPlay() {

                // Set before anything else, so that when a later failure runs through to the end
                // of the list, requestNetwork sees it and tells the listener nothing.
                played = true;
                if (adListener != null) {
                    adListener.onAdPlay();
                }
                reportPlay();
            }

            @Override
            public void onAdPreDraw() {

                if (adListener != null) {
                    adListener.onAdPreDraw();
                }
            }

            @Override
            public void onAdClosed() {

                if (adListener != null) {
                    adListener.onAdClosed();
                }
                // The subclass hook runs after the game's listener has heard of the close.
                onClosed();
            }

            @Override
            public void onAdClicked() {

                if (adListener != null) {
                    adListener.onAdClicked();
                }
                reportClick();
            }

            @Override
            public void onAdExposured() {

                if (adListener != null) {
                    adListener.onAdExposured();
                }
                reportExposure();
            }

            @Override
            public void onLandingPageOpened() {

                if (adListener != null) {
                    adListener.onLandingPageOpened();
                }
            }
        };
    }

    /**
     * May be null, since every callback checks for null first. The JsonCallback in loadAd receives
     * the listener held when loadAd runs.
     */
    public void setAdListener(LorrilioAdListener listener) {

        adListener = listener;
    }

    /**
     * Asks the given network's adapter for this kind of ad.
     */
    abstract void request(CustomEventAdapter adapter, AdConfig.AdNetwork network);

    /**
     * The ad was closed.
     */
    void onClosed() {
    }

    /**
     * slotType is the kind the subclass expects, and a response for another kind counts as no ad.
     * With an empty slotId it only logs and returns: no request goes out and no callback fires.
     */
    void loadAd(final String url, final int slotType) {

        if (TextUtils.isEmpty(slotId)) {
            HttpUtils.log("广告位不能为空");
            return;
        }
        NetClient.getInstance().request(url,
                new JsonCallback(adListener, activity) {

                    @Override
                    public void handleResponse(JSONObject response) {

                        // release() runs on every response, before the body is parsed.
                        // requestNetwork also calls it once no network is left.
                        super.handleResponse(response);
                        release();
                        try {
                            // A body AdConfig cannot parse ends the load here with onLoadAdFailed,
                            // and no network is tried.
                            adConfig = new AdConfig(response);
                        } catch (JSONException e) {
                            if (adListener != null) {
                                adListener.onLoadAdFailed();
                            }
                            return;
                        }
                        // A nonzero code and a slot type other than the caller's both lead to
                        // onNoAd, and the server's message is only logged.
                        if (adConfig.code == 0 && adConfig.slotType == slotType) {
                            requestNetwork();
                        } else {
                            HttpUtils.log(adConfig.message);
                            if (adListener != null) {
                                adListener.onNoAd();
                            }
                        }
                    }
                });
    }

    /**
     * Records the kind of failure, reports it, and moves to the next network. The failed adapter
     * is dropped before requestNetwork makes a new one.
     */
    private void tryNextNetwork(boolean networkHasNoAd, int code, String msg) {

        // Overwritten on each failure, so the final callback reflects only the last network. For
        // example, no ad from the first network and a load failure from the second ends in
        // onLoadAdFailed.
        noAd = networkHasNoAd;
        reportFailure(code, msg);
        adIndex++;
        adapter = null;
        requestNetwork();
    }

    /**
     * Asks the current network for its ad; with no network left, tells the listener.
     */
    private void requestNetwork() {

        // adIndex indexes adConfig.adNetworks, and reaching its size means every network has been
        // tried.
        if (adIndex < adConfig.adNetworks.size()) {
            adNetwork = adConfig.adNetworks.get(adIndex);
            adapter = new CustomEventAdapter();
            request(adapter, adNetwork);
        } else if (!played) {
            noMoreAds = true;
            if (adListener != null) {
                if (noAd) {
                    adListener.onNoAd();
                } else {
                    adListener.onLoadAdFailed();
                }
            }
            release();
        }
    }
}
