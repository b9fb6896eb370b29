/*
 * Tests rewarded video through both the Unity bridge and the example app. The video file is saved
 * to storage before onAdLoaded, and playing it grants the reward and can open a landing page. Each
 * stage is reported both per ad and per network. The failure cases cover a denied permission, an
 * unknown slot, no fill, a network that fails to initialize, a second renderer's separate state
 * and a load that never completes.
 */
package org.lorrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.RewardedAdActivity;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.internal.CloseButtonView;
import org.lorrilio.adcore.ads.internal.OutlineTextView;
import org.lorrilio.adcore.ads.render.RewardedVideoAdRenderer;
import org.lorrilio.adcore.utils.AdRequestUtils;
import org.lorrilio.ads.AppActivity;
import org.lorrilio.example.ExampleActivity;
import org.lorrilio.example.Host;
import org.lorrilio.example.UnityGame;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    @Before
    public void setUp() {

        Host.phone();
    }

    @Test
    public void videoLoadsPlaysRewardsAndOpensItsLandingPage() {

        Activity unityActivity = Host.start(Activity.class, null).get();
        UnityGame game = new UnityGame(unityActivity);
        game.loadRewardBasedVideo("video-1");
        assertTrue(Host.waitForEvent("unity video onAdLoaded"));
        // The file is named after the slot, video-1.mp4, and lies in AdRequestUtils.storageDir.
        assertTrue(new File(AdRequestUtils.storageDir, "video-1.mp4").exists());
        assertTrue(game.rewardBasedVideo.isLoaded());

        game.rewardBasedVideo.show();
        Host.play(unityActivity);
        assertTrue(Host.events.contains("unity video onAdStarted"));
        // The close button refuses before 5 s and accepts after, as Host.play logs it.
        assertTrue(Host.events.contains("close button answers false"));
        assertTrue(Host.events.contains("after 5 s, close button answers true"));
        // The reward comes as a name and an amount: coins and 10.0 through Unity, coins 10 through
        // the example app.
        assertTrue(Host.events.contains("unity video onAdRewarded[coins, 10.0]"));
        assertTrue(Host.events.contains("unity video onAdOpened"));
        ActivityController<AppActivity> landing = Host.start(AppActivity.class, Host.nextStarted(unityActivity));
        assertTrue(landing.getIntent().getStringExtra("ADEAZ_DATA_URL").contains("from=video"));
        landing.pause().stop().destroy();
        assertEquals("unity video onAdClosed", Host.events.get(Host.events.size() - 1));
        // Each stage is sent twice: once in the ad's act= form, and once in the event= form with
        // network=LORRILIO.
        for (String event : new String[]{"rv.download.start", "rv.download.end", "rv.play.start", "rv.play.end"}) {
            assertTrue(event, Host.serverGot("slot=video-1&ad=1&act=" + event));
            assertTrue(event, Host.serverGot("slot=video-1&network=LORRILIO&event=" + event));
        }

        Host.events.clear();
        game.loadRewardBasedVideo("video-1");
        assertTrue(Host.waitForEvent("unity video onAdLoaded"));
        // The second load of the same slot reports rv.download.cache, with the first load's file
        // already in storage.
        assertTrue(Host.serverGot("slot=video-1&ad=1&act=rv.download.cache"));
    }

    /** The example app loads the video of video-nolp, which has no landing page, and plays it to its end. */
    private static ActivityController<RewardedAdActivity> playWithoutLandingPage() {

        ExampleActivity app = Host.start(ExampleActivity.class, null).get();
        app.loadRewardedVideo("video-nolp");
        assertTrue(Host.waitForEvent("video onAdLoaded"));
        app.rewardedVideo.showVideo();
        return Host.play(app);
    }

    @Test
    public void withoutLandingPageTheTryButtonClicksThrough() {

        ActivityController<RewardedAdActivity> player = playWithoutLandingPage();
        assertTrue(Host.events.contains("video onRewarded[coins 10]"));
        // Without a landing page, the player shows an OutlineTextView button that clicks through
        // to the slot's landing url.
        View tryButton = Host.find(player.get().getWindow().getDecorView(), OutlineTextView.class);
        assertEquals(View.VISIBLE, tryButton.getVisibility());
        tryButton.performClick();
        assertTrue(Host.events.contains("video onAdClicked"));
        Intent started = Host.nextStarted(player.get());
        assertTrue(started.getStringExtra("ADEAZ_DATA_URL").contains("/landing?slot=video-nolp"));
        player.pause().stop().destroy();
        assertTrue(Host.events.contains("video onAdClosed"));
    }

    @Test
    public void closeButtonReportsTheCloseOnce() {

        ActivityController<RewardedAdActivity> player = playWithoutLandingPage();
        // Tapping close and then destroying the player must still give a single onAdClosed.
        Host.find(player.get().getWindow().getDecorView(), CloseButtonView.class).performClick();
        player.pause().stop().destroy();
        assertEquals(1, Host.events.stream().filter("video onAdClosed"::equals).count());
    }

    @Test
    public void eachAdHasItsOwnLoadState() throws Exception {

        ExampleActivity app = Host.start(ExampleActivity.class, null).get();
        app.loadRewardedVideo("video-1");
        assertTrue(Host.waitForEvent("video onAdLoaded"));
        RewardedVideoAdRenderer other = new RewardedVideoAdRenderer();
        other.initialize(app, Host.logging(RewardedVideoAdAdapterListener.class, "other"),
                new JSONObject("{\"ads\":[{\"video_url\":\"https://mb.adserver.example/video/other.mp4\"}]}"), null, null, null, null);
        // A second renderer given another video url is not loaded even though the first one is, so
        // the loaded state is not shared.
        assertFalse(other.isVideoLoaded());
    }

    @Test
    public void networkThatFailsToInitializeHandsOnToTheNext() {

        ExampleActivity app = Host.start(ExampleActivity.class, null).get();
        app.loadRewardedVideo("video-second");
        assertTrue(Host.waitForEvent("video onAdLoaded"));
        // A network's failure is reported with event=failure, and the load still ends in
        // onAdLoaded.
        assertTrue(Host.serverGot("slot=video-second&network=LORRILIO&event=failure"));
    }

    @Test
    public void withoutTheStoragePermissionTheLoadFails() {

        ExampleActivity app = Host.start(ExampleActivity.class, null).get();
        shadowOf(app.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.loadRewardedVideo("video-1");
        // Without the storage permission, the example app's listener gets code 1.
        assertTrue(Host.waitForEvent("video onAdFailedToLoad[1]"));
    }

    @Test
    public void showBeforeALoadGivesNoCallback() {

        Activity unityActivity = Host.start(Activity.class, null).get();
        UnityGame game = new UnityGame(unityActivity);
        game.loadRewardBasedVideo("video-404");
        // show() before the load completes gives no callback at all, and the later No fill failure
        // is the only event.
        game.rewardBasedVideo.show();
        assertTrue(Host.events.isEmpty());
        assertTrue(Host.waitForEvent("unity video onAdFailedToLoad[No fill]"));
        assertFalse(game.rewardBasedVideo.isLoaded());
        // After 31000 the list is unchanged, so neither a retry nor a timeout adds an event.
        Host.pass(31000);
        assertEquals(List.of("unity video onAdFailedToLoad[No fill]"), Host.events);
    }

    @Test
    public void unknownSlotFailsOnceOnEveryLoad() {

        ExampleActivity app = Host.start(ExampleActivity.class, null).get();
        app.loadRewardedVideo("no-such-video");
        // An unknown slot fails with code 3 once per loadAd: a second loadAd gives exactly one
        // more failure.
        assertTrue(Host.waitForEvent("video onAdFailedToLoad[3]"));
        Host.pass(31000);
        assertEquals(List.of("video onAdFailedToLoad[3]"), Host.events);
        app.rewardedVideo.loadAd();
        assertTrue(Host.waitFor(() -> Host.events.size() == 2));
        assertEquals("video onAdFailedToLoad[3]", Host.events.get(1));
    }

    @Test
    public void loadThatNeverCompletesTimesOut() {

        Activity unityActivity = Host.start(Activity.class, null).get();
        ConnectivityManager cm = (ConnectivityManager) unityActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the load never completes. After two waits of 30000, the only
        // event is a No fill failure.
        shadowOf(cm).setActiveNetworkInfo(null);
        new UnityGame(unityActivity).loadRewardBasedVideo("video-1");
        Host.settle();
        assertTrue(Host.events.isEmpty());
        Host.pass(30000);
        Host.pass(30000);
        assertEquals(List.of("unity video onAdFailedToLoad[No fill]"), Host.events);
    }
}
