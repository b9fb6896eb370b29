/*
 * Static helpers the Unity bridge uses to place a banner and word its errors. A position code
 * becomes a Gravity, a dp value becomes pixels through the system display density, and an
 * AdRequest error code becomes a short text.
 */
package org.lorrilio.unity.ads;

import android.content.res.Resources;
import android.view.Gravity;
import android.widget.PopupWindow;

/**
 * Helpers of the Unity bridge.
 */
public final class PluginUtils {

    /**
     * The game's banner position codes.
     */
    public static final int POSITION_TOP = 0;
    public static final int POSITION_BOTTOM = 1;
    public static final int POSITION_TOP_LEFT = 2;
    public static final int POSITION_TOP_RIGHT = 3;
    public static final int POSITION_BOTTOM_LEFT = 4;
    public static final int POSITION_BOTTOM_RIGHT = 5;
    /**
     * POSITION_CENTER has no case of its own in the switch below. It reaches the default and gets
     * Gravity.CENTER, as does any code outside 0 to 6.
     */
    public static final int POSITION_CENTER = 6;

    public static void setPopUpWindowLayoutType(PopupWindow popupWindow, int layoutType) {

        popupWindow.setWindowLayoutType(layoutType);
    }

    /**
     * Uses the system display metrics, not an activity's. With density 2.0, 10 dp gives 20.0 px.
     * Callers that cast to int drop the fraction.
     */
    public static float convertDpToPixel(float dp) {

        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getLayoutGravityForPositionCode(int positionCode) {

        switch (positionCode) {
            case POSITION_TOP:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case POSITION_BOTTOM:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case POSITION_TOP_LEFT:
                return Gravity.TOP | Gravity.LEFT;
            case POSITION_TOP_RIGHT:
                return Gravity.TOP | Gravity.RIGHT;
            case POSITION_BOTTOM_LEFT:
                return Gravity.BOTTOM | Gravity.LEFT;
            case POSITION_BOTTOM_RIGHT:
                return Gravity.BOTTOM | Gravity.RIGHT;
            default:
                return Gravity.CENTER;
        }
    }

    /**
     * The text for AdRequest's ERROR_CODE_* values.
     */
    public static String getErrorReason(int errorCode) {

        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network Error";
            case AdRequest.ERROR_CODE_REQUEST_ERROR:
                return "Invalid request";
            // A code not listed gives an empty string, not null.
            default:
                return "";
        }
    }
}
