/*
 * Builds its screen in code and starts the SDK's splash, native and rewarded video requests,
 * logging every callback through Host. The root frame layout holds the native list first and the
 * splash container second, so a splash draws over the list. Native ads arrive in a callback; each
 * becomes a tappable view, and the activity keeps the ad and its view in two lists at the same
 * index. The rewarded video object stays in a field so that a caller can show it or load it again
 * once its load callback has come.
 */
package org.lorrilio.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lorrilio.ads.LorrilioAdListener;
import org.lorrilio.ads.LorrilioNativeAds;
import org.lorrilio.ads.LorrilioRewardedVideoAd;
import org.lorrilio.ads.LorrilioRewardedVideoAdListener;
import org.lorrilio.ads.LorrilioSplashView;
import org.lorrilio.ads.NativeAdData;
import org.lorrilio.ads.NativeAdListener;

/**
 * The example app: a splash ad over its screen, a list of native ads that it draws itself, and a
 * rewarded video. Every callback is printed.
 */
public class ExampleActivity extends Activity {

    public RelativeLayout splashContainer;
    public LinearLayout nativeList;
    /**
     * Grows in step with nativeViews, so index i of one list matches index i of the other. Neither
     * list is ever cleared, so each load appends after the ads already shown.
     */
    public final List<NativeAdData> nativeAds = new ArrayList<>();
    public final List<FrameLayout> nativeViews = new ArrayList<>();
    public LorrilioRewardedVideoAd rewardedVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        nativeList = new LinearLayout(this);
        nativeList.setOrientation(LinearLayout.VERTICAL);
        root.addView(nativeList);
        splashContainer = new RelativeLayout(this);
        // Added after the list, so the splash container sits above it in the frame's drawing
        // order.
        root.addView(splashContainer);
        setContentView(root);
    }

    public void showSplash(String slotId) {

        // The splash view is not kept; it works only through the container it is given and its
        // logging listener, whose events start with "splash".
        new LorrilioSplashView(this, slotId, splashContainer, Host.logging(LorrilioAdListener.class, "splash"));
    }

    public void loadNativeAds(String slotId, int count) {

        new LorrilioNativeAds(this, slotId, new NativeAdListener() {

            @Override
            public void onAdsLoaded(List<NativeAdData> ads) {

                Host.log("native onAdsLoaded " + ads.size());
                for (final NativeAdData ad : ads) {
                    final FrameLayout item = new FrameLayout(ExampleActivity.this);
                    TextView title = new TextView(ExampleActivity.this);
                    title.setText(ad.getTitle());
                    item.addView(title);
                    // A tap is forwarded to the ad together with the view that was tapped.
                    item.setOnClickListener(view -> ad.onClicked(view));
                    nativeList.addView(item);
                    nativeAds.add(ad);
                    nativeViews.add(item);
                    Host.log("native ad " + ad.getTitle());
                    // once the ad's view is laid out on screen
                    item.post(() -> ad.onExposured(item));
                }
            }

            @Override
            public void onLoadAdFailed(String reason) {

                Host.log("native onLoadAdFailed " + reason);
            }

            @Override
            public void onAdExposured() {

                Host.log("native onAdExposured");
            }

            @Override
            public void onAdClicked() {

                Host.log("native onAdClicked");
            }
        }).loadAd(count);
    }

    public void loadRewardedVideo(String slotId) {

        // A new object replaces any earlier one in the field, so later show or load calls reach
        // only the latest slot.
        rewardedVideo = new LorrilioRewardedVideoAd(this, slotId);
        // The listener is set before loadAd, so no load callback comes before it is in place.
        rewardedVideo.setAdListener(Host.logging(LorrilioRewardedVideoAdListener.class, "video"));
        rewardedVideo.loadAd();
    }
}
