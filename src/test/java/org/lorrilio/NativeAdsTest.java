/*
 * Tests native ads on ExampleActivity. A load returns the number of ads asked for, and each ad is
 * reported as filled, exposed once and clickable through to its landing page. The renderers must
 * also cope with an empty response and with a destroy before any request.
 */
package org.lorrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.render.BannerAdRenderer;
import org.lorrilio.adcore.ads.render.NativeAdRenderer;
import org.lorrilio.adcore.ads.render.RewardedVideoAdRenderer;
import org.lorrilio.adcore.ads.render.SplashAdRenderer;
import org.lorrilio.example.ExampleActivity;
import org.lorrilio.example.Host;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    ExampleActivity app;

    @Before
    public void setUp() {

        Host.phone();
        app = Host.start(ExampleActivity.class, null).get();
    }

    @Test
    public void nativeAdsAreHandedOverExposedOnceAndClicked() {

        app.loadNativeAds("native-1", 3);
        assertTrue(Host.waitForEvent("native onAdsLoaded 3"));
        // The count asked for goes into the request as adcount.
        assertTrue(Host.serverGot("/gma?slotid=native-1", "adcount=3"));
        for (int n = 1; n <= 3; n++) {
            // Each ad carries its own 1-based index, seen both in the logged ad and in its fill
            // report.
            assertTrue(Host.events.contains("native ad Lorrilio ad " + n + " of native-1"));
            assertTrue(Host.serverGot("slot=native-1&ad=" + n + "&ev=fill"));
        }
        Host.pass(1100);
        assertEquals(3, Host.events.stream().filter("native onAdExposured"::equals).count());
        assertTrue(Host.serverGot("slot=native-1&ad=1&ev=imp"));
        // A second exposure of the first ad, made by hand, must add neither an event nor another
        // imp line.
        app.nativeAds.get(0).onExposured(app.nativeViews.get(0));
        Host.pass(1100);
        Host.settle();
        assertEquals(3, Host.events.stream().filter("native onAdExposured"::equals).count());
        assertEquals(1, Host.record().stream().filter(line -> line.contains("slot=native-1&ad=1&ev=imp")).count());

        // Clicking the second view opens the landing page of ad=2, so views and ads keep the same
        // order.
        app.nativeViews.get(1).performClick();
        assertTrue(Host.events.contains("native onAdClicked"));
        Intent landing = Host.nextStarted(app);
        assertTrue(landing.getStringExtra("ADEAZ_DATA_URL").contains("/landing?slot=native-1&ad=2"));
        assertTrue(Host.serverGot("slot=native-1&ad=2&ev=click"));
    }

    @Test
    public void noAdsAskedForAsksForOne() {

        app.loadNativeAds("native-1", 0);
        assertTrue(Host.waitForEvent("native onAdsLoaded 1"));
        // Asking for 0 sends adcount=1. The trailing & rules out a longer number such as 10.
        assertTrue(Host.serverGot("/gma?slotid=native-1", "adcount=1&"));
    }

    @Test
    public void responseWithoutAdsFails() {

        // An empty JSON object holds no ads, so the renderer answers onNoAd with code -1.
        new NativeAdRenderer().requestNativeAd(app, Host.logging(AdapterListener.class, "renderer"), new JSONObject(), null);
        assertTrue(Host.events.get(0).startsWith("renderer onNoAd[-1, "));
    }

    @Test
    public void renderersReleaseBeforeAnyRequest() {

        // Each renderer is destroyed before any request, and the native one twice; none of these
        // calls may throw.
        new BannerAdRenderer().onDestroy();
        new SplashAdRenderer().onDestroy();
        NativeAdRenderer nativeAds = new NativeAdRenderer();
        nativeAds.onDestroy();
        nativeAds.onDestroy();
        RewardedVideoAdRenderer video = new RewardedVideoAdRenderer();
        video.initialize(app, Host.logging(RewardedVideoAdAdapterListener.class, "video"), new JSONObject(), null, null, null, null);
        video.onDestroy();
    }

    @Test
    public void unknownSlotFails() {

        app.loadNativeAds("no-such-slot", 2);
        assertTrue(Host.waitForEvent("native onLoadAdFailed error ad type"));
        // The failure is the only event logged.
        assertEquals(List.of("native onLoadAdFailed error ad type"), Host.events);
    }
}
