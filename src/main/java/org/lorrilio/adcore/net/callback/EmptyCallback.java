/*
 * A fire-and-forget network callback: the response body is never read, a new placeholder object
 * stands in as the result, and both success and failure are discarded.
 */
package org.lorrilio.adcore.net.callback;

import android.app.Activity;

import java.net.URLConnection;

public final class EmptyCallback extends NetCallback<Object> {

    public EmptyCallback(Activity activity) {

        super(activity);
    }

    @Override
    public final Object parseResponse(URLConnection conn) throws Exception {

        return new Object();
    }

    @Override
    public final void onSuccess(Object result) {

        //ignore
    }

    @Override
    public final void onError(Exception e) {

        //ignore
    }
}
