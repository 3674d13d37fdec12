/*
 * A lazy singleton over a static factory. setRestCommandFactory stores the factory in a field
 * shared by every caller. invoke resolves the command name through it, then delegates to the
 * AsyncCall that the factory attached to the command.
 */
package com.hrm.android.core.network;

import android.util.Log;

import com.android.volley.Request;

/**
 * Entry point of the REST layer. The factory is set once at start-up; invoke() asks it for the
 * named command and runs that command's AsyncCall with the factory's base URL and the call's
 * params. The transport sends the request off the main thread and delivers the parsed result or
 * the error to the callback on the main thread.
 */
public class AsyncRestCaller {

    private static AsyncRestCaller instance;
    private static RestCommandFactory restCommandFactory;

    private AsyncRestCaller() {
    }

    public static AsyncRestCaller getInstance() {
        if (instance == null) {
            instance = new AsyncRestCaller();
        }
        return instance;
    }

    public static void setRestCommandFactory(RestCommandFactory factory) {
        restCommandFactory = factory;
    }

    /**
     * Returns the request so the caller can cancel it; a cancelled request calls back neither
     * success nor failure. The factory must have been set before.
     */
    public <Progress, Result> Request invoke(CallCommand callCommand, AsyncCallback<Progress, Result> callback) {
        // With no factory set, restCommandFactory is null and this line throws
        // NullPointerException; the factory gives a new command per invoke.
        RestCommand<Progress, Result> command = restCommandFactory.getRestCommand(callCommand.getCommandName());
        Log.i("AsyncRestCaller", "invoke " + callCommand.getCommandName());
        // The base URL is read on each invoke, so a later setBaseUrl affects the next call. The
        // returned Request is null when onPreCall threw.
        return command.getAsyncCall().call(restCommandFactory.getBaseUrl(), callback, callCommand.getParams(), command);
    }
}
