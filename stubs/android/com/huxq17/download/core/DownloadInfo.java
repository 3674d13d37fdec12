/*
 * Part of the small working replacement for the Pump download library (not served here): one
 * download's id (its file path), URL, file, name (the file name), status and progress.
 */
package com.huxq17.download.core;

import java.io.File;

public class DownloadInfo {

    public enum Status {
        STOPPED, WAIT, RUNNING, PAUSING, PAUSED, FINISHED, FAILED
    }

    private final String url;
    private final String filePath;
    volatile Status status = Status.STOPPED;
    // 0 to 100; stays 0 while the size is unknown
    volatile int progress;
    volatile long completedSize;
    // -1 while unknown
    volatile long contentLength = -1;

    DownloadInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    // A copy with the status and progress of this moment, handed to the listeners.
    DownloadInfo snapshot() {
        DownloadInfo copy = new DownloadInfo(url, filePath);
        copy.status = status;
        copy.progress = progress;
        copy.completedSize = completedSize;
        copy.contentLength = contentLength;
        return copy;
    }

    public String getId() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getName() {
        return new File(filePath).getName();
    }

    public Status getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public long getContentLength() {
        return contentLength;
    }
}
