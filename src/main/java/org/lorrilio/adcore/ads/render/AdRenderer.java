/*
 * Renders one ad inside a WebView that loads a fixed HTML page chosen by view type, then acts on
 * custom-scheme URLs that the page navigates to. A "ready" action pushes the ad JSON into the
 * page, "expand" starts play reporting and exposure scheduling, "click" runs the click flow, and
 * "error" reports no ad. setAds must run before the page signals ready, because that handler
 * serialises adData. A click opens a deeplink, opens AppActivity with the click URL, or downloads
 * an APK for the installer, and falls back to the landing page if the download or install step
 * fails. A main-looper handler carries the load timeout, the install check, a busy toast and
 * dialog dismissal, and destroy clears it and releases the WebView.
 */
package org.lorrilio.adcore.ads.render;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.internal.AdWebView;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.net.HttpUtils;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.EmptyCallback;
import org.lorrilio.adcore.net.callback.FileDownloadCallback;
import org.lorrilio.adcore.utils.AdRequestUtils;
import org.lorrilio.adcore.utils.UrlBatchLoader;
import org.lorrilio.ads.AppActivity;

/**
 * 广告渲染器.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class AdRenderer {

    /**
     * Current ad; openLandingPage replaces it when the page reports an index, and destroy sets it
     * to null.
     */
    RenderAd ad;
    Context context;
    AdapterListener listener;
    /**
     * Selects the page URL, the load timeout, the exposure timing and the focus rule in
     * isViewVisible; destroy sets it to -1.
     */
    int viewType;
    /**
     * Set when the page expands (and again in scheduleExposure for view type 10); click macros
     * report clickTime - startTime as _PBDT_.
     */
    long startTime;
    AlertDialog dialog;
    AdWebView webView;
    /**
     * Query parameters of the most recent scheme URL from the page; openLandingPage later reads
     * the ad index and click coordinates from it.
     */
    Map<String, String> urlParams;
    /**
     * Set to true only after the download request is issued and reset in both download callbacks;
     * while it is true, further download clicks post message 5 instead.
     */
    boolean downloading = false;//避免快速连点导致下载两次
    /**
     * Set once a download or install step fails, so the retried openLandingPage keeps the current
     * ad (whose clickAction was changed to 1) instead of reloading it from ads by index.
     */
    boolean fallback = false;
    /**
     * Guards reportExposure so the listener callback and impression URLs fire at most once per
     * renderer.
     */
    private boolean exposed = false;
    private JSONArray ads;
    RelativeLayout.LayoutParams layoutParams = null;
    private JSONObject settings;
    String fillScript = null;
    private String pageUrl = null;
    /**
     * Exposure delay in milliseconds after the first visibility check; only view type 3 overrides
     * the default of 1000.
     */
    private int impDelay = 1000;
    private long clickTime;
    private String landingUrl;
    /**
     * Holds {"ads": ..., "settings": ...} as built by setAds; it is sent to the page when the page
     * reports ready.
     */
    JSONObject adData = null;

    /**
     * Read only by buildConfirmDialog; when false, no dialog is built and clicks open the landing
     * page directly.
     */
    private boolean needConfirm = false;
    private AlertDialog.Builder dialogBuilder;

    //下载完成后获取安装包的包名和版本号等信息
    PackageInfo packageInfo = null;
    /**
     * Stores the inputs and picks the page URL, the layout and the exposure delay for the view
     * type; no view is created until loadContent runs.
     */
    public AdRenderer(
            RenderAd ad, Context context, JSONObject setting, AdapterListener listener, int viewType) {
        try {
            this.ad = ad;
            this.context = context;
            this.settings = setting;
            this.listener = listener;
            this.viewType = viewType;
            if (setting != null) {
                // A missing key reads as false, so confirmation is opt-in through settings.
                this.needConfirm = setting.optBoolean("need_show_confirm", false);
            }

            switch (viewType) {
                case 1:
                    pageUrl = "https://f.adcdn.example/webview/banner/banner.html";
                    layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    break;
                case 2:
                case 4:
                    layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    pageUrl = "https://f.adcdn.example/webview/inter/inter.html";
                    break;
                case 3:
                    layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    pageUrl = "https://f.adcdn.example/webview/splash/splash.html";
                    if (setting != null) {
                        // The delay is the smaller of splash_imp_delay and splash_time, both in
                        // seconds. For example, 2 and 5 give 2000 ms. Missing keys read as 0,
                        // which gives no delay.
                        impDelay = setting.optInt("splash_imp_delay") * 1000;
                        int delay = setting.optInt("splash_time") * 1000;
                        impDelay = impDelay < delay ? impDelay : delay;
                    }
                    break;
                // Unknown types set no pageUrl, so loadContent loads a null URL.
                default:
                    layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    break;
            }

        } catch (Exception ex) {
            // Any failure during setup is reported as code -1, with the exception message or an
            // empty string.
            listener.onNoAd(
                    -1, TextUtils.isEmpty(ex.getMessage()) ? "" : ex.getMessage());
        }
    }

    /**
     * Keeps the raw array for index lookups on click and wraps it with the settings for the page.
     */
    public final void setAds(JSONArray ads) {
        this.ads = ads;
        this.adData = new JSONObject();
        try {
            this.adData.put("ads", ads);
            this.adData.put("settings", settings);
        } catch (JSONException e) {
        }
    }

    /**
     * Builds the WebView, wires its URL handler, loads the page, starts the load timeout and adds
     * the view to the container. The connector is used only for view type 2 on expand.
     */
    public final void loadContent(final Context context, final AdContainerView.ReleaseCallback connector, final RelativeLayout container, boolean isRich) {
        try {
            webView = new AdWebView(context);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    // Only URLs starting with "lorrilio" are treated as commands. Returning true
                    // below means the WebView never follows any navigation, command or not.
                    if (url.startsWith("lorrilio")) {
                        urlParams = parseQuery(url);
                        if (urlParams.get("action").equalsIgnoreCase("ready")) {
                            // 转义后作为JS单引号字符串传入
                            fillScript = String.format("javascript:fill('%s')",
                                    adData.toString().replace("\\", "\\\\").replace("'", "\\'"));
                            // evaluateJavascript is used from KitKat on; older versions run the
                            // same script as a javascript: URL.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                webView.evaluateJavascript(fillScript, null);
                            } else {
                                webView.loadUrl(fillScript);
                            }
                        } else if (urlParams.get("action").equalsIgnoreCase("expand")) {
                            // Expand means the ad loaded, so the pending timeout (message 4) is
                            // cancelled before it can destroy the renderer.
                            if (handler.hasMessages(4)) {
                                handler.removeMessages(4);
                            }
                            listener.onAdPreDraw();
                            listener.onAdPlay();
                            UrlBatchLoader.getInstance().loadUrls(ad.playUrls, (Activity) AdRenderer.this.context);
                            startTime = System.currentTimeMillis();
                            // View type 1 waits 500 ms before checking visibility, view type 2
                            // only calls the connector and never schedules exposure here, and all
                            // other types schedule at once.
                            if (viewType != 2) {
                                if (viewType == 1) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scheduleExposure(container);
                                        }
                                    }, 500);
                                } else {
                                    scheduleExposure(container);
                                }
                            } else {
                                connector.onRelease();
                            }
                        } else if (urlParams.get("action").equalsIgnoreCase("click")) {
                            handleClick(view);
                        } else if (urlParams.get("action").equalsIgnoreCase("error")) {
                            String reason;
                            // The presence of webViewMessage, with any value, overrides the
                            // page-supplied message with a fixed reason.
                            if (urlParams.containsKey("webViewMessage")) {
                                reason = "webviewerror";
                            } else {
                                reason = urlParams.get("message");
                            }
                            if (listener != null) {
                                listener.onNoAd(-1, reason);
                            }
                        }
                    }
                    return true;
                }
            });

            webView.loadUrl(pageUrl);
            // The timeout is 3000 ms for view type 3 and 5000 ms otherwise; if no expand arrives
            // in time, message 4 reports failure and destroys the renderer.
            handler.sendEmptyMessageDelayed(4, viewType == 3 ? 3000 : 5000);
            container.addView(webView, layoutParams);
        } catch (Exception ex) {
            listener.onNoAd(-1, TextUtils.isEmpty(ex.getMessage()) ? "" : ex.getMessage());
        }
    }

    /**
     * Exposure needs the container to be visible twice: now, and again after impDelay. For
     * example, with a delay of 1000 ms, a view scrolled away within that second is never counted.
     */
    public final void scheduleExposure(final ViewGroup view) {
        if (!isViewVisible(view)) {
            HttpUtils.logWarn("广告曝光失败,请检查广告容器的相关属性");
        } else if (!exposed) {
            // For view type 10, scheduling exposure also resets the click timer and builds the
            // confirmation dialog.
            if (viewType == 10) {
                startTime = System.currentTimeMillis();
                buildConfirmDialog();
            }

            //上报曝光
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewVisible(view)) {
                            reportExposure();
                        }
                    }
                }, impDelay);
            }
        }
    }

    /**
     * build confirm dialog.
     */
    public final void buildConfirmDialog() {
        // A dialog is built only for ads whose clickAction is not 1 and only when settings ask for
        // it. Once dialog is set, handleClick shows it instead of opening the landing page.
        if (ad.clickAction != 1) {
            if (needConfirm) {
                dialogBuilder = new AlertDialog.Builder(context);
                StringBuilder message = new StringBuilder();
                // Network type 1 asks about the app by title; any other type shows a non-WiFi
                // download warning instead.
                if (AdRequestUtils.getNetworkType(context) == 1) {
                    if (TextUtils.isEmpty(ad.title)) {
                        message.append("是否下载该应用?");
                    } else {
                        message.append("是否下载《").append(ad.title).append("》?");
                    }
                } else {
                    message.append("您当前为非WIFI网络环境,是否继续下载?");
                }
                dialogBuilder.setMessage(message.toString()).setCancelable(true);
                dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming runs the normal click flow, which includes the click
                        // reporting.
                        openLandingPage();
                    }
                });

                dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                dialog = dialogBuilder.create();
            }
        }
    }

    /**
     * 点击事件处理.
     */
    public final void handleClick(View view) {
        // A click on an invisible or unfocused view is dropped without any report.
        if (isViewVisible(view)) {
            if (dialog != null) {
                dialog.show();
            } else {
                openLandingPage();
            }
        }
    }

    /**
     * Resolves the clicked ad, then tries its deeplink, in-app landing page or APK download, and
     * finally reports the click. The download branch can return early without any click report.
     */
    final void openLandingPage() {
        clickTime = System.currentTimeMillis();
        try {
            // The page's index picks the ad out of the ads array; on a fallback retry the
            // already-modified ad is kept.
            if (urlParams != null && urlParams.containsKey("index") && !fallback) {
                int index = Integer.parseInt(urlParams.get("index"));
                ad = new RenderAd(ads.getJSONObject(index));
            }

            // The deeplink comes first; if it opens, each deeplink click tracker is requested and
            // no click URL is used.
            if (AdRequestUtils.openDeeplink(ad.deeplinkUrl, context)) {
                if (ad.deeplinkClicks.length() != 0) {
                    for (int i = 0; i < ad.deeplinkClicks.length(); i++) {
                        String dpClkUrl = ad.deeplinkClicks.getString(i);
                        // Macros are filled only in URLs containing _PBMX_. The page's coordinates
                        // are used when present, and -1 otherwise. For example, startTime 10000
                        // and clickTime 12500 give _PBDT_ = 2500.
                        if (dpClkUrl.contains("_PBMX_")) {
                            if (urlParams != null && urlParams.containsKey("_PBMX_")) {
                                dpClkUrl = dpClkUrl
                                        .replace("_PBMX_", urlParams.get("_PBMX_"))
                                        .replace("_PBMY_", urlParams.get("_PBMY_"))
                                        .replace("_PBCX_", urlParams.get("_PBCX_"))
                                        .replace("_PBCY_", urlParams.get("_PBCY_"))
                                        .replace("_PBDT_", (clickTime - startTime) + "");
                            } else {
                                dpClkUrl = dpClkUrl
                                        .replace("_PBMX_", "-1")
                                        .replace("_PBMY_", "-1")
                                        .replace("_PBCX_", "-1")
                                        .replace("_PBCY_", "-1")
                                        .replace("_PBDT_", (clickTime - startTime) + "");
                            }
                        }

                        NetClient.getInstance().request(dpClkUrl, new EmptyCallback((Activity) context));
                    }
                }
                if (listener != null) {
                    listener.onLandingPageOpened();
                }
            } else {
                landingUrl = ad.clickUrl;
                if (landingUrl.contains("_PBMX_")) {
                    if (urlParams != null && urlParams.containsKey("_PBMX_")) {
                        landingUrl = landingUrl
                                .replace("_PBMX_", urlParams.get("_PBMX_"))
                                .replace("_PBMY_", urlParams.get("_PBMY_"))
                                .replace("_PBCX_", urlParams.get("_PBCX_"))
                                .replace("_PBCY_", urlParams.get("_PBCY_"))
                                .replace("_PBDT_", (clickTime - startTime) + "");
                    } else {
                        landingUrl = landingUrl
                                .replace("_PBMX_", "-1")
                                .replace("_PBMY_", "-1")
                                .replace("_PBCX_", "-1")
                                .replace("_PBCY_", "-1")
                                .replace("_PBDT_", (clickTime - startTime) + "");
                    }
                }

                // Any clickAction other than 2 shows the URL in AppActivity, passing the
                // fullscreen state and orientation of the host activity.
                if (ad.clickAction != 2) {
                    Intent intent = new Intent(context, AppActivity.class);
                    intent.putExtra("ADEAZ_DATA_FULL", AdRequestUtils.isFullscreen(((Activity) context)));
                    intent.putExtra("ADEAZ_DATA_ORI", ((Activity) context).getResources().getConfiguration().orientation);
                    intent.putExtra("ADEAZ_DATA_URL", landingUrl);

                    // A second activity is not started while one is opening, but
                    // onLandingPageOpened still fires.
                    if (!AppActivity.isAppActivityOpening()) {
                        AppActivity.setAdapterListener(listener);
                        context.startActivity(intent);
                    }

                    if (listener != null) {
                        listener.onLandingPageOpened();
                    }

                } else {
                    // On Android M and later, missing storage permission triggers a request and
                    // returns, so neither this click nor its trackers are reported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int result = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            HttpUtils.logError("request permission " + Manifest.permission.WRITE_EXTERNAL_STORAGE + " failed");
                            String[] permission = new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                            AdRequestUtils.requestPermissions((Activity) context, permission);
                            return;
                        }
                    }

                    // 判断sd是否可用
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        HttpUtils.logError("没有检测到sd卡.");
                        return;
                    }

                    if (downloading) {
                        handler.sendEmptyMessage(5);
                        return;
                    }
                    //上报下载
                    UrlBatchLoader.getInstance().loadUrls(ad.downloadUrls, (Activity) context);
                    NetClient.getInstance().request(landingUrl, new FileDownloadCallback((Activity) context) {

                        @Override
                        public void onSuccess(Object obj) {
                            final File file = (File) obj;
                            try {
                                downloading = false;
                                if (file == null) {
                                    Log.e("adsdk", "download error");
                                } else {
                                    // Inspecting and installing the file runs on NetClient's
                                    // handler.
                                    NetClient.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                final PackageManager pm = context.getPackageManager();
                                                packageInfo = pm.getPackageArchiveInfo(file
                                                        .getAbsolutePath(), PackageManager.GET_ACTIVITIES);

                                                // If the matching version is already installed, it
                                                // is launched instead of installed again.
                                                if (AdRequestUtils.isPackageVersionMatch(
                                                        context,
                                                        packageInfo.packageName, packageInfo.versionCode)) {
                                                    //start installed app with packageInfo
                                                    Intent launchIntent = pm.getLaunchIntentForPackage(packageInfo
                                                            .applicationInfo.packageName);
                                                    context.startActivity(launchIntent);
                                                } else {
                                                    if (file.exists()) {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                        Uri data;
                                                        //android 7.0适配
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                            // From Android N on, the file is shared as a content
                                                            // URI from the provider at packageName +
                                                            // ".lorrilio.provider", with read permission granted
                                                            // to the installer; older versions pass a file URI.
                                                            data = FileProvider.getUriForFile(context, context.getPackageName() + ".lorrilio.provider", file);
                                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        } else {
                                                            data = Uri.fromFile(file);
                                                        }
                                                        intent.setDataAndType(data, "application/vnd.android.package-archive");
                                                        context.startActivity(intent);
                                                        // One minute after the installer opens, message 3
                                                        // checks whether the install happened and reports
                                                        // it.
                                                        handler.sendEmptyMessageDelayed(3, 60000L);
                                                    }
                                                }

                                            } catch (Exception e) {
                                                // Any failure here falls back to the landing page
                                                // and deletes the file. This includes a null
                                                // packageInfo for an archive PackageManager cannot
                                                // parse.
                                                if (ad != null) {
                                                    fallback = true;
                                                    ad.clickAction = 1;
                                                    openLandingPage();
                                                }
                                                file.delete();
                                            }
                                        }
                                    });

                                    //上报已下载
                                    UrlBatchLoader.getInstance().loadUrls(ad.downloadedUrls, (Activity) context);
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            downloading = false;
                            HttpUtils.logError(e.getMessage());
                            //点击后下载出错,自动转开落地页
                            if (ad != null) {
                                // A failed download retries the click as a landing page: fallback
                                // keeps the current ad and clickAction 1 routes it to AppActivity.
                                fallback = true;
                                ad.clickAction = 1;
                                openLandingPage();
                            }
                        }
                    });
                    // The flag is set after the request call, so a click during the download posts
                    // the busy toast instead of downloading twice.
                    downloading = true;
                }
            }

            if (listener != null) {
                listener.onAdClicked();
            }

            reportClicks();

            // For view type 3, a click also counts as an exposure if none has been reported yet.
            if (viewType == 3) {
                reportExposure();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call reports to the listener and loads the impression URLs; later calls do
     * nothing.
     */
    protected final void reportExposure() {
        if (!exposed) {
            if (listener != null) {
                listener.onAdExposured();
            }
            UrlBatchLoader.getInstance().loadUrls(ad.impressionUrls, (Activity) context);
            this.exposed = true;
        }
    }

    /**
     * Unlike the landing URL, these trackers always get -1 for the coordinates; only _PBDT_
     * carries a real value. Failures stop the loop silently.
     */
    private void reportClicks() {
        try {
            for (int i = 0; i < ad.clickUrls.length(); i++) {
                String url = ad.clickUrls.optString(i);
                if (url.contains("_PBMX_")) {
                    url = url.replace("_PBMX_", "-1").replace("_PBMY_", "-1").replace("_PBCX_", "-1").replace("_PBCY_", "-1").replace("_PBDT_", (clickTime - startTime) + "");
                }
                NetClient.getInstance().request(url, new EmptyCallback((Activity) context));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 判断广告容器是否可见.
     */
    private boolean isViewVisible(View view) {
        // Checks run in order: non-null, then attached and laid out, then on-screen and VISIBLE,
        // then window focus. For example, a top edge at y=2000 on a 1920-pixel screen fails the
        // on-screen check.
        try {
            boolean result = true;
            if (view == null) {
                HttpUtils.logWarn("广告容器不能为空");
                result = false;
            } else if (!ViewCompat.isAttachedToWindow(view) || !ViewCompat.isLaidOut(view)) {
                HttpUtils.logWarn("广告容器需要绑定到布局上");
                result = false;
            } else {
                int[] xyPosition = new int[2];
                view.getLocationOnScreen(xyPosition);
                result = xyPosition[1] < AdRequestUtils.getScreenHeight(view.getContext())
                        && view.getVisibility() == View.VISIBLE;
                if (!result) {
                    HttpUtils.logWarn("广告容器需要是可见的");
                } else {
                    // The focus rule is waived for view types 2 and 3 and while AppActivity is
                    // opening, since focus can then belong to another window.
                    result = ((Activity) view.getContext()).hasWindowFocus()
                            || viewType == 2
                            || viewType == 3
                            || AppActivity.isAppActivityOpening();
                    if (!result) {
                        HttpUtils.logWarn("广告容器绑定的activity不能没有焦点");
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while checking counts as not visible.
        return false;
    }

    public final void destroy() {
        // Teardown runs on NetClient's handler; after it, all listener-based reporting stops
        // because the fields are null.
        NetClient.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // a destroyed ad reports nothing more: its pending exposure is dropped
                    handler.removeCallbacksAndMessages(null);
                    if (dialog != null) {
                        // This is sent after the queue is cleared, so the dismiss request
                        // survives; the default branch of the handler dismisses the dialog.
                        handler.sendEmptyMessage(0);
                    }
                    ad = null;
                    if (context != null) {
                        // Only view type 2 resets the host activity's orientation to unspecified.
                        if (viewType == 2) {
                            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                    context = null;
                    listener = null;
                    layoutParams = null;
                    viewType = -1;

                    if (webView != null) {
                        // The page is blanked and the view detached before destroy, so no further
                        // scheme URLs reach the client.
                        webView.loadUrl("about:blank");
                        ViewGroup parent = (ViewGroup) webView.getParent();
                        if (parent != null) {
                            parent.removeView(webView);
                        }
                        webView.removeAllViews();
                        webView.stopLoading();
                        webView.destroy();
                        webView.freeMemory();
                        webView = null;
                    }
                } catch (Exception ex) {

                }

            }
        });
    }

    /**
     * The handler runs on the main looper, so the dialog, toast and listener callbacks it triggers
     * run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 3:
                        // packageInfo was set by the download flow; a failure here is swallowed by
                        // the catch below.
                        if (AdRequestUtils.isPackageVersionMatch(
                                context, packageInfo.packageName, packageInfo.versionCode)) {

                            UrlBatchLoader.getInstance().loadUrls(ad.installedUrls, (Activity) context);
                        }
                        break;

                    // The load timed out without an expand: report failure, then tear down.
                    case 4://广告加载超时
                        if (listener != null) {
                            listener.onLoadAdFailed();
                        }
                        AdRenderer.this.destroy();
                        break;

                    // Shown when a download click arrives while another download is running.
                    case 5:
                        Toast.makeText(context, "疯狂下载中~", Toast.LENGTH_SHORT).show();
                        break;

                    // Message 0 from destroy, and any other unknown code, dismisses and drops the
                    // confirmation dialog.
                    default:
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        break;
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * 解析URL参数.
     */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> queryMap;
        try {
            String[] urls = query.split("\\?");
            queryMap = new HashMap<>();
            if (urls.length > 1) {
                String queryString = urls[1];
                String[] queries = queryString.split("&");
                for (String q : queries) {
                    String[] params = q.split("=");
                    String key = params[0];
                    String value = "";
                    if (params.length > 1) {
                        value = params[1];
                    }
                    queryMap.put(key, value);
                }
            }
        } catch (Exception ex) {
            // On any parse error an empty map is returned, never null.
            queryMap = new HashMap<String, String>();
        }

        return queryMap;
    }


}
