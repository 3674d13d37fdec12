/*
 * Streams an HTTP body into a partial file on a background thread and reports through a
 * DownloadTaskListener on the main looper. execute marks the task started, calls preDownload and
 * starts the thread. download takes the lock for the file and runs transfer, which resumes from
 * the partial file's length and checks free space. transfer then copies in 8 KB buffers while
 * posting throttled progress, and renames the file once the byte count reaches the total. The
 * result is posted as finishDownload or errorDownload. cancel only sets the interrupt flag, which
 * the copy loop and every posted callback test.
 */
package com.hrm.android.market.core.download_manager.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hrm.android.market.core.download_manager.error.DownloadException;
import com.hrm.android.market.core.download_manager.error.FileAlreadyExistException;
import com.hrm.android.market.core.download_manager.error.NoMemoryException;
import com.hrm.android.market.core.download_manager.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;

/**
 * One HTTP download of a url into path (a folder, ending in "/"), under the url's file name.
 * The bytes go to "<file name>.download" first and the file gets its own name only when it is
 * complete, so a partial file left by a pause or an error is resumed with an HTTP Range request
 * the next time a task for the same url runs. A task runs once, on its own thread; execute and
 * cancel are called on the main thread, where the listener is also called. After cancel the
 * task calls the listener no more, as DownloadManager replaces a cancelled task by a new one.
 */
public class DownloadTask {

    public static final String TEMP_SUFFIX = ".download";
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Least time between two updateProcess calls, in milliseconds.
     */
    private static final long PROGRESS_INTERVAL = 500;
    private static final int HTTP_RANGE_NOT_SATISFIABLE = 416;
    /**
     * One lock per partial file: a paused task's replacement may start while the cancelled task's
     * thread still writes its last buffer, and waits for it here.
     */
    private static final Map<String, Object> FILE_LOCKS = new HashMap<String, Object>();

    private final String id;
    private final int version;
    private final String url;
    private final URL downloadUrl;
    private final String title;
    private final String mode;
    private final DownloadTaskListener listener;
    private String type;
    private final File file;
    private final File tempFile;
    private final Handler handler;

    /**
     * Stays 0 until the server reports a size or the copy ends; it can also be set from outside
     * through setTotalSize.
     */
    private volatile long totalSize;
    /**
     * Bytes that were already in the partial file when this task started.
     */
    private volatile long previousFileSize;
    /**
     * Bytes received by this task.
     */
    private volatile long downloadedSize;
    /**
     * In KB/s, -1 until it is measured.
     */
    private volatile int downloadSpeed = -1;
    /**
     * volatile because cancel sets it on the main thread while the download thread reads it.
     */
    private volatile boolean interrupt = false;
    /**
     * These are plain fields kept for the manager; the task itself never reads paused or queued.
     */
    private boolean paused;
    private boolean queued;
    private boolean started;
    private Thread thread;

    /**
     * The url must be a valid URL. mode ("free" or "nonefree") and type (Download.TYPE_APP,
     * TYPE_BOOK or TYPE_MARKET) are only kept for the manager. The context is not used.
     */
    public DownloadTask(Context context, String id, int version, String url, String path, String title,
                        String mode, DownloadTaskListener listener, String type) throws MalformedURLException {
        this.id = id;
        this.version = version;
        this.url = url;
        this.downloadUrl = new URL(url);
        this.title = title;
        this.mode = mode;
        this.listener = listener;
        this.type = type;
        // The file name comes from the url, so two tasks for the same url share both the final
        // file and the partial file.
        this.file = new File(path, NetworkUtils.getFileNameFromUrl(url));
        this.tempFile = new File(path, file.getName() + TEMP_SUFFIX);
        // Callbacks go to the main looper whichever thread builds the task.
        this.handler = new Handler(Looper.getMainLooper());
        // A paused copy made by the manager counts the bytes its partial file already holds.
        if (tempFile.exists()) {
            // This lets getDownloadSize report the bytes already on disk before execute; transfer
            // sets the value again from the actual file.
            previousFileSize = tempFile.length();
        }
    }

