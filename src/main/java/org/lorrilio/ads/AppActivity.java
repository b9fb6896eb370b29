/*
 * Callers set the static listeners and data before starting the activity, because an Intent cannot
 * carry them. The activity reads the listeners only in onDestroy, where it reports onAdClosed to
 * each one that is set. It then clears all static state so a later page does not report to an
 * earlier ad. appActivityOpening is true from onCreate until onDestroy, which lets other code tell
 * that a landing page is up.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;

import java.util.concurrent.atomic.AtomicBoolean;

import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.internal.AdWebView;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;

/**
 * The landing page of a clicked ad, in a WebView. Extras: ADEAZ_DATA_URL the page, ADEAZ_DATA_ORI
 * the orientation, ADEAZ_DATA_FULL full screen. Its close is reported to the listener that it was
 * handed.
 */
public class AppActivity extends Activity {

    private static final AtomicBoolean appActivityOpening = new AtomicBoolean(false);

    private static RenderAd adData;
    private static RewardedVideoAdAdapterListener rewardedAdapterListener;
    private static AdapterListener adapterListener;

    private AdWebView webView;

    public static boolean isAppActivityOpening() {

        return appActivityOpening.get();
    }

    public static void setData(RenderAd data) {

        adData = data;
    }

    public static void setAdapter(RewardedVideoAdAdapterListener listener) {

        rewardedAdapterListener = listener;
    }

    public static void setAdapterListener(AdapterListener listener) {

        adapterListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        appActivityOpening.set(true);
        // requestWindowFeature must run before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("ADEAZ_DATA_FULL", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Any orientation extra other than landscape, or no extra at all, locks the page to
        // portrait.
        setRequestedOrientation(intent.getIntExtra("ADEAZ_DATA_ORI", Configuration.ORIENTATION_PORTRAIT)
                == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        webView = new AdWebView(this);
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // leaving the app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra("ADEAZ_DATA_URL"));
        setContentView(webView);
    }

    @Override
    protected void onDestroy() {

        appActivityOpening.set(false);
        if (adapterListener != null) {
            adapterListener.onAdClosed();
        }
        if (rewardedAdapterListener != null) {
            // The rewarded listener gets a null event here.
            rewardedAdapterListener.onAdClosed(null);
        }
        adapterListener = null;
        rewardedAdapterListener = null;
        adData = null;
        webView.destroy();
        super.onDestroy();
    }
}
