/*
 * Base for request callbacks: a subclass parses a connection into a T and then receives either
 * that result or an exception. parseResponse fills the package-visible connection and stream
 * fields, and closeConnection later disconnects and closes them.
 */
package org.lorrilio.adcore.net.callback;

import android.app.Activity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.lorrilio.adcore.utils.AdRequestUtils;

public abstract class NetCallback<T> {

    Activity activity;
    URLConnection connection;
    InputStream stream;

    public NetCallback(Activity activity) {

        this.activity = activity;
    }

    public final void checkNetwork() throws Exception {

        if (!AdRequestUtils.isNetworkAvailable(activity))
            throw new Exception("currently no available network");
    }

    /**
     * Returning true means the request was already answered from local data; the default always
     * returns false.
     */
    public boolean tryLoadCache() {

        return false;
    }

    public abstract T parseResponse(URLConnection conn) throws Exception;

    public abstract void onError(Exception e);

    public abstract void onSuccess(T result);

    public final void closeConnection() {
        try {
            if (connection != null) {
                ((HttpURLConnection) connection).disconnect();
                connection = null;
            }
            if (stream != null) {
                stream.close();
                stream = null;
            }
        } catch (Exception e) {
            //ignore
        }
    }
}
