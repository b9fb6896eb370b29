/*
 * A WebView with JavaScript turned on in its only constructor, so every instance, such as
 * AppActivity's landing page, runs page scripts without further setup.
 */
package org.lorrilio.adcore.ads.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that the creative pages, which are scripts, talk through.
 */
public final class AdWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {

        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
