/*
 * Holds the state of one download as a serializable value: its identity, URL, title, type,
 * version, size and progress figures, four status flags and a DownLoadState. Fields are filled
 * either by the five-argument constructor or by setters, and nothing here checks that the flags
 * and the state enum agree with each other. getTitle and getURL return an empty string in place of
 * null, while the other getters return fields as stored.
 */
package com.hrm.android.market.core.download_manager;

import java.io.Serializable;

/**
 * Download file
 * 
 */
public class Download implements Serializable
{
    public static final String DOWNLOAD_TYPE = "download-type";
    public static final String DOWNLOAD_ID = "download-id";
    /**
     * The TYPE_ values are candidates for the type field, but setType accepts any string, so
     * nothing limits type to them.
     */
    public static final String TYPE_APP = "type-app";
    public static final String TYPE_BOOK = "type-book";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_MARKET = "type-market";

    private String id;
    private String URL;
    private String title;
    private String type;
    private int version;
    /**
     * No range is enforced; the constructor and setter store whatever percentage they are given.
     */
    private int downloadedPercent;
    private int downloadSpeed;
    private long downloadedVolume;
    private long fileSize;
    private boolean paused;
    private boolean downloading;
    private boolean downloaded;
    private boolean queued;
    /**
     * Kept apart from the boolean flags and null until setDownLoadState is called, including after
     * either constructor.
     */
    private DownLoadState downLoadState;

    public void setId(String id)
    {
        this.id = id;
    }

    public DownLoadState getDownLoadState()
    {
        return downLoadState;
    }

    public void setDownLoadState(DownLoadState downLoadState)
    {
        this.downLoadState = downLoadState;
    }

    public enum DownLoadState
    {
        QUEUE, PENDING, DOWNLOADING, PAUSE, COMPLETED;
    }

    public Download()
    {
    }

    /**
     * Leaves title, type and state null, the four flags false, and speed and downloaded volume at
     * zero.
     */
    public Download(String url, String id, int version, long fileSize, int downloadedPercent)
    {
        this.URL = url;
        this.id = id;
        this.version = version;
        this.fileSize = fileSize;
        this.downloadedPercent = downloadedPercent;
    }

    public String getTitle()
    {
        // A missing title reads as "", so callers can use it without a null check.
        return title == null ? "" : title;
    }

    public String getId()
    {
        return id;
    }

    public int getVersion()
    {
        return version;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getURL()
    {
        // A missing URL reads as "", so DownloadsList.downloadIndex, which compares a non-blank
        // search URL against getURL, never matches a download that has no URL.
        return URL == null ? "" : URL;
    }

    public void setURL(String uRL)
    {
        URL = uRL;
    }

    public int getDownloadedPercent()
    {
        return downloadedPercent;
    }

    public void setDownloadedPercent(int downloadedPercent)
    {
        this.downloadedPercent = downloadedPercent;
    }

    public int getDownloadSpeed()
    {
        return downloadSpeed;
    }

    public void setDownloadSpeed(int downloadSpeed)
    {
        this.downloadSpeed = downloadSpeed;
    }

    public long getDownloadedVolume()
    {
        return downloadedVolume;
    }

    public void setDownloadedVolume(long downloadedVolume)
    {
        this.downloadedVolume = downloadedVolume;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public boolean isDownloading()
    {
        return downloading;
    }

    public void setDownloading(boolean downloading)
    {
        this.downloading = downloading;
    }

    public boolean isDownloaded()
    {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded)
    {
        this.downloaded = downloaded;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public boolean isQueued()
    {
        return queued;
    }

    public void setQueued(boolean queued)
    {
        this.queued = queued;
    }
}
