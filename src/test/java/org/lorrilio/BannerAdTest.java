/*
 * Robolectric tests of the Unity banner. UnityGame shows the banner in a PopupWindow, and the test
 * plays the ad page's part by sending it ready and expand through Host.page. The checks then cover
 * the popup's window placement, the events the game's listener logged and the lines the server
 * received.
 */
package org.lorrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorrilio.ads.AppActivity;
import org.lorrilio.example.Host;
import org.lorrilio.example.UnityGame;
import org.lorrilio.unity.ads.PluginUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    Activity unityActivity;
    UnityGame game;

    @Before
    public void setUp() {

        Host.phone();
        unityActivity = Host.start(Activity.class, null).get();
        game = new UnityGame(unityActivity);
    }

    /**
     * Waits for a banner web view other than previous, so after a reload it answers the new page
     * and not the old one; null accepts the first.
     */
    private void answerPage(WebView previous) {

        assertTrue(Host.waitFor(() -> Host.adWebViewOf(game.banner) != null && Host.adWebViewOf(game.banner) != previous));
        Host.page(Host.adWebViewOf(game.banner), "ready");
        Host.page(Host.adWebViewOf(game.banner), "expand");
    }

    private PopupWindow popup() {

        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The root of the popup's content holds WindowManager.LayoutParams, whose gravity, x and y
     * show where the banner was placed.
     */
    private static WindowManager.LayoutParams window(PopupWindow popup) {

        return (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
    }

    @Test
    public void bannerShowsOpensItsLandingPageHidesShowsAndGoes() {

        game.showBanner("banner-1", PluginUtils.POSITION_BOTTOM);
        answerPage(null);
        assertTrue(Host.events.contains("unity banner onAdLoaded"));
        assertTrue(popup().isShowing());
        assertTrue(popup().getWidth() > 0 && popup().getHeight() > 0);
        // POSITION_BOTTOM maps through getLayoutGravityForPositionCode to bottom, horizontally
        // centered.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, window(popup()).gravity);
        Host.pass(1600);
        assertTrue(Host.serverGot("slot=banner-1&ad=1&ev=imp"));

        Host.page(Host.adWebViewOf(game.banner), "click");
        assertTrue(Host.events.contains("unity banner onAdOpened"));
        assertTrue(Host.events.contains("unity banner onAdLeftApplication"));
        ActivityController<AppActivity> landing = Host.start(AppActivity.class, Host.nextStarted(unityActivity));
        assertTrue(landing.getIntent().getStringExtra("ADEAZ_DATA_URL").contains("/landing?slot=banner-1"));
        landing.pause().stop().destroy();
        // Destroying the landing activity must leave onAdClosed as the very last event, after
        // opened and left-application.
        assertEquals("unity banner onAdClosed", Host.events.get(Host.events.size() - 1));

        PopupWindow popup = popup();
        game.banner.hide();
        assertFalse(popup.isShowing());
        // A reload while hidden must not show the popup by itself; only show() does.
        game.banner.loadAd();
        answerPage(Host.adWebViewOf(game.banner));
        assertFalse(popup.isShowing());
        game.banner.show();
        assertTrue(popup.isShowing());
        game.banner.destroy();
        assertFalse(popup.isShowing());
    }

    @Test
    public void bannerShowsWhereTheGameAsks() {

        game.showBannerAt("banner-1", 10, 20);
        answerPage(null);
        WindowManager.LayoutParams where = window(popup());
        // showBannerAt takes dp. 10 and 20 are converted with the same density and truncated to
        // int before the compare.
        assertEquals((int) PluginUtils.convertDpToPixel(10), where.x);
        assertEquals((int) PluginUtils.convertDpToPixel(20), where.y);
    }

    @Test
    public void unknownSlotFailsToLoad() {

        game.showBanner("no-such-slot", PluginUtils.POSITION_BOTTOM);
        assertTrue(Host.waitForEvent("unity banner onAdFailedToLoad[onNoAd]"));
    }

    @Test
    public void emptySlotIdSendsNoRequest() {

        game.showBanner("", PluginUtils.POSITION_BOTTOM);
        Host.settle();
        assertTrue(Host.events.isEmpty());
        // Matches the empty-slotId check in loadAd: no event at all, and no ad request with an
        // empty slotid.
        assertTrue(Host.record().stream().noneMatch(line -> line.startsWith("GET /gma?slotid=&")));
    }
}
