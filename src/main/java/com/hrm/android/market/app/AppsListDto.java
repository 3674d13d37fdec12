/*
 * A mutable holder whose four fields all have setters. The app list can therefore be set or
 * replaced after the object is built, together with the developer, app title and package id it
 * belongs to. Any field that is never set stays null.
 */
package com.hrm.android.market.app;

import java.util.List;

/**
 * A page of a developer's apps or of the apps related to one app, with the developer and the app
 * the list was made for.
 */
public class AppsListDto {

    private List<App> apps;
    private User developer;
    private String appTitle;
    private String packageId;

    public List<App> getApps() {
        return apps;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    public User getDeveloper() {
        return developer;
    }

    public void setDeveloper(User developer) {
        this.developer = developer;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
