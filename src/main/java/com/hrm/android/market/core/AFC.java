/*
 * Tracks one package with its size and whether it is installed; only the installed flag changes
 * after construction, through setIsInstalled.
 */
package com.hrm.android.market.core;

/**
 * An operator app the market watches until it is installed, so its download and install are
 * counted once.
 */
public class AFC {

    private String packageId;
    /**
     * The APK size in megabytes.
     */
    private float size;
    private boolean installed;

    /**
     * Takes the size already in megabytes, for example 12.5 for a 12.5 MB file.
     */
    public AFC(String packageId, float size, boolean installed) {
        this.packageId = packageId;
        this.size = size;
        this.installed = installed;
    }

    public String getPackageId() {
        return packageId;
    }

    public float getSize() {
        return size;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setIsInstalled(boolean installed) {
        this.installed = installed;
    }
}
