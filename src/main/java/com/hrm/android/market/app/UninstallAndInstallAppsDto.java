/*
 * A map from package id to App that starts empty. The second constructor adopts the caller's map
 * instead of copying it, so a change made through either reference shows in both.
 */
package com.hrm.android.market.app;

import java.util.HashMap;

/**
 * Apps the market installed or uninstalled, keyed by package id; kept as JSON in preferences.
 */
public class UninstallAndInstallAppsDto {

    public HashMap<String, App> list = new HashMap<String, App>();

    public UninstallAndInstallAppsDto() {
    }

    public UninstallAndInstallAppsDto(HashMap<String, App> list) {
        this.list = list;
    }

    public HashMap<String, App> getList() {
        return list;
    }
}