    /**
     * Calls preDownload and starts the transfer on a new thread. A task that already ran or was
     * cancelled does nothing.
     */
    public void execute() {
        // started is never reset, so one task object runs at most once.
        if (started || interrupt) {
            Log.d("DownloadTask", "execute ignored, task already started or cancelled: " + url);
            return;
        }
        started = true;
        // preDownload runs synchronously on the calling thread, before any request is made.
        listener.preDownload(this);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "DownloadTask " + id);
        thread.start();
    }

    /**
     * Stops the transfer after the buffer being written; the partial file stays for a resume.
     * Returns false when the task was already cancelled.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (interrupt) {
            return false;
        }
        interrupt = true;
        // Without the thread interrupt, the copy loop notices the flag only after its current read
        // returns, which can take up to the 30 s read timeout.
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
        return true;
    }

    private void download() {
        Throwable error = null;
        // Holding the lock for the whole transfer makes a replacement task for the same file wait
        // until this thread has closed it. The flag is checked again inside because this task may
        // have been cancelled while it waited.
        synchronized (getFileLock(tempFile.getAbsolutePath())) {
            if (interrupt) {
                return;
            }
            try {
                transfer(true);
            } catch (Throwable e) {
                error = e;
            }
        }
        // A cancelled task reports nothing: neither success nor any exception the cancel may have
        // caused.
        if (interrupt) {
            return;
        }
        final Throwable result = error;
        if (result != null) {
            Log.d("DownloadTask", "download failed: " + url + ", " + result);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked once more on the main thread, since cancel may have run after the post
                // was queued.
                if (interrupt) {
                    return;
                }
                if (result == null) {
                    listener.finishDownload(DownloadTask.this);
                } else {
                    listener.errorDownload(DownloadTask.this, result);
                }
            }
        });
    }

    private void transfer(boolean retryWhole) throws IOException, DownloadException {
        File directory = tempFile.getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            throw new DownloadException("can't create folder " + directory);
        }
        // A finished file from an earlier download is deleted so the final rename can succeed; if
        // it cannot be deleted, FileAlreadyExistException is thrown.
        if (file.exists() && !file.delete()) {
            throw new FileAlreadyExistException(file.getAbsolutePath());
        }
        // This is the resume point: with 4000 bytes on disk, the request asks for bytes=4000-.
        long existing = tempFile.exists() ? tempFile.length() : 0;

        HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            // identity keeps the body uncompressed, so Content-Length and the counted bytes refer
            // to the same bytes that land in the file.
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int status = connection.getResponseCode();
            // The retry passes retryWhole as false, so a second 416 falls through to the status >=
            // 400 error instead of recursing again.
            if (status == HTTP_RANGE_NOT_SATISFIABLE && existing > 0 && retryWhole) {
                // The partial file does not fit the file on the server: start over once.
                connection.disconnect();
                tempFile.delete();
                previousFileSize = 0;
                transfer(false);
                return;
            }
            if (status >= 400) {
                throw new HttpResponseException(status, connection.getResponseMessage());
            }
            // A server that ignores Range answers 200 with the whole file.
            boolean append = existing > 0 && status == HttpURLConnection.HTTP_PARTIAL;
            // Without a 206 answer, the file is rewritten from byte 0, because the output stream
            // opens with append set to false.
            if (!append) {
                existing = 0;
            }
            previousFileSize = existing;
            downloadedSize = 0;
            long length = getContentLength(connection);
            // For example, 4000 bytes on disk and Content-Range bytes 4000-9999/10000 give a total
            // of 10000. Without Content-Range, a Content-Length of 6000 gives 4000 + 6000. With
            // neither header, the total stays unknown until the end.
            long total = append ? getRangeTotal(connection) : -1;
            if (total <= 0) {
                total = length > 0 ? existing + length : 0;
            }
            if (total > 0) {
                totalSize = total;
                // Only the bytes still to come must fit: a 10000-byte total with 4000 already on
                // disk needs 6000 free bytes.
                if (directory.getUsableSpace() < total - existing) {
                    throw new NoMemoryException("not enough space for " + (total - existing) + " bytes in " + directory);
                }
            }
            // A first progress post lets the listener show the total before the first buffer
            // arrives.
            publishProgress();

            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(tempFile, append);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                long intervalStart = System.currentTimeMillis();
                long intervalBytes = 0;
                int read;
                // The flag is checked before each read, so after a cancel at most the one buffer
                // already read is still written.
                while (!interrupt && (read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    downloadedSize += read;
                    intervalBytes += read;
                    long now = System.currentTimeMillis();
                    if (now - intervalStart >= PROGRESS_INTERVAL) {
                        // Speed in KB/s over the last interval: 300000 bytes in 600 ms give 300000
                        // * 1000 / 1024 / 600 = 488.
                        downloadSpeed = (int) (intervalBytes * 1000 / 1024 / (now - intervalStart));
                        intervalStart = now;
                        intervalBytes = 0;
                        // Progress is posted at most once per PROGRESS_INTERVAL rather than once
                        // per buffer, which keeps posts to the main thread few.
                        publishProgress();
                    }
                }
            } finally {
                // Closing in finally releases the file before the lock is freed, even when a read
                // fails.
                output.close();
                input.close();
            }
            if (interrupt) {
                // A cancelled copy returns without an error and leaves the partial file for the
                // next task.
                return;
            }
            if (totalSize <= 0) {
                // With an unknown size, whatever arrived is taken as the complete file.
                totalSize = previousFileSize + downloadedSize;
            }
            // A stream that ends early, for example at 9000 of 10000 bytes, is an error; the
            // partial file stays, and the next attempt resumes from 9000.
            if (previousFileSize + downloadedSize < totalSize) {
                throw new DownloadException("download incomplete: " + (previousFileSize + downloadedSize)
                        + " of " + totalSize + " bytes", url);
            }
            // The file gets its final name only after the byte count has matched the total.
            if (!tempFile.renameTo(file)) {
                throw new DownloadException("can't rename " + tempFile + " to " + file.getName());
            }
        } finally {
            connection.disconnect();
        }
    }

    private static long getContentLength(HttpURLConnection connection) {
        try {
            // A missing header gives null, which Long.parseLong rejects with
            // NumberFormatException, so a missing header and a malformed one both return -1.
            return Long.parseLong(connection.getHeaderField("Content-Length"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The whole size from "Content-Range: bytes 100-999/1000", or -1.
     */
    private static long getRangeTotal(HttpURLConnection connection) {
        String range = connection.getHeaderField("Content-Range");
        // A total of "*", meaning unknown, fails to parse and also gives -1.
        if (range == null || range.indexOf('/') < 0) {
            return -1;
        }
        try {
            return Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void publishProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted callbacks may run after cancel, so each one checks the flag on the main
                // thread.
                if (!interrupt) {
                    listener.updateProcess(DownloadTask.this);
                }
            }
        });
    }

    private static Object getFileLock(String path) {
        synchronized (FILE_LOCKS) {
            Object lock = FILE_LOCKS.get(path);
            // Created on first use under the map's monitor, so all tasks for one path get the same
            // lock object.
            if (lock == null) {
                lock = new Object();
                FILE_LOCKS.put(path, lock);
            }
            return lock;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public String getMode() {
        return mode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Bytes on disk: those of the partial file at the start plus those received since.
     */
    public long getDownloadSize() {
        // For example, 4000 bytes on disk at the start plus 2500 received give 6500.
        return previousFileSize + downloadedSize;
    }

    /**
     * 0 while the size is unknown.
     */
    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Takes an int, so only sizes up to Integer.MAX_VALUE bytes can be set through it.
     */
    public void setPreviousFileSize(int previousFileSize) {
        this.previousFileSize = previousFileSize;
    }

    /**
     * From 0 to 100; 0 while the size is unknown.
     */
    public long getDownloadPercent() {
        long total = totalSize;
        if (total <= 0) {
            return 0;
        }
        // An integer percent, rounded down and capped at 100: 6500 of 10000 gives 65.
        return Math.min(100, getDownloadSize() * 100 / total);
    }

    public int getDownloadSpeed() {
        return downloadSpeed;
    }

    public boolean isInterrupt() {
        return interrupt;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isQueued() {
        return queued;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }
}
