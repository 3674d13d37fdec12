/*
 * Declares what a DownloadTask reports to its listener: deletion, showing progress and unzip
 * progress as well as the transfer stages.
 */
package com.hrm.android.market.core.download_manager.services;

/**
 * Callbacks of a DownloadTask, all on the main thread. preDownload comes before the transfer
 * starts, updateProcess while bytes arrive, then either finishDownload or errorDownload; a
 * cancelled task calls none of them after its cancel.
 */
public interface DownloadTaskListener {

    void updateProcess(DownloadTask task);

    void preDownload(DownloadTask task);

    void finishDownload(DownloadTask task);

    /**
     * error is the Throwable that ended the download.
     */
    void errorDownload(DownloadTask task, Throwable error);

    void deleteDownload(DownloadTask task);

    void showOnProgress();

    void unzipProgress();
}
