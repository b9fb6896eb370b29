/*
 * Each ad owns one AdRenderer built in its constructor, so exposure and click calls for the same
 * ad always go through the same renderer and listener. The getters read the RenderAd directly.
 */
package org.lorrilio.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.ads.render.AdRenderer;

/**
 * One native ad, which the app draws itself: its content, and the two calls by which the app
 * tells it that its view of the ad is on screen and that it was tapped.
 */
public final class NativeAdData {

    private final RenderAd renderAd;
    private final AdRenderer renderer;

    public NativeAdData(int adSource, RenderAd renderAd, JSONObject settings, Context context, AdapterListener listener) {

        this.renderAd = renderAd;
        this.renderer = new AdRenderer(renderAd, context, settings, listener, 10);
    }

    public String getTitle() {

        // The title is an empty string, never null, when the ad had none.
        return renderAd.title;
    }

    /**
     * The ad as the ad server sent it.
     */
    public JSONObject getContent() {

        // This is the same object the RenderAd was built from, so changes to it are seen there.
        return renderAd.source;
    }

    /**
     * Call once the app's view of this ad is on screen: the exposure is reported.
     */
    public void onExposured(ViewGroup adView) {

        renderer.scheduleExposure(adView);
    }

    /**
     * Call when the app's view of this ad is tapped: the ad's click-through is opened.
     */
    public void onClicked(View adView) {

        renderer.handleClick(adView);
    }
}
