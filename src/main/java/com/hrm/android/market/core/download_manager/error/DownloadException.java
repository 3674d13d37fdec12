/*
 * Checked exception for download failures carrying a message and an optional extra string; extra
 * stays null when the one-argument constructor is used.
 */
package com.hrm.android.market.core.download_manager.error;

/**
 * Downloading exception
 */
public class DownloadException extends Exception
{
    private static final long serialVersionUID = 1L;
    private String extra;

    public DownloadException(String p)
    {
        super(p);
    }

    public DownloadException(String p, String extra)
    {
        super(p);
        this.extra = extra;
    }

    public String getExtra()
    {
        return extra;
    }
}
