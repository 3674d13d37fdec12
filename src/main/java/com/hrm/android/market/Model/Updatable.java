/*
 * A mutable row object for the update queue, filled through setters; it holds the app's name,
 * package and download URL beside the download library's DownloadInfo and status, with setters
 * that let the download state be replaced in place.
 */
package com.hrm.android.market.Model;

import com.huxq17.download.core.DownloadInfo;

/**
 * One row of the update queue: the app, its download URL and the state of its download.
 */
public class Updatable {

    private String app_name;
    private String package_id;
    private String download_url;
    /**
     * Null until a download for this row has been seen.
     */
    private DownloadInfo downloadInfo;
    /**
     * Kept apart from downloadInfo, so it can be set before any DownloadInfo exists; the two are
     * not kept in step by this class.
     */
    private DownloadInfo.Status status;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadInfo.Status getStatus() {
        return status;
    }

    public void setStatus(DownloadInfo.Status status) {
        this.status = status;
    }
}
