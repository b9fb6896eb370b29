/*
 * The work runs on its own thread because it sleeps. After the wait it hands every listed URL, one
 * after another, to NetClient, which runs each request on its worker pool and ignores the answer
 * through EmptyCallback.
 */
package org.lorrilio.adcore.ads.internal;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.EmptyCallback;

/**
 * Requests the ping URLs that an ad response lists ("ping_urls"), after the delay it gives in
 * seconds ("ping_delay").
 */
public final class DelayedPingThread extends Thread {

    private final JSONObject response;
    private final Activity activity;

    public DelayedPingThread(JSONObject response, Activity activity) {

        this.response = response;
        this.activity = activity;
    }

    @Override
    public void run() {

        JSONArray urls = response.optJSONArray("ping_urls");
        // The thread returns before sleeping when there is nothing to ping, so it ends at once.
        if (urls == null || urls.length() == 0) {
            return;
        }
        try {
            // A missing ping_delay means no wait, and a delay of 3 sleeps 3000 ms. An interrupt
            // during the wait drops every ping.
            Thread.sleep(response.optLong("ping_delay", 0) * 1000);
        } catch (InterruptedException e) {
            return;
        }
        for (int i = 0; i < urls.length(); i++) {
            NetClient.getInstance().request(urls.optString(i), new EmptyCallback(activity));
        }
    }
}
