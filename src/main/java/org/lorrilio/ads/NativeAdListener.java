/*
 * Callbacks an app implements for native ads: the loaded list, a failure reason, exposure and
 * click.
 */
package org.lorrilio.ads;

import java.util.List;

/**
 * Events of native ads.
 */
public interface NativeAdListener {

    void onAdsLoaded(List<NativeAdData> ads);

    void onLoadAdFailed(String reason);

    void onAdExposured();

    void onAdClicked();
}
