/*
 * Adds a settable version name to InstalledApp. The no-argument constructor passes null, 0 and 0
 * to the InstalledApp constructor, so those inherited values start at those defaults until
 * something sets them.
 */
package com.hrm.android.market.core;

/**
 * An app installed on the device, as the update check sends it: the package id and version code
 * of {@link InstalledApp} plus the version name.
 */
public class InstalledAppDto extends InstalledApp {

    private String versionName;

    public InstalledAppDto() {
        super(null, 0, 0);
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
