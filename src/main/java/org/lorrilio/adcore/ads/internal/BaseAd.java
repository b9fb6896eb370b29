/*
 * Subclasses keep the ad response in adConfig, the current network in adNetwork and that network's
 * adapter in adapter. The report helpers turn events into GET requests on the network's report
 * URL. release returns every per-load field to its start value; the listeners, slotId, countdown
 * and reward fields survive it.
 */
package org.lorrilio.adcore.ads.internal;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.internal.nuts.AdConfig;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.EmptyCallback;
import org.lorrilio.ads.LorrilioAdListener;
import org.lorrilio.ads.LorrilioRewardedVideoAdListener;

/**
 * The state that every kind of ad shares while it tries the networks of an ad response in order,
 * and the reports to the ad server of what became of the network being tried. A View, so that
 * the banner can show its ad inside itself.
 */
public class BaseAd extends RelativeLayout {

    protected Activity activity;
    protected String slotId;
    protected LorrilioAdListener adListener;
    protected LorrilioRewardedVideoAdListener rewardedVideoListener;
    protected AdapterListener adapterListener;
    protected RewardedVideoAdAdapterListener rewardedAdapterListener;
    protected AdConfig adConfig;
    protected AdConfig.AdNetwork adNetwork;
    protected CustomEventAdapter adapter;
    protected int adIndex = 0;
    protected boolean noAd = false;
    protected boolean played = false;
    protected boolean noMoreAds = false;
    /**
     * Starts at 5 and is not reset by release.
     */
    protected int countdown = 5;
    protected String rewardUserId;
    protected String rewardCustomData;

    public BaseAd(Activity activity, String slotId) {

        super(activity);
        this.activity = activity;
        this.slotId = slotId;
    }

    protected void reportPlay() {

        report("play", "");
    }

    protected void reportExposure() {

        report("exposure", "");
    }

    protected void reportClick() {

        report("click", "");
    }

    protected void reportFailure(int code, String msg) {

        // Uri.encode escapes the message so that spaces and ampersands cannot break the query. A
        // null message gives an empty msg parameter.
        report("failure", "&code=" + code + "&msg=" + (msg == null ? "" : Uri.encode(msg)));
    }

    /**
     * @param value the event's value, or -1 where it has none
     */
    protected void reportEvent(String event, long value) {

        // A value of -1 adds no value parameter, so an event whose real value is -1 cannot be
        // reported.
        report(event, value == -1 ? "" : "&value=" + value);
    }

    /**
     * The helper replaces every _EVENT_ in reportUrl with the event name and appends params. For
     * example, a reportUrl ending in ?e=_EVENT_ with reportFailure(3, "no fill") ends in
     * ?e=failure&code=3&msg=no%20fill. Nothing is sent when no network is set or its report URL is
     * empty, as after release.
     */
    private void report(String event, String params) {

        if (adNetwork != null && !TextUtils.isEmpty(adNetwork.reportUrl)) {
            NetClient.getInstance().request(adNetwork.reportUrl.replace("_EVENT_", event) + params,
                    new EmptyCallback(activity));
        }
    }

    /**
     * Drops the adapter and the ad's state, once every network has failed or the ad is destroyed.
     */
    protected void release() {

        // The null check means a second release, such as onDestroy after an earlier release, skips
        // the adapter.
        if (adapter != null) {
            adapter.onDestroy();
            adapter = null;
        }
        adConfig = null;
        adNetwork = null;
        adIndex = 0;
        noAd = false;
        played = false;
        noMoreAds = false;
    }

    public void onDestroy() {

        release();
    }
}
