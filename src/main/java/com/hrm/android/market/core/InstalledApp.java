/*
 * Mutable holder for one installed package, with its package id, file size and version code, all
 * set by the constructor and changeable through setters.
 */
package com.hrm.android.market.core;

public class InstalledApp {
    private String packageId;
    private long fileSize;
    private int versionCode;

    public InstalledApp(String packageId, long fileSize, int versionCode) {
        this.packageId = packageId;
        this.fileSize = fileSize;
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
