/*
 * Part of the small working replacement for the Pump download library (not served here). A
 * listener hears every download that passes filter() while it is enabled, on the main thread:
 * onProgress at each status change and each new percent, then onSuccess or onFailed when a
 * download ends. getDownloadInfo() is the download the current call is about.
 */
package com.huxq17.download.core;

public class DownloadListener {

    private DownloadInfo downloadInfo;
    private boolean enabled;

    public boolean filter(DownloadInfo downloadInfo) {
        return true;
    }

    public void onProgress(int progress) {
    }

    public void onSuccess() {
    }

    public void onFailed() {
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public DownloadInfo.Status getStatus() {
        return downloadInfo != null ? downloadInfo.getStatus() : null;
    }

    public void enable() {
        if (!enabled) {
            enabled = true;
            DownloadEngine.addListener(this);
        }
    }

    public void disable() {
        if (enabled) {
            enabled = false;
            DownloadEngine.removeListener(this);
        }
    }

    public boolean isEnable() {
        return enabled;
    }

    void deliver(DownloadInfo info) {
        if (!filter(info)) {
            return;
        }
        downloadInfo = info;
        onProgress(info.getProgress());
        if (info.getStatus() == DownloadInfo.Status.FINISHED) {
            onSuccess();
        } else if (info.getStatus() == DownloadInfo.Status.FAILED) {
            onFailed();
        }
    }
}
