package com.hrm.android.market.core.download_manager;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Data structure for downloads operations
 * 
 */
public class DownloadsList implements Serializable
{
    /**
     * Copy-on-write, so readers can iterate while the list is being changed, and each write copies
     * the array.
     */
    CopyOnWriteArrayList<Download> downloads;

    /**
     * The list is always created here; the null checks in the other methods cover instances where
     * the field ends up null.
     */
    public DownloadsList()
    {
        if (downloads == null)
        {
            downloads = new CopyOnWriteArrayList<Download>();
        }
    }

    public CopyOnWriteArrayList<Download> getDownloadsList()
    {
        if (downloads == null)
        {
            downloads = new CopyOnWriteArrayList<Download>();
        }
        return downloads;
    }

    public void setDownloads(CopyOnWriteArrayList<Download> downloadsList)
    {
        if (downloads == null)
        {
            downloads = new CopyOnWriteArrayList<Download>();
        }

        // The contents are copied into the existing list, so holders of getDownloadsList() see the
        // new items; a null argument throws.
        downloads.clear();
        downloads.addAll(downloadsList);
    }

    public void putDownload(Download download)
    {
        if (downloads == null)
        {
            downloads = new CopyOnWriteArrayList<Download>();
        }
        downloads.add(download);
    }

    public Download getDownload(int position)
    {
        // A position past the end gives null instead of throwing; a negative position still
        // throws.
        if (downloads == null || downloads.size() < position + 1)
        {
            return null;
        }
        return downloads.get(position);
    }

    /**
     * Gets the index of the download with the given URL in the list.
     * 
     * @param downloadURL
     *            URL to look for
     * @return index position in the list of the download, or -1 if absent
     */
    public int downloadIndex(String downloadURL)
    {
        // A null, empty or blank URL never matches anything.
        if (downloads == null || downloadURL == null || downloadURL.trim().length() == 0 || downloads.size() == 0)
        {
            return -1;
        }

        for (int i = 0; i < downloads.size(); i++)
        {
            // Returns the first match when more than one download has the same URL.
            if (downloadURL.equals(downloads.get(i).getURL()))
            {
                return i;// position of the download
            }
        }

        return -1;
    }

    /**
     * Unlike the other methods, this does not create the list when it is null.
     */
    public void clear()
    {
        downloads.clear();
    }

}
