/*
 * Base of the two transports, generic in the callback's Progress and Result types. Subclasses
 * implement call and callRest, and both use convertResult to turn response text into the command's
 * result type.
 */
package com.hrm.android.core.network;

import android.util.Log;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Transport of one REST call. call() builds the command's RestUrl, puts the base URL in front of
 * it, runs the callback's onPreCall and sends the request with callRest(); the returned Request
 * lets the caller cancel it. VolleyAsyncCallImpl and HttpClientAsyncCallImpl are the two
 * transports, chosen by Config.ASYNC_CALL_TYPE in the factory.
 */
public abstract class AsyncCall<Progress, Result> {

    public abstract Request call(String baseUrl, AsyncCallback<Progress, Result> callback, Map<String, Object> params, RestCommand<Progress, Result> command);

    public abstract Request callRest(RestUrl restUrl);

    /**
     * Parses the response text into the result type with Gson. Returns null when the text does
     * not fit the type.
     */
    protected Result convertResult(String json, Type type) {
        try {
            // The type comes from the command's getResultType, so it can be a parameterized type
            // such as a list of some class, not only a Class.
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            // Only JsonParseException and its subclasses are caught here; the type is logged so a
            // mismatch between a command and its endpoint can be traced.
            Log.e("AsyncCall", "convertResult failed for " + type + ": " + e.getMessage());
            return null;
        }
    }
}
