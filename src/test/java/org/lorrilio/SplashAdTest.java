/*
 * Robolectric tests of the splash ad. Before each test, setUp calls Host.phone() and starts a new
 * ExampleActivity. Each test then shows a splash for a slot id and drives the ad's web page
 * through Host. Finally it checks the listener events gathered in Host.events and the requests the
 * ad server recorded. The slot ids match entries in the ad server's slot table, whose settings fix
 * the countdown length, the exposure delay and which action events are reported.
 */
package org.lorrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorrilio.adcore.ads.internal.OutlineTextView;
import org.lorrilio.ads.LorrilioAdListener;
import org.lorrilio.ads.LorrilioSplashView;
import org.lorrilio.example.ExampleActivity;
import org.lorrilio.example.Host;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    ExampleActivity app;

    @Before
    public void setUp() {

        Host.phone();
        app = Host.start(ExampleActivity.class, null).get();
    }

    private void showAd(String slotId) {

        app.showSplash(slotId);
        // The ad web view may not exist right after showSplash, so the helper waits for it before
        // sending the page "ready" and then "expand", the order every test here uses before an ad
        // plays.
        assertTrue(Host.waitFor(() -> Host.adWebView(app) != null));
        Host.page(Host.adWebView(app), "ready");
        Host.page(Host.adWebView(app), "expand");
    }

    private OutlineTextView skipButton() {

        ViewGroup container = app.splashContainer;
        // The skip button is taken to be the container's last child; if another view ends up last,
        // the cast throws ClassCastException.
        View last = container.getChildAt(container.getChildCount() - 1);
        return (OutlineTextView) last;
    }

    @Test
    public void splashCountsDownAndClosesByItself() {

        showAd("splash-1");
        assertTrue(shadowOf(Host.adWebView(app)).getLastLoadedUrl().startsWith("https://"));
        assertEquals(List.of("splash onAdPreDraw", "splash onAdPlay"), Host.events);
        // splash-1 is served with splash_time 3, so the label starts at 3 and drops by one each
        // second; every 1100 ms pass crosses one whole second.
        assertEquals("3秒跳过", skipButton().getText().toString().trim());
        Host.pass(1100);
        assertEquals("2秒跳过", skipButton().getText().toString().trim());
        // splash_imp_delay is 1 for this slot, so exposure has fired once about 1.1 s have passed.
        assertTrue(Host.events.contains("splash onAdExposured"));
        Host.pass(1100);
        // At about 2.2 s the splash is still open; the close only arrives after the third second,
        // at about 3.3 s.
        assertFalse(Host.events.contains("splash onAdClosed"));
        Host.pass(1100);
        assertEquals("splash onAdClosed", Host.events.get(Host.events.size() - 1));
        // These hits come from the ad's play_urls and impression_urls and from the slot's
        // ping_urls.
        assertTrue(Host.serverGot("slot=splash-1&ad=1&ev=play"));
        assertTrue(Host.serverGot("slot=splash-1&ad=1&ev=imp"));
        assertTrue(Host.serverGot("/ping?slot=splash-1"));
    }

    @Test
    public void tapOnSkipClosesAndReportsTheTimeShown() {

        showAd("splash-1");
        Host.pass(1100);
        skipButton().performClick();
        assertTrue(Host.events.contains("splash onAdClosed"));
        // bclose is in splash-1's act_events, so skipping reports it through action_url; only the
        // start of ext1 is matched because its value is the time shown.
        assertTrue(Host.serverGot("slot=splash-1&ad=1&act=bclose&ext1="));
    }

    @Test
    public void skipWithoutSettingsCloses() {

        // splash-nosettings is served with settings null, so skipping has to close without any
        // countdown configuration.
        showAd("splash-nosettings");
        skipButton().performClick();
        assertTrue(Host.events.contains("splash onAdClosed"));
    }

    @Test
    public void destroyedSplashReportsNoExposure() {

        LorrilioSplashView splash = new LorrilioSplashView(app, "splash-1", app.splashContainer,
                Host.logging(LorrilioAdListener.class, "splash"));
        assertTrue(Host.waitFor(() -> Host.adWebView(app) != null));
        Host.page(Host.adWebView(app), "ready");
        Host.page(Host.adWebView(app), "expand");
        // Destroying before the one-second exposure delay runs out must cancel the pending
        // exposure.
        splash.onDestroy();
        Host.pass(1100);
        assertFalse(Host.events.contains("splash onAdExposured"));
    }

    @Test
    public void unknownSlotGivesNoAd() {

        app.showSplash("no-such-slot");
        assertTrue(Host.waitForEvent("splash onNoAd"));
    }

    @Test
    public void emptySlotIdSendsNoRequest() {

        app.showSplash("");
        Host.settle();
        assertTrue(Host.events.isEmpty());
        // An empty slot id must lead to no listener event and no /gma request with an empty
        // slotid.
        assertTrue(Host.record().stream().noneMatch(line -> line.startsWith("GET /gma?slotid=&")));
    }

    @Test
    public void pageThatNeverAnswersGivesNoAdAfterThreeSeconds() {

        app.showSplash("splash-1");
        assertTrue(Host.waitFor(() -> Host.adWebView(app) != null));
        // Nothing is sent to the page, so it never answers: no event by 2.5 s and onNoAd by 3.1 s,
        // which brackets a three-second timeout.
        Host.pass(2500);
        assertTrue(Host.events.isEmpty());
        Host.pass(600);
        assertEquals(List.of("splash onNoAd"), Host.events);
    }

    @Test
    public void networkWithoutRendererIsReportedAndTheNextOnePlays() {

        // splash-fallback lists OTHERNET before LORRILIO; the failure of the first and the play of
        // the second both go to each network's report_url.
        showAd("splash-fallback");
        assertTrue(Host.events.contains("splash onAdPlay"));
        assertTrue(Host.serverGot("network=OTHERNET&event=failure"));
        assertTrue(Host.serverGot("network=LORRILIO&event=play"));
    }

    @Test
    public void withoutNetworkTheLoadFails() {

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline, so the load fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.showSplash("splash-1");
        assertTrue(Host.waitForEvent("splash onLoadAdFailed"));
    }
}
