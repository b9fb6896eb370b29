package org.lorrilio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorrilio.adcore.ads.RewardedAdActivity;
import org.lorrilio.adcore.ads.internal.CloseButtonView;
import org.lorrilio.adcore.ads.internal.OutlineTextView;
import org.lorrilio.ads.AppActivity;
import org.lorrilio.unity.ads.PluginUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the example app and the Unity game's part under Robolectric against the ad
 * server's stand-in, playing the host's part, and prints each callback that they get, then what
 * the stand-in recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExamples {

    @Test
    public void exampleApp() {

        Host.phone();
        // A null intent is enough, because the activity reads nothing from it.
        ExampleActivity app = Host.start(ExampleActivity.class, null).get();

        section("splash ad, slot splash-1: shown, counted down, closed by itself");
        app.showSplash("splash-1");
        // The page is created asynchronously, so the test polls for it before answering "ready"
        // and then "expand" as its script would.
        Host.waitFor(() -> Host.adWebView(app) != null);
        Host.page(Host.adWebView(app), "ready");
        Host.page(Host.adWebView(app), "expand");
        OutlineTextView skip = skipButton(app);
        // Three ticks of 1100 ms, 3300 ms of looper time in all, printing the skip button's label
        // before each tick.
        for (int i = 0; i < 3; i++) {
            System.out.println("  skip button:" + skip.getText());
            Host.pass(1100);
        }
        // Emptied so that the next splash's lookup cannot find the old page.
        app.splashContainer.removeAllViews();

        section("splash ad, slot splash-1: skipped");
        app.showSplash("splash-1");
        Host.waitFor(() -> Host.adWebView(app) != null);
        Host.page(Host.adWebView(app), "ready");
        Host.page(Host.adWebView(app), "expand");
        Host.pass(1100);
        skipButton(app).performClick();
        app.splashContainer.removeAllViews();

        section("splash ad: an unknown slot, an empty slot id, a page that never answers");
        app.showSplash("no-such-slot");
        // The proxy's event for the unknown slot; the empty slot id that follows is not waited on,
        // and whatever it reports is simply logged.
        Host.waitForEvent("splash onNoAd");
        app.showSplash("");
        app.showSplash("splash-1");
        Host.waitFor(() -> Host.adWebView(app) != null);
        // Neither "ready" nor "expand" is sent; 3 s of looper time show what happens to a page
        // that stays silent.
        Host.pass(3000);
        app.splashContainer.removeAllViews();

        section("native ads, slot native-1: 3 asked for, shown by the app, one tapped; then 0 asked for; an unknown slot");
        app.loadNativeAds("native-1", 3);
        Host.waitForEvent("native onAdsLoaded 3");
        // 1500 ms let each ad's posted exposure call run before the first of the three views is
        // tapped.
        Host.pass(1500);
        app.nativeViews.get(0).performClick();
        printStarted(app);
        app.loadNativeAds("native-1", 0);
        // A request for 0 ads waits for one ad to come back.
        Host.waitForEvent("native onAdsLoaded 1");
        app.loadNativeAds("no-such-slot", 2);
        // The failure reason is matched word for word.
        Host.waitForEvent("native onLoadAdFailed error ad type");

        section("click-through: a deep link that an installed app handles");
        // The game is installed before the tap, so the deep link resolves to it.
        Host.installGame();
        Host.tapFirstAd(app, "native-deeplink");
        Host.settle();
        printStarted(app);

        section("click-through: a download, without the storage permission");
        // Denied for this scenario only; it is granted again below, so later downloads run with
        // the permission.
        shadowOf(app.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.tapFirstAd(app, "native-download");
        Host.settle();
        System.out.println("  permission asked for: " + (shadowOf(app).getLastRequestedPermission() != null));
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        section("click-through: a download, saved, installed, the install reported");
        Host.tapFirstAd(app, "native-download");
        printStarted(app);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.lorrilio.example.game";
        installed.versionCode = 3;
        shadowOf(app.getPackageManager()).installPackage(installed);
        // 60 s of looper time let any delayed work run before the record is searched for the
        // install event.
        Host.pass(60000);
        System.out.println("  install reported to the stand-in: " + Host.serverGot("slot=native-download&ad=1&ev=installed"));

        section("click-through: a download whose APK the server does not have");
        Host.tapFirstAd(app, "native-apk404");
        printStarted(app);

        section("rewarded video, slot video-nolp: loaded, played, the try button tapped");
        app.loadRewardedVideo("video-nolp");
        Host.waitForEvent("video onAdLoaded");
        // The show request sends the player intent, which Host.play picks up.
        app.rewardedVideo.showVideo();
        ActivityController<RewardedAdActivity> controller = Host.play(app);
        RewardedAdActivity player = controller.get();
        // The try button is the first OutlineTextView in the player's window.
        View tryButton = Host.find(player.getWindow().getDecorView(), OutlineTextView.class);
        System.out.println("  try button visible: " + (tryButton.getVisibility() == View.VISIBLE));
        tryButton.performClick();
        printStarted(player);
        // The player is left running by play() when it did not finish itself, so it is torn down
        // here.
        controller.pause().stop().destroy();

        section("rewarded video, slot no-such-video: loaded, then 31 s later loaded again");
        app.loadRewardedVideo("no-such-video");
        // The failure code 3 appears in the logged event as its single argument.
        Host.waitForEvent("video onAdFailedToLoad[3]");
        // 31 s of looper time pass before the same object is asked to load again.
        Host.pass(31000);
        app.rewardedVideo.loadAd();
        Host.settle();

        record();
    }

    @Test
    public void unityGame() {

        Host.phone();
        // A plain activity stands in for the Unity player's activity.
        Activity unityActivity = Host.start(Activity.class, null).get();
        UnityGame game = new UnityGame(unityActivity);

        section("banner, slot banner-1, at the bottom: loaded, shown, tapped, hidden, shown, destroyed");
        game.showBanner("banner-1", PluginUtils.POSITION_BOTTOM);
        // The banner shows in a popup window rather than in an activity, so its page is reached
        // through the banner object's fields.
        Host.waitFor(() -> Host.adWebViewOf(game.banner) != null);
        Host.page(Host.adWebViewOf(game.banner), "ready");
        Host.page(Host.adWebViewOf(game.banner), "expand");
        // The latest popup is the banner's; its showing state is printed after each of hide, load,
        // show and destroy.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("  popup showing: " + popup.isShowing() + ", " + popup.getWidth() + "x" + popup.getHeight());
        Host.pass(1600);
        // A click answer with extra query values appended to the action.
        Host.page(Host.adWebViewOf(game.banner), "click&_PBMX_=10&_PBMY_=20&_PBCX_=30&_PBCY_=40");
        ActivityController<AppActivity> landing = Host.start(AppActivity.class, Host.nextStarted(unityActivity));
        System.out.println("  landing page: " + landing.getIntent().getStringExtra("ADEAZ_DATA_URL"));
        landing.pause().stop().destroy();
        game.banner.hide();
        System.out.println("  hidden: popup showing " + popup.isShowing());
        game.banner.loadAd();
        // The current page is kept so that the wait below ends only when a new page has replaced
        // it.
        android.webkit.WebView shown = Host.adWebViewOf(game.banner);
        Host.waitFor(() -> Host.adWebViewOf(game.banner) != shown);
        Host.page(Host.adWebViewOf(game.banner), "ready");
        Host.page(Host.adWebViewOf(game.banner), "expand");
        System.out.println("  loaded again while hidden: popup showing " + popup.isShowing());
        game.banner.show();
        System.out.println("  shown: popup showing " + popup.isShowing());
        game.banner.destroy();
        System.out.println("  destroyed: popup showing " + popup.isShowing());

        section("banner, slot banner-1, at x=10 dp, y=20 dp");
        game.showBannerAt("banner-1", 10, 20);
        Host.waitFor(() -> Host.adWebViewOf(game.banner) != null);
        Host.page(Host.adWebViewOf(game.banner), "ready");
        Host.page(Host.adWebViewOf(game.banner), "expand");
        game.banner.destroy();

        section("interstitial, slot inter-1: loaded, shown, closed by its close button; then by the back key");
        // Two passes: the first closes through the close button's parent view, the second through
        // a back key press and release.
        for (int close = 0; close < 2; close++) {
            game.loadInterstitial("inter-1");
            Host.waitFor(() -> Host.adWebViewOf(game.interstitial) != null);
            Host.page(Host.adWebViewOf(game.interstitial), "ready");
            Host.page(Host.adWebViewOf(game.interstitial), "expand");
            System.out.println("  isLoaded: " + game.interstitial.isLoaded());
            game.interstitial.show();
            Host.pass(1100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View content = dialog.findViewById(android.R.id.content);
            // The ad's layout is the first child of the dialog's content view.
            ViewGroup ad = (ViewGroup) ((ViewGroup) content).getChildAt(0);
            System.out.println("  dialog showing: " + dialog.isShowing() + ", " + ad.getWidth() + "x" + ad.getHeight());
            if (close == 0) {
                ((View) Host.find(ad, CloseButtonView.class).getParent()).performClick();
            } else {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            Host.settle();
            System.out.println("  dialog showing: " + dialog.isShowing());
        }

        section("interstitial, slot inter-1: a page that never answers");
        game.loadInterstitial("inter-1");
        Host.waitFor(() -> Host.adWebViewOf(game.interstitial) != null);
        // The page never answers; 5 s of looper time pass.
        Host.pass(5000);

        section("reward based video: show() before a load");
        // Made with a null listener and shown before any load, so the result is read from the last
        // log line under the AdsUnity tag.
        game.rewardBasedVideo = new org.lorrilio.unity.ads.RewardBasedVideo(unityActivity, null);
        game.rewardBasedVideo.show();
        java.util.List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogsForTag("AdsUnity");
        System.out.println("  log: " + logs.get(logs.size() - 1).msg);

        section("reward based video, slot video-1: loaded twice (the second time from the file), shown, rewarded, landing page");
        game.loadRewardBasedVideo("video-1");
        Host.waitForEvent("unity video onAdLoaded");
        // Cleared so that the next wait matches only the second load's event.
        Host.events.clear();
        game.loadRewardBasedVideo("video-1");
        Host.waitForEvent("unity video onAdLoaded");
        game.rewardBasedVideo.show();
        Host.play(unityActivity);
        landing = Host.start(AppActivity.class, Host.nextStarted(unityActivity));
        System.out.println("  landing page: " + landing.getIntent().getStringExtra("ADEAZ_DATA_URL"));
        landing.pause().stop().destroy();

        section("reward based video, slot video-404: its video is not on the server; 31 s pass");
        game.loadRewardBasedVideo("video-404");
        Host.waitForEvent("unity video onAdFailedToLoad[No fill]");
        Host.pass(31000);

        record();
    }

    /**
     * Prints one of three forms: null when nothing started within the wait; the short class name
     * and the ADEAZ_DATA_URL extra for an intent with a component; otherwise the action, data and
     * type.
     */
    private static void printStarted(Activity activity) {

        Intent started = Host.nextStarted(activity);
        System.out.println("  started: " + (started == null ? null
                : started.getComponent() != null ? started.getComponent().getShortClassName() + " " + started.getStringExtra("ADEAZ_DATA_URL")
                : started.getAction() + " " + started.getData() + " " + started.getType()));
    }

    private static OutlineTextView skipButton(ExampleActivity app) {

        // The first OutlineTextView under the splash container is taken as the skip button.
        return Host.find(app.splashContainer, OutlineTextView.class);
    }

    private static void record() {

        section("what the stand-in recorded");
        Host.settle();
        // The pattern cuts everything from "&app=" to the end of the line, so "slot=a&app=x&y=1"
        // prints as "slot=a&app=…".
        Host.record().forEach(line -> System.out.println("  " + line.replaceAll("&app=.*", "&app=…")));
    }

    private static void section(String title) {

        System.out.println();
        // An empty line and then "== " with the title mark the start of each section in the
        // output.
        System.out.println("== " + title);
    }
}
