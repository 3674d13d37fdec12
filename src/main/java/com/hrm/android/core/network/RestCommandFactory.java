/*
 * Abstract lookup that AsyncRestCaller holds in a static field. Subclasses create the commands,
 * and the base URL is a plain settable field read on each invoke.
 */
package com.hrm.android.core.network;

/**
 * Maps command names to RestCommand instances and keeps the base URL that relative command URLs
 * are joined to.
 */
public abstract class RestCommandFactory {

    /**
     * Used only for commands whose isBaseUrlProvided returns false.
     */
    private String baseUrl;

    /**
     * Returns a new command for the name, with its AsyncCall already set.
     */
    public abstract RestCommand getRestCommand(String commandName);

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
