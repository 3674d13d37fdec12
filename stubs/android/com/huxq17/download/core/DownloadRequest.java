/*
 * Part of the small working replacement for the Pump download library (not served here): the
 * request that Pump.newRequest builds and submit() starts.
 */
package com.huxq17.download.core;

public class DownloadRequest {

    private final String url;
    private final String filePath;
    private int threadNum = 1;

    public DownloadRequest(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    /**
     * Accepted for the library's API; this replacement downloads each file over one connection.
     */
    public DownloadRequest threadNum(int threadNum) {
        this.threadNum = threadNum;
        return this;
    }

    public void submit() {
        DownloadEngine.submit(url, filePath);
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getThreadNum() {
        return threadNum;
    }
}
