/*
 * Built once per download notification with all six values; afterwards only the progress can
 * change, so a new status needs a new object.
 */
package com.hrm.android.market.Model;

import com.huxq17.download.core.DownloadInfo;

/**
 * The state of one download notification; it is found again by its id or by its download URL.
 */
public class UpdateNotification {

    /**
     * No setter exists, so the id stays what the constructor got.
     */
    private int notifId;
    private String appName;
    private String packageName;
    private String downloadUrl;
    private DownloadInfo.Status status;
    /**
     * Plain int with no range check here; the value given is stored as is.
     */
    private int progress;

    public UpdateNotification(int notifId, String appName, String packageName, String downloadUrl,
                              DownloadInfo.Status status, int progress) {
        this.notifId = notifId;
        this.appName = appName;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.status = status;
        this.progress = progress;
    }

    public int getNotifId() {
        return notifId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public DownloadInfo.Status getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The only setter, so progress updates mutate this object in place.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
