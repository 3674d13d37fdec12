/*
 * Abstract endpoint that the transports consult at three points. call() asks it for a RestUrl,
 * isBaseUrlProvided decides whether the base URL is joined in front, and getResultType gives the
 * parse target for the response.
 */
package com.hrm.android.core.network;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One REST endpoint: subclasses build the RestUrl from the call's params and name the type the
 * JSON response is parsed into. The factory gives each command the AsyncCall that performs it.
 */
public abstract class RestCommand<Progress, Result> {

    /**
     * Set by the factory before the command is returned. AsyncRestCaller calls through it with no
     * null check, so a command without one fails at invoke.
     */
    private AsyncCall<Progress, Result> asyncCall;

    public abstract RestUrl createRestUrl(Map<String, Object> params);

    /**
     * The Gson target of the response; a Collection or Map type makes the Volley transport expect
     * a top-level JSON array.
     */
    public abstract Type getResultType();

    /**
     * False by default: the URL of createRestUrl is relative and gets the factory's base URL in
     * front of it. Commands with an absolute URL return true.
     */
    public boolean isBaseUrlProvided() {
        return false;
    }

    public AsyncCall<Progress, Result> getAsyncCall() {
        return asyncCall;
    }

    public void setAsyncCall(AsyncCall<Progress, Result> asyncCall) {
        this.asyncCall = asyncCall;
    }
}
