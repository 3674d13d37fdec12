/*
 * Static holder for one Volley RequestQueue and the application context it was made with. init
 * must run before getRequestQueue, which otherwise throws IllegalStateException.
 */
package com.hrm.android.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Owns the app-wide Volley RequestQueue. The application calls init() once at start-up; every
 * REST call, the billing calls and the home page request are added to this queue, and a caller
 * cancels through the Request it got back.
 */
public class RequestManager {

    private static RequestQueue requestQueue;
    private static Context context;

    private RequestManager() {
    }

    /**
     * Creates the queue on the first call only; later calls keep the running queue.
     */
    public static void init(Context context) {
        // The application context is kept rather than the given one, so the static field never
        // holds an Activity. It is replaced on every init, even when the queue is kept.
        RequestManager.context = context.getApplicationContext();
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(RequestManager.context);
        }
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            throw new IllegalStateException("RequestManager.init(Context) has not been called");
        }
        return requestQueue;
    }

    /**
     * The application context given to init(), or null before it.
     */
    public static Context getContext() {
        return context;
    }
}
