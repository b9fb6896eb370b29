/*
 * Tests of the Unity interstitial. A load creates a web view that counts as loaded only once the
 * page has sent ready and expand, and show() puts the ad in a Dialog. The dialog closes by its
 * close button or by the back key. The ad's size follows the slot's settings, and spans the full
 * width when the settings give no width.
 */
package org.lorrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorrilio.adcore.ads.internal.CloseButtonView;
import org.lorrilio.example.Host;
import org.lorrilio.example.UnityGame;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    UnityGame game;

    @Before
    public void setUp() {

        Host.phone();
        Activity unityActivity = Host.start(Activity.class, null).get();
        game = new UnityGame(unityActivity);
    }

    /** Loads and shows the slot's interstitial; returns its ad view in the dialog. */
    private ViewGroup loadAndShow(String slotId) {

        game.loadInterstitial(slotId);
        assertTrue(Host.waitFor(() -> Host.adWebViewOf(game.interstitial) != null));
        // isLoaded stays false while only the web view exists, and turns true after expand.
        assertFalse(game.interstitial.isLoaded());
        Host.page(Host.adWebViewOf(game.interstitial), "ready");
        Host.page(Host.adWebViewOf(game.interstitial), "expand");
        assertTrue(game.interstitial.isLoaded());
        assertTrue(Host.events.contains("unity interstitial onAdLoaded"));
        game.interstitial.show();
        Host.pass(1100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first child of the dialog's content frame is the ad container whose size the tests
        // check.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void interstitialShowsAtItsSizeAndClosesByItsCloseButton() {

        ViewGroup ad = loadAndShow("inter-1");
        // settings 320x480 on a screen 320 px wide: 3/4 of the width, the ad's aspect ratio
        assertEquals(240, ad.getWidth());
        // 360 follows from 240 × 480 / 320.
        assertEquals(360, ad.getHeight());
        assertTrue(Host.serverGot("slot=inter-1&ad=1&ev=imp"));

        // The click goes to the close button's parent, the area that holds it.
        View closeArea = (View) Host.find(ad, CloseButtonView.class).getParent();
        closeArea.performClick();
        assertEquals("unity interstitial onAdClosed", Host.events.get(Host.events.size() - 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Closing also reports act=bclose, besides the listener's onAdClosed.
        assertTrue(Host.serverGot("slot=inter-1&ad=1&act=bclose&ext1="));
    }

    @Test
    public void backKeyClosesTheInterstitial() {

        loadAndShow("inter-1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the down and the up event are sent, as a real back press would send them.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.settle();
        assertEquals(1, Host.events.stream().filter("unity interstitial onAdClosed"::equals).count());
        assertFalse(dialog.isShowing());
        assertTrue(Host.serverGot("slot=inter-1&ad=1&act=bclose&ext1="));
        // Exactly one close event and one bclose line, so the back key does not close twice.
        assertEquals(1, Host.record().stream().filter(line -> line.contains("act=bclose")).count());
    }

    @Test
    public void settingsWithoutAWidthOrNoneAtAllShowAndClose() {

        ViewGroup ad = loadAndShow("inter-nowidth");
        // With no width in the settings, the ad spans the full 320 px instead of 3/4 of it.
        assertEquals(320, ad.getWidth());
        ((View) Host.find(ad, CloseButtonView.class).getParent()).performClick();
        ad = loadAndShow("inter-nosettings");
        ((View) Host.find(ad, CloseButtonView.class).getParent()).performClick();
        // Each of the two ads closed once, and the second load ran on the same game after the
        // first closed.
        assertEquals(2, Host.events.stream().filter("unity interstitial onAdClosed"::equals).count());
    }

    @Test
    public void unknownSlotFailsToLoad() {

        game.loadInterstitial("no-such-slot");
        assertTrue(Host.waitForEvent("unity interstitial onAdFailedToLoad[onNoAd]"));
    }

    @Test
    public void pageThatNeverAnswersFailsAfterFiveSeconds() {

        game.loadInterstitial("inter-1");
        assertTrue(Host.waitFor(() -> Host.adWebViewOf(game.interstitial) != null));
        // The waits of 4500 and then 600 more straddle 5000: there is no event before it,
        // onLoadAdFailed after it, and the ad is still not loaded.
        Host.pass(4500);
        assertTrue(Host.events.isEmpty());
        Host.pass(600);
        assertTrue(Host.events.contains("unity interstitial onAdFailedToLoad[onLoadAdFailed]"));
        assertFalse(game.interstitial.isLoaded());
    }
}
