/*
 * Plays the phone and its user around the SDK under Robolectric. phone() must come first in each
 * run: it sets Wi-Fi, an external storage folder and permissions, and it resets the shared event
 * list and the record offset. logging() builds listener proxies that feed log(), and the wait
 * helpers drive the main looper while the SDK's own threads run in real time. The finders reach
 * the creative page through a view tree or, by reflection, through an SDK object's fields, and
 * page() answers as that page's script would. record() and serverGot() read the request log whose
 * path is in the adserver.record system property.
 */
package org.lorrilio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardItem;
import org.lorrilio.adcore.ads.RewardedAdActivity;
import org.lorrilio.adcore.ads.internal.AdWebView;
import org.lorrilio.adcore.ads.internal.CloseButtonView;
import org.lorrilio.adcore.ads.internal.VideoPlayerView;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays what the host gives the SDK on a phone and Robolectric does not: Wi-Fi, an SD card, the
 * storage permission, the creative page's answers; and waits for the SDK's network work.
 */
public final class Host {

    /**
     * The number of record lines skipped by record(), so that each run sees only the requests made
     * after phone().
     */
    private static int recordStart = 0;

    /** Every callback that the examples got, in order. */
    public static final List<String> events = new ArrayList<>();

    /**
     * Only static helpers; never instantiated.
     */
    private Host() {
    }

    /** The phone's user and state: Wi-Fi on, an SD card in (the same all along), the storage and phone permissions granted. */
    public static void phone() {

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network, so connectivity checks see a network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // one card for the whole run, as a phone has (the SDK takes its folder once), emptied
        Path card = Path.of(System.getProperty("java.io.tmpdir"), "lorrilio-sdcard");
        ShadowEnvironment.setExternalStorageDirectory(card);
        // listFiles gives null when the folder does not exist yet, which the loop condition
        // handles; only entries directly inside the folder are deleted.
        File[] saved = card.resolve("lorrilio").toFile().listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Cleared so that waitForEvent cannot match a callback left over from an earlier run.
        events.clear();
        recordStart = record().size();
    }

    /** Starts an activity as the system would, with window focus once it is on screen. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {

        // setup() takes the activity through create, start and resume and makes it visible; the
        // window focus is then given on top of that.
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
    }

    /** The user installs the game that the deep-link ads open (its lorrilio-game:// links). */
    public static void installGame() {

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName game = new ComponentName("org.lorrilio.example.game", "org.lorrilio.example.game.Main");
        // The activity and a VIEW filter for the lorrilio-game scheme, with the default category,
        // let a VIEW intent for such a link resolve to this component.
        shadowOf(pm).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("lorrilio-game");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(game, filter);
    }

