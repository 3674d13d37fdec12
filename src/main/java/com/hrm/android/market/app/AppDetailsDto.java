/*
 * Groups everything one details request returns. The setters let the client mark the app as bought
 * and replace the developer and related lists after the fetch; app, available and lastComments
 * stay as received.
 */
package com.hrm.android.market.app;

import java.io.Serializable;
import java.util.List;

/**
 * The details page of an app: the app, whether the current user bought it, whether it can be
 * downloaded, its latest comments and the lists shown under it.
 */
public class AppDetailsDto implements Serializable {

    private App app;
    /**
     * Both flags are primitives, so a value that was never set reads as false, meaning not
     * purchased and not available.
     */
    private boolean appPurchased;
    private boolean available;
    private List<Comment> lastComments;
    private List<App> otherAppsByDeveloper;
    private List<App> relatedApps;

    public App getApp() {
        return app;
    }

    public boolean isAppPurchased() {
        return appPurchased;
    }

    public void setAppPurchased(boolean appPurchased) {
        this.appPurchased = appPurchased;
    }

    public boolean isAvailable() {
        return available;
    }

    public List<Comment> getLastComments() {
        return lastComments;
    }

    public List<App> getOtherAppsByDeveloper() {
        return otherAppsByDeveloper;
    }

    public void setOtherAppsByDeveloper(List<App> otherAppsByDeveloper) {
        this.otherAppsByDeveloper = otherAppsByDeveloper;
    }

    public List<App> getRelatedApps() {
        return relatedApps;
    }

    public void setRelatedApps(List<App> relatedApps) {
        this.relatedApps = relatedApps;
    }
}
