/*
 * Each request passes through the callback in a fixed order on a worker thread: tryLoadCache may
 * end it early, checkNetwork may throw, then the connection is opened and parseResponse reads it.
 * closeConnection always runs last on that thread, and onSuccess or onError is posted to the main
 * looper.
 */
package org.lorrilio.adcore.net;

import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lorrilio.adcore.net.callback.NetCallback;

/**
 * One shared client: each request runs on a worker thread, its result is handed to the callback
 * on the main thread.
 */
public final class NetClient {

    /**
     * Both timeouts are in milliseconds: 10 s to connect and 15 s per read. After a timeout the
     * call throws and onError receives the exception.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    private static NetClient instance = null;

    /**
     * A cached pool starts a thread for each concurrent request and reuses idle ones, so many
     * pings do not queue behind one slow server.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String videoType = "video";

    public static NetClient getInstance() {

        if (instance == null) {
            synchronized (NetClient.class) {
                if (instance == null) {
                    instance = new NetClient();
                }
            }
        }
        return instance;
    }

    public Handler getHandler() {

        return handler;
    }

    public String getVideoType() {

        return videoType;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void request(final String url, final NetCallback callback) {

        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    // A cache hit returns without posting onSuccess or onError, so the callback
                    // must deliver its cached result itself. The finally block still calls
                    // closeConnection.
                    if (callback.tryLoadCache()) {
                        return;
                    }
                    callback.checkNetwork();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    // sends the request, also for callbacks that read no answer
                    conn.getResponseCode();
                    final Object result = callback.parseResponse(conn);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            callback.onError(e);
                        }
                    });
                } finally {
                    callback.closeConnection();
                }
            }
        });
    }
}
