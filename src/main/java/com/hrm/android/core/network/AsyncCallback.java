package com.hrm.android.core.network;

import com.android.volley.VolleyError;

import java.io.IOException;

/**
 * UI-side listener of one REST call. onPreCall runs on the calling thread before the request is
 * sent; onCallSuccess and onCallFailure run on the main thread. The bodies here do nothing, so a
 * subclass overrides only what it needs.
 */
public abstract class AsyncCallback<Progress, Result> {

    /**
     * May throw IOException: the transports catch it, and the call is then not sent and no
     * further callback follows.
     */
    public void onPreCall() throws IOException {
    }

    /**
     * The response parsed into the command's result type; never null.
     */
    public void onCallSuccess(Result result) {
    }

    /**
     * A network failure, a timeout, an HTTP error status (error.networkResponse then holds the
     * status code and body) or a response that is not JSON.
     */
    public void onCallFailure(VolleyError error) {
    }
}
