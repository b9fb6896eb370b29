/*
 * The logging methods share one tag and turn a null message into "null" through String.valueOf.
 * The store needs init first: preferences stays null until then, so getString or putString would
 * throw. init uses the application context so no activity is kept. getString returns null for an
 * absent key, and putString's apply writes in the background.
 */
package org.lorrilio.adcore.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The SDK's log, under one tag, and a small key-value store in SharedPreferences.
 */
public final class HttpUtils {

    private static final String TAG = "lorrilio";

    private static SharedPreferences preferences;

    public static void log(String msg) {

        Log.i(TAG, String.valueOf(msg));
    }

    public static void logWarn(String msg) {

        Log.w(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {

        Log.e(TAG, String.valueOf(msg));
    }

    public static void logDebug(String msg) {

        Log.d(TAG, String.valueOf(msg));
    }

    public static void init(Context context) {

        preferences = context.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {

        return preferences.getString(key, null);
    }

    public static void putString(String key, String value) {

        preferences.edit().putString(key, value).apply();
    }
}