    /** A listener of the given interface that records and prints each callback it gets. */
    @SuppressWarnings("unchecked")
    public static <T> T logging(Class<T> type, String who) {

        // One proxy serves every method of the interface; the label passed as who starts each of
        // its log lines.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are not logged: equals compares identity, while toString and
                // hashCode run on the label string, so the proxy prints as its label.
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(who, args);
            }
            // A RewardItem argument is replaced by "type amount", so the line shows the reward's
            // values rather than the object. When args is not null it has at least one element,
            // because reflection passes null for a method with no parameters.
            if (args != null && args[0] instanceof RewardItem) {
                args = new Object[]{((RewardItem) args[0]).getType() + " " + ((RewardItem) args[0]).getAmount()};
            }
            // For example, "splash" with a no-argument onNoAd gives "splash onNoAd", and "video"
            // with onAdFailedToLoad(3) gives "video onAdFailedToLoad[3]".
            log(who + " " + method.getName() + (args == null ? "" : Arrays.toString(args)));
            // Null suits void callbacks; a callback with a primitive return type would throw when
            // the null is unboxed.
            return null;
        });
    }

    public static void log(String event) {

        System.out.println("  " + event);
        events.add(event);
    }

    /** Runs the main looper, letting the SDK's own threads work, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) {

        // A deadline of 15 s of wall-clock time. On timeout the method returns false and does not
        // throw, so callers that ignore the result simply go on.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only the tasks already due and never moves the looper clock; the 20 ms
            // sleep lets background threads post their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets the SDK's threads and the main looper work for a second. */
    public static void settle() {

        // The same loop as waitFor, but with no condition, for a fixed second of wall-clock time.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static boolean waitForEvent(String event) {

        // The whole event must match exactly, for example "native onAdsLoaded 3".
        return waitFor(() -> events.contains(event));
    }

    /** Lets the given time pass on the main looper. */
    public static void pass(long millis) {

        // Moves the looper clock forward and runs the delayed tasks that fall due in that span,
        // which waitFor and settle never do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The page's script answering through its lorrilio:// URL, e.g. "ready" or "click&index=0". */
    public static void page(WebView webView, String action) {

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "lorrilio://ad?action=" + action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the rewarded video that the activity asked for, and plays it to its end. */
    public static ActivityController<RewardedAdActivity> play(Activity from) {

        // The intent sent by showing the video; the player activity is started from it.
        Intent intent = nextStarted(from);
        ActivityController<RewardedAdActivity> controller = start(RewardedAdActivity.class, intent);
        RewardedAdActivity player = controller.get();
        String path = intent.getStringExtra("video_path");
        // Registers a 15000 ms clip with no preparation delay at the path the SDK put in the
        // intent, so that the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(15000, 0));
        // A separate player, prepared on the same path, is handed to the SDK view's listeners as
        // if it were that view's own player.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(find(player.getWindow().getDecorView(), VideoPlayerView.class)).getOnPreparedListener().onPrepared(mediaPlayer);
        View close = find(player.getWindow().getDecorView(), CloseButtonView.class);
        // The close button's clickable state is logged before and after 5100 ms of looper time, so
        // the output shows whether it answers only after a delay.
        log("close button answers " + (close != null && close.isClickable()));
        pass(5100);
        log("after 5 s, close button answers " + (close != null && close.isClickable()));
        // Completion is called directly, because the shadow player does not reach the end of the
        // clip by itself.
        shadowOf(find(player.getWindow().getDecorView(), VideoPlayerView.class)).getOnCompletionListener().onCompletion(mediaPlayer);
        settle();
        // If the player finished itself after completion, its lifecycle is run to the end here;
        // otherwise the caller gets a live controller.
        if (player.isFinishing()) {
            controller.pause().stop().destroy();
        }
        return controller;
    }

    /** Waits for the next activity that the SDK starts, past the system's permission requests. */
    public static Intent nextStarted(Activity from) {

        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            // Permission-request intents are drained and skipped. After the 15 s wait without a
            // match, the result is null.
            while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                next = shadowOf(from).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }

    /** The app loads one native ad of the slot and the user taps it. */
    public static void tapFirstAd(ExampleActivity app, String slotId) {

        // The count is taken before the load, so the new ad's view is at index shown even when
        // earlier ads stay in the list.
        int shown = app.nativeViews.size();
        app.loadNativeAds(slotId, 1);
        waitFor(() -> app.nativeViews.size() > shown);
        // 100 ms of looper time let the view's posted exposure call run before the tap.
        pass(100);
        app.nativeViews.get(shown).performClick();
    }

    /** The first view of the given type under the view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {

        // Depth-first and pre-order: the view itself first, then each child in index order. A view
        // that is not a group fails the loop condition, so its branch ends.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first creative page under the view, or null. */
    public static AdWebView adWebView(View view) {

        return find(view, AdWebView.class);
    }

    /**
     * The creative page of an ad object that holds it out of any window (an interstitial before it
     * is shown): found through the SDK's objects that it holds.
     */
    public static AdWebView adWebViewOf(Object ad) {

        // An identity map tells apart objects that override equals and stops the search on cycles.
        return adWebViewOf(ad, new java.util.IdentityHashMap<>(), 0);
    }

    private static AdWebView adWebViewOf(Object object, java.util.Map<Object, Boolean> seen, int depth) {

        // put returns the earlier value for an object already visited, which ends that branch; the
        // depth check stops after nine levels, from depth 0 to 8.
        if (object == null || depth > 8 || seen.put(object, true) != null) {
            return null;
        }
        // A view is searched as a tree first, before its fields.
        if (object instanceof View && adWebView((View) object) != null) {
            return adWebView((View) object);
        }
        // Only classes named under org.lorrilio are read, walking up while the superclass still
        // qualifies, so the fields of platform and library superclasses are skipped.
        for (Class<?> type = object.getClass(); type != null && type.getName().startsWith("org.lorrilio"); type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    // Only views and SDK objects are followed; collections, arrays and other
                    // library values are not entered.
                    if (value != null && (value instanceof View || value.getClass().getName().startsWith("org.lorrilio"))) {
                        AdWebView found = adWebViewOf(value, seen, depth + 1);
                        if (found != null) {
                            return found;
                        }
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // not readable: look elsewhere
                }
            }
        }
        return null;
    }

    public static AdWebView adWebView(Activity activity) {

        // The search starts at the window's decor view, so it covers everything the activity
        // shows.
        return adWebView(activity.getWindow().getDecorView());
    }

    /** The requests that the ad server's stand-in has got since phone() was called. */
    public static List<String> record() {

        try {
            // A missing or unreadable file gives an empty list rather than an error.
            List<String> lines = Files.readAllLines(Path.of(System.getProperty("adserver.record")));
            // min keeps the offset inside the list when the file is shorter than it.
            return lines.subList(Math.min(recordStart, lines.size()), lines.size());
        } catch (IOException e) {
            return List.of();
        }
    }

    /** Waits until the stand-in has got a request whose line holds every one of the fragments. */
    public static boolean serverGot(String... fragments) {

        // All the fragments must appear in the same line, for example a line that holds
        // "slot=native-download&ad=1&ev=installed". The check runs under waitFor, so it waits up
        // to 15 s.
        return waitFor(() -> record().stream().anyMatch(line -> Arrays.stream(fragments).allMatch(line::contains)));
    }
}
