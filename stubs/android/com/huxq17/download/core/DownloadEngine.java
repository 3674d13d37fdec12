/*
 * Part of the small working replacement for the Pump download library (not served here): the
 * downloads, the worker threads and the delivery of events to the listeners.
 *
 * A download goes WAIT -> RUNNING -> FINISHED or FAILED; pause() turns a waiting one PAUSED at
 * once and a running one PAUSING, then PAUSED when its worker stops. resume() continues a PAUSED
 * or FAILED download from the bytes already in its file (HTTP Range; a server answering 200
 * instead of 206 sends the file again from the start). Submitting a file that is already
 * downloaded from the same URL reports it finished again without fetching it.
 */
package com.huxq17.download.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public final class DownloadEngine {

    private static final int MAX_RUNNING = 3;
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final Object lock = new Object();
    private static final Map<String, Download> downloads = new LinkedHashMap<>();
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private static ExecutorService executor;
    private static Handler mainHandler;

    private DownloadEngine() {
    }

    public static void submit(String url, String filePath) {
        DownloadInfo finished = null;
        synchronized (lock) {
            Download download = downloads.get(filePath);
            if (download != null && download.info.getUrl().equals(url)) {
                DownloadInfo.Status status = download.info.status;
                if (status == DownloadInfo.Status.WAIT || status == DownloadInfo.Status.RUNNING
                        || status == DownloadInfo.Status.PAUSING) {
                    return;
                }
                if (status == DownloadInfo.Status.FINISHED && new File(filePath).exists()) {
                    finished = download.info;
                } else {
                    start(download, status == DownloadInfo.Status.PAUSED || status == DownloadInfo.Status.FAILED);
                }
            } else {
                if (download != null && download.run != null) {
                    // Another URL for the same file: the running worker, if any, stops silently.
                    download.run.stop(true);
                }
                download = new Download(new DownloadInfo(url, filePath));
                downloads.put(filePath, download);
                start(download, false);
            }
        }
        if (finished != null) {
            dispatch(finished);
        }
    }

    public static List<DownloadInfo> getAllDownloadList() {
        synchronized (lock) {
            List<DownloadInfo> list = new ArrayList<>();
            for (Download download : downloads.values()) {
                list.add(download.info);
            }
            return list;
        }
    }

    public static void pause(String id) {
        DownloadInfo changed = null;
        synchronized (lock) {
            Download download = downloads.get(id);
            if (download == null) {
                return;
            }
            if (download.info.status == DownloadInfo.Status.WAIT) {
                download.run.stop(false);
                if (download.run.future.cancel(false)) {
                    download.info.status = DownloadInfo.Status.PAUSED;
                } else {
                    // Already started: its worker turns it PAUSED.
                    download.info.status = DownloadInfo.Status.PAUSING;
                }
                changed = download.info;
            } else if (download.info.status == DownloadInfo.Status.RUNNING) {
                download.run.stop(false);
                download.info.status = DownloadInfo.Status.PAUSING;
                changed = download.info;
            }
        }
        if (changed != null) {
            dispatch(changed);
        }
    }

    public static void resume(String id) {
        synchronized (lock) {
            Download download = downloads.get(id);
            if (download == null) {
                return;
            }
            DownloadInfo.Status status = download.info.status;
            if (status == DownloadInfo.Status.PAUSED || status == DownloadInfo.Status.FAILED
                    || status == DownloadInfo.Status.STOPPED) {
                start(download, true);
            }
        }
    }

    public static void shutdown() {
        synchronized (lock) {
            for (Download download : downloads.values()) {
                DownloadInfo.Status status = download.info.status;
                if (status == DownloadInfo.Status.WAIT || status == DownloadInfo.Status.RUNNING
                        || status == DownloadInfo.Status.PAUSING) {
                    download.run.stop(true);
                    download.info.status = DownloadInfo.Status.PAUSED;
                }
            }
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    static void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    static void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    // Called holding lock. Each start is a new run, so a worker of an earlier run that has not
    // noticed its stop yet can't touch the download's status.
    private static void start(final Download download, final boolean resume) {
        download.info.status = DownloadInfo.Status.WAIT;
        if (!resume) {
            download.info.progress = 0;
            download.info.completedSize = 0;
            download.info.contentLength = -1;
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(MAX_RUNNING, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "pump-download");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        final Run run = new Run();
        download.run = run;
        run.future = executor.submit(new Runnable() {
            @Override
            public void run() {
                download(download, run, resume);
            }
        });
        dispatch(download.info);
    }

    private static void download(Download download, Run run, boolean resume) {
        DownloadInfo info = download.info;
        synchronized (lock) {
            if (run.stopRequested) {
                stopped(download, run);
                return;
            }
            info.status = DownloadInfo.Status.RUNNING;
        }
        dispatch(info);

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File file = new File(info.getFilePath());
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long start = resume && file.exists() ? file.length() : 0;
            if (start == 0 && file.exists()) {
                file.delete();
            }

            connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && start > 0 && start == info.contentLength) {
                // The file was complete already.
                finished(download, run, start);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL || start == 0) {
                throw new IOException("HTTP " + code + " for " + info.getUrl());
            }
            long length = parseLength(connection.getHeaderField("Content-Length"));
            long total = length >= 0 ? start + length : -1;
            info.contentLength = total;
            info.completedSize = start;

            in = connection.getInputStream();
            out = new FileOutputStream(file, start > 0);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (run.stopRequested) {
                    out.flush();
                    synchronized (lock) {
                        stopped(download, run);
                    }
                    return;
                }
                out.write(buffer, 0, read);
                info.completedSize += read;
                if (total > 0) {
                    int progress = (int) (info.completedSize * 100 / total);
                    if (progress != info.progress && progress < 100) {
                        info.progress = progress;
                        dispatch(info);
                    }
                }
            }
            out.flush();
            if (total > 0 && info.completedSize < total) {
                throw new IOException("Connection closed after " + info.completedSize + " of " + total + " bytes");
            }
            finished(download, run, info.completedSize);
        } catch (IOException e) {
            synchronized (lock) {
                if (run.stopRequested) {
                    stopped(download, run);
                    return;
                }
                info.status = DownloadInfo.Status.FAILED;
            }
            dispatch(info);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void finished(Download download, Run run, long size) {
        DownloadInfo info = download.info;
        synchronized (lock) {
            if (run.silent) {
                return;
            }
            info.completedSize = size;
            info.contentLength = size;
            info.progress = 100;
            info.status = DownloadInfo.Status.FINISHED;
        }
        dispatch(info);
    }

    // Called holding lock, by the worker that saw its run stopped.
    private static void stopped(Download download, Run run) {
        if (run.silent) {
            return;
        }
        download.info.status = DownloadInfo.Status.PAUSED;
        dispatch(download.info);
    }

    private static void dispatch(DownloadInfo info) {
        final DownloadInfo snapshot = info.snapshot();
        synchronized (lock) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.deliver(snapshot);
                }
            }
        });
    }

    private static long parseLength(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static final class Download {
        final DownloadInfo info;
        Run run;

        Download(DownloadInfo info) {
            this.info = info;
        }
    }

    // One start of a download, with its worker.
    private static final class Run {
        volatile boolean stopRequested;
        // A run stopped by shutdown or replaced by another URL tells the listeners nothing.
        volatile boolean silent;
        Future<?> future;

        void stop(boolean silently) {
            stopRequested = true;
            silent = silently;
        }
    }
}
