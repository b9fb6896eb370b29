/*
 * The banner sizes itself in the constructor so that the ad URL can carry its size. For each
 * network tried, request replaces its content with that network's banner view.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.internal.nuts.AdConfig;
import org.lorrilio.adcore.utils.AdRequestUtils;

/**
 * Banner ad: a view, as wide as the screen and 50 dp high, that shows the banner of the first
 * ad network that has one.
 */
public class LorrilioBannerView extends NetworkAdView {

    public LorrilioBannerView(Activity activity, String slotId) {

        super(activity, slotId);
        int width = AdRequestUtils.getScreenWidth(activity);
        int height = AdRequestUtils.dipToPx(activity, 50);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // Measuring exactly here makes getMeasuredWidth and getMeasuredHeight valid in loadAd,
        // before the view is ever laid out.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void loadAd() {

        loadAd(AdRequestUtils.buildAdUrlWithSize(slotId, getMeasuredWidth(), getMeasuredHeight(), activity), 1);
    }

    @Override
    void request(CustomEventAdapter current, AdConfig.AdNetwork network) {

        // Clears the banner of any network tried before, so only the current network's view is
        // shown.
        removeAllViews();
        current.requestBannerAd(activity, adapterListener, network.config, network.code, adConfig.settings);
        View bannerView = current.getBannerView();
        // a network that failed at once has already handed on to the next
        if (adapter == current && bannerView != null) {
            addView(bannerView);
        }
    }
}
