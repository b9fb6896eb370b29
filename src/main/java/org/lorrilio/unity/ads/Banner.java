/*
 * Shows a banner ad view inside a popup window over the Unity activity and passes the ad view's
 * events on to a Unity listener. Each public method posts its work to the activity's UI thread, so
 * the steps run there in the order they were posted. One of the two create overloads builds the
 * view and popup and records either a position code or a dp offset pair, with -1 in mPositionCode
 * marking offset mode. mHidden holds the caller's last show or hide request, so a later load event
 * reopens the popup only when it is allowed. create must run before loadAd, show, hide or destroy,
 * since those dereference mAdView and mPopupWindow.
 */
package org.lorrilio.unity.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.PopupWindow;

import org.lorrilio.ads.LorrilioAdListener;
import org.lorrilio.ads.LorrilioBannerView;

/*
    * Android side of the Unity bridge for banner ads. Wraps a
    * LorrilioBannerView shown in a PopupWindow and forwards its events
    * to the Unity listener.
 */
public class Banner {

    private LorrilioBannerView mAdView;
    private Activity mUnityPlayerActivity;
    /**
     * Either a code that PluginUtils turns into a gravity, or -1 when the banner is placed by
     * offsets.
     */
    private int mPositionCode;
    /**
     * Held in dp and converted to pixels only when the popup is shown; both offsets are zero in
     * position-code mode.
     */
    private int mHorizontalOffset;
    private int mVerticalOffset;
    private PopupWindow mPopupWindow;
    private UnityAdListener mUnityListener;
    /**
     * True after hide() until show() or a new create, and stops onAdPlay from reopening the popup.
     */
    private boolean mHidden;

    public Banner(Activity unityActivity, UnityAdListener unityListener) {
        mUnityPlayerActivity = unityActivity;
        mUnityListener = unityListener;

    }

    /**
     * Places the banner by a position code; both offsets are reset to zero so no values from an
     * earlier offset-mode create remain.
     */
    public void create(final String publisherId, final AdSize adSize, final int positionCode) {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The view must exist before the popup, because createPopupWindow reads mAdView's
                // size and wraps it.
                createAdView(publisherId, adSize);
                createPopupWindow();
                mHorizontalOffset = 0;
                mVerticalOffset = 0;
                mPositionCode = positionCode;
                mHidden = false;
            }
        }
        );
    }

    /**
     * Places the banner at a dp offset; storing -1 as the position code switches showPopUpWindow
     * to its offset branch.
     */
    public void create(final String publisherId, final AdSize adSize,
                       final int positionX, final int positionY) {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            public void run() {
                createAdView(publisherId, adSize);
                createPopupWindow();
                mPositionCode = -1;
                mHorizontalOffset = positionX;
                mVerticalOffset = positionY;
                mHidden = false;
            }
        }
        );
    }

    /**
     * Builds the banner view for the publisher id and maps each ad event to a Unity callback;
     * every forwarding step is skipped when the Unity listener is null.
     */
    public void createAdView(String publisherId, AdSize adSize) {
        mAdView = new LorrilioBannerView(mUnityPlayerActivity, publisherId);

        // Make the banner background transparent.
        mAdView.setBackgroundColor(Color.TRANSPARENT);

        mAdView.setAdListener(new LorrilioAdListener() {

            @Override
            public void onAdPlay() {
                if (mUnityListener != null) {
                    // A loaded ad opens the popup unless it is already showing or the caller hid
                    // the banner, so a hide() issued before the load finishes keeps it closed.
                    if (!mPopupWindow.isShowing() && !mHidden) {
                        showPopUpWindow();
                    }
                    // Unity hears of the load even when the popup stays closed because of a hide
                    // request.
                    mUnityListener.onAdLoaded();
                }
            }
            // No fill and a timeout are a failed load to Unity; pre-draw and exposure are not
            // passed on.
            @Override
            public void onNoAd() {
                if (mUnityListener != null) {
                    mUnityListener.onAdFailedToLoad("onNoAd");
                }
            }

            @Override
            public void onAdClosed() {
                if (mUnityListener != null) {
                    mUnityListener.onAdClosed();
                }
            }

            @Override
            public void onAdClicked() {
                if (mUnityListener != null) {
                    // A click is reported to Unity as the ad being opened.
                    mUnityListener.onAdOpened();
                }
            }

            @Override
            public void onAdPreDraw() {}

            @Override
            public void onAdExposured() {}

            @Override
            public void onAdTimeout() {
                if (mUnityListener != null) {
                    mUnityListener.onAdFailedToLoad("onAdTimeout");
                }
            }

            @Override
            public void onLoadAdFailed() {
                if (mUnityListener != null) {
                    mUnityListener.onAdFailedToLoad("onLoadAdFailed");
                }
            }

            @Override
            public void onLandingPageOpened() {
                if (mUnityListener != null) {
                    // Opening the landing page is reported to Unity as leaving the application.
                    mUnityListener.onAdLeftApplication();
                }
            }
        });
    }

    private void createPopupWindow() {
        int popUpWindowWidth = mAdView.getMeasuredWidth();
        int popUpWindowHeight = mAdView.getMeasuredHeight();
        mPopupWindow = new PopupWindow(mAdView, popUpWindowWidth, popUpWindowHeight);
        // Apply the activity's window flags to the popup's content view.
        int uiOptions = mUnityPlayerActivity.getWindow().getAttributes().flags;
        mPopupWindow.getContentView().setSystemUiVisibility(uiOptions);
        PluginUtils.setPopUpWindowLayoutType(mPopupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
    }

    private void showPopUpWindow() {
        // With no gravity, the stored dp offsets are converted to pixels and measured from the
        // root view's top-left corner.
        if (mPositionCode == -1) {
            mPopupWindow.showAtLocation(mUnityPlayerActivity.getWindow().getDecorView().getRootView(),
                    Gravity.NO_GRAVITY,
                    (int)PluginUtils.convertDpToPixel(mHorizontalOffset),
                    (int)PluginUtils.convertDpToPixel(mVerticalOffset));
        } else {
            // Here the gravity from the position code alone decides placement, with zero offsets.
            mPopupWindow.showAtLocation(mUnityPlayerActivity.getWindow().getDecorView().getRootView(),
                    PluginUtils.getLayoutGravityForPositionCode(mPositionCode), 0, 0);
        }
    }

    public void loadAd() {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("AdsUnity", "Calling loadAd() on Android");
                mAdView.loadAd();
            }
        });
    }

    public void show() {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("AdsUnity", "Calling show() on Android");
                // Clearing the flag first also lets a later onAdPlay open the popup.
                mHidden = false;

                mAdView.setVisibility(View.VISIBLE);
                // Skips showAtLocation when the popup is already on screen.
                if (!mPopupWindow.isShowing()) {
                    showPopUpWindow();
                }
            }
        });
    }

    public void hide() {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("AdsUnity", "Calling hide() on Android");
                // Set before dismissing so an onAdPlay arriving afterwards does not show the popup
                // again.
                mHidden = true;

                mAdView.setVisibility(View.GONE);
                mPopupWindow.dismiss();
            }
        });
    }

    public void destroy() {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("AdsUnity", "Calling destroy() on Android");
                // The ad view is released first, then the popup is dismissed, then the view is
                // taken out of any ViewGroup that still holds it.
                mAdView.onDestroy();
                mPopupWindow.dismiss();

                ViewParent parentView = mAdView.getParent();
                if (parentView != null && parentView instanceof ViewGroup) {
                    ((ViewGroup) parentView).removeView(mAdView);
                }
            }
        });
    }
}
