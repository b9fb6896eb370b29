/*
 * Sends one request for each string in a JSON array, each with an EmptyCallback, so every response
 * and error is ignored.
 */
package org.lorrilio.adcore.utils;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.EmptyCallback;

public class UrlBatchLoader {

    private static UrlBatchLoader instance = null;

    public static UrlBatchLoader getInstance() {

        // Creates the shared instance lazily and checks again under the class lock.
        if (instance == null) {
            synchronized (UrlBatchLoader.class) {
                if (instance == null) {
                    instance = new UrlBatchLoader();
                }
            }
        }
        return instance;
    }

    public static void loadUrls(JSONArray array, Activity activity) {

        // A null array does nothing. A JSONException from any entry ends the loop, so the URLs
        // after that entry are not requested.
        if (array == null)
            return;
        try {
            for (int i = 0; i < array.length(); i++)
                NetClient.getInstance().request(array.getString(i), new EmptyCallback(activity));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
