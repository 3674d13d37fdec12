/*
 * DownloadException subtype taking only a message, so getExtra on it returns null.
 */
package com.hrm.android.market.core.download_manager.error;

public class FileAlreadyExistException extends DownloadException
{

    private static final long serialVersionUID = 1L;

    public FileAlreadyExistException(String l)
    {
        super(l);
    }
}
