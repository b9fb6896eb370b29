/*
 * Reads a response body as UTF-8 JSON and passes the parsed object to handleResponse, whose
 * default starts a DelayedPingThread for it. Errors are reported to the optional listener: a
 * socket timeout goes to onAdTimeout and every other failure goes to onLoadAdFailed.
 */
package org.lorrilio.adcore.net.callback;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;
import java.net.URLConnection;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.internal.DelayedPingThread;
import org.lorrilio.ads.LorrilioAdListener;

public abstract class JsonCallback extends NetCallback {

    private LorrilioAdListener listener;

    @Override
    public final Object parseResponse(URLConnection conn) throws Exception {

        // These are stored in the inherited fields so that closeConnection can release them after
        // parsing.
        connection = conn;
        stream = connection.getInputStream();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] temp = new byte[1024];
        int size = 0;
        while ((size = stream.read(temp)) != -1) {
            bos.write(temp, 0, size);
        }
        String json = bos.toString("UTF-8");
        bos.close();

        return new JSONObject(json);
    }

    @Override
    public final void onSuccess(Object result) {

        handleResponse((JSONObject) result);
    }

    public JsonCallback(LorrilioAdListener listener, Activity activity) {

        super(activity);
        this.listener = listener;
    }

    @Override
    public final void onError(Exception e) {

        e.printStackTrace();
        if (listener != null) {
            // Class names are compared exactly, so a subclass of SocketTimeoutException is
            // reported as a load failure, not a timeout.
            if (e.getClass().getName().equalsIgnoreCase(SocketTimeoutException.class.getName())) {
                listener.onAdTimeout();
            } else {
                listener.onLoadAdFailed();
            }
        }
    }

    public void handleResponse(JSONObject response) {

        new DelayedPingThread(response, activity).start();
    }
}
