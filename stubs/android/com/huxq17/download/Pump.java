/*
 * Small working replacement for com.huxq17.download.Pump (the Pump download library), which is
 * not served here; written from the app's calls. It downloads over HTTP to the given file, up to
 * three downloads at a time, and reports status and progress to the enabled DownloadListeners on
 * the main thread. The list of downloads lives in memory for the life of the process.
 */
package com.huxq17.download;

import com.huxq17.download.core.DownloadEngine;
import com.huxq17.download.core.DownloadInfo;
import com.huxq17.download.core.DownloadRequest;

import java.util.List;

public final class Pump {

    private Pump() {
    }

    /**
     * A download of url into the file at filePath; the file path is also the download's id, and
     * the file name its name. Nothing starts until submit() is called on the request.
     */
    public static DownloadRequest newRequest(String url, String filePath) {
        return new DownloadRequest(url, filePath);
    }

    /**
     * Every download submitted since the process started, in submit order, with its current
     * status.
     */
    public static List<DownloadInfo> getAllDownloadList() {
        return DownloadEngine.getAllDownloadList();
    }

    public static void pause(String id) {
        DownloadEngine.pause(id);
    }

    public static void resume(String id) {
        DownloadEngine.resume(id);
    }

    /**
     * Stops every running or waiting download without telling the listeners; they are left
     * PAUSED and can be resumed.
     */
    public static void shutdown() {
        DownloadEngine.shutdown();
    }
}
