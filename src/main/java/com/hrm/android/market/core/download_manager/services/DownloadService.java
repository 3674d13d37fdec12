/*
 * Turns intents into DownloadManager calls and broadcasts the outcome on ACTION. onCreate builds
 * the manager and the Worker, registers the Worker for ACTION and publishes the instance for the
 * static queries. onStartCommand passes each non-null intent to handleCommand, which switches on
 * type. startForegroundMode and stopForegroundMode move the service in and out of the foreground
 * and record the mode in a static field. onDestroy unregisters the Worker, closes the manager,
 * marks every stored download paused and cancels the download notification.
 */
package com.hrm.android.market.core.download_manager.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.hrm.android.market.R;
import com.hrm.android.market.core.NotificationBuilder;
import com.hrm.android.market.core.download_manager.Download;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.download_manager.utils.NetworkUtils;

/**
 * Started service that holds the DownloadManager and runs the commands DownloadUtils sends it,
 * all on the main thread. Each command is an intent with the integer "type" extra (TYPE_*) plus
 * "url", "title", "mode", "download-type" and "download-id". After a command the service
 * broadcasts what happened on ACTION with the same "type" numbers the screens listen for: 2
 * started, 3 paused, 4 deleted, 8 all stopped, 10 refused by the network setting. The
 * DownloadManager itself broadcasts 0 progress, 1 complete, 20 market APK complete and 10 error.
 * The Worker listens to those broadcasts to keep notification 100 and the foreground state.
 */
public class DownloadService extends Service {

    public static final String ACTION = "com.hrm.android.market.core.download_manager.services.IDownloadService";
    public static final String MODE_FOREGROUND = "mode-foreground";
    public static final String MODE_BACKGROUND = "mode-background";
    public static final int TYPE_START = 2;
    public static final int TYPE_PAUSE = 3;
    public static final int TYPE_DELETE = 4;
    public static final int TYPE_ADD = 6;
    public static final int TYPE_STOP = 8;
    public static final int TYPE_STOP_FOREGROUND = 9;
    public static final int TYPE_ERROR = 10;
    private static final String NOTIFICATION_CHANNEL_ID = "downloads";

    private static DownloadService instance;
    /**
     * Static, so it can be read without a service instance.
     */
    private static String currentOperationMode = MODE_BACKGROUND;
    private DownloadManager downloadManager;
    private Worker worker;

    /**
     * True while the running service has a download queued or running; paused ones don't count.
     */
    public static boolean isDownloading() {
        // instance is set at the end of onCreate and cleared in onDestroy, so this is false
        // whenever no service is running.
        return instance != null && instance.downloadManager.getUncompletedTaskCountForNotification() > 0;
    }

    /**
     * MODE_FOREGROUND while the service shows its notification as a foreground service, otherwise
     * MODE_BACKGROUND.
     */
    public static String getCurrentOperationMode() {
        return currentOperationMode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new DownloadManager(this);
        worker = new Worker(this);
        IntentFilter filter = new IntentFilter(ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the Worker is registered as not exported, so ACTION broadcasts
            // sent by other apps do not reach it.
            registerReceiver(worker, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(worker, filter);
        }
        // instance is set last, so isDownloading never sees a service whose manager has not been
        // built yet.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleCommand(intent);
        }
        // After killing the service, the system does not recreate it; downloads resume only
        // through a new command.
        return START_NOT_STICKY;
    }

    private void handleCommand(Intent intent) {
        // A missing type gives -1, which falls through to default and does nothing.
        int type = intent.getIntExtra("type", -1);
        String url = intent.getStringExtra("url");
        String downloadType = intent.getStringExtra(Download.DOWNLOAD_TYPE);
        String downloadId = intent.getStringExtra(Download.DOWNLOAD_ID);
        Log.d("DownloadService", "command " + type + ", url = " + url);
        switch (type) {
            case TYPE_ADD:
                if (TextUtils.isEmpty(url)) {
                    break;
                }
                // The network setting is checked before any task exists, so a refused download is
                // never queued and only the TYPE_ERROR broadcast with its error_info text goes
                // out.
                if (!NetworkUtils.isDownLoadPossibleBySetting(this)) {
                    Intent refused = getBroadcastIntent(TYPE_ERROR, url, downloadType, downloadId);
                    refused.putExtra("error_info", "the download network setting does not allow this network");
                    sendBroadcast(refused);
                    break;
                }
                // A task the manager already holds is resumed if paused, and left alone if queued
                // or running.
                if (downloadManager.hasTask(url)) {
                    downloadManager.continueTask(url);
                } else {
                    downloadManager.addTask(url, intent.getStringExtra("title"), intent.getStringExtra("mode"),
                            downloadType, downloadId);
                }
                // Checked again because TYPE_START is broadcast only when the manager now actually
                // holds a task for this url.
                if (downloadManager.hasTask(url)) {
                    sendBroadcast(getBroadcastIntent(TYPE_START, url, downloadType, downloadId));
                }
                break;
            case TYPE_PAUSE:
                if (TextUtils.isEmpty(url)) {
                    break;
                }
                downloadManager.pauseTask(url);
                // The manager pauses its task, and markPaused writes the paused state into the
                // stored Download through DownloadUtils, so screens reading those records see it.
                markPaused(DownloadUtils.getDownload(url));
                sendBroadcast(getBroadcastIntent(TYPE_PAUSE, url, downloadType, downloadId));
                break;
            case TYPE_DELETE:
                if (TextUtils.isEmpty(url)) {
                    break;
                }
                downloadManager.deleteTask(url);
                sendBroadcast(getBroadcastIntent(TYPE_DELETE, url, downloadType, downloadId));
                break;
            case TYPE_STOP:
                // Taken before pauseAllTasks, so the broadcast can name the task that was running;
                // when none was, url, type and id are all null.
                DownloadTask current = downloadManager.getCurrentDownloadingTask();
                downloadManager.pauseAllTasks();
                // Every stored download is marked paused, whether or not it was running.
                for (Download download : DownloadUtils.getDownloads()) {
                    markPaused(download);
                }
                sendBroadcast(getBroadcastIntent(TYPE_STOP, current != null ? current.getUrl() : null,
                        current != null ? current.getType() : null, current != null ? current.getId() : null));
                break;
            case TYPE_STOP_FOREGROUND:
                stopForegroundMode();
                break;
            default:
                break;
        }
    }

    private Intent getBroadcastIntent(int type, String url, String downloadType, String downloadId) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra(Download.DOWNLOAD_TYPE, downloadType);
        intent.putExtra(Download.DOWNLOAD_ID, downloadId);
        return intent;
    }

    /**
     * Sets paused, clears downloading and sets state PAUSE, then saves the record through
     * DownloadUtils; a null download is skipped.
     */
    private void markPaused(Download download) {
        if (download != null) {
            download.setPaused(true);
            download.setDownloading(false);
            download.setDownLoadState(Download.DownLoadState.PAUSE);
            DownloadUtils.updateDownload(download, this);
        }
    }

    /**
     * Shows the notification as this service's foreground notification (id 100). When the system
     * refuses, the service stays in the background mode and false is returned.
     */
    boolean startForegroundMode(Notification notification) {
        try {
            Notification foreground = withChannel(notification);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29, startForeground is also given the data-sync foreground service
                // type.
                startForeground(NotificationBuilder.DOWNLOAD_NOTIFICATION_ID, foreground,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(NotificationBuilder.DOWNLOAD_NOTIFICATION_ID, foreground);
            }
            // The mode is recorded only after startForeground returned, so a thrown exception
            // leaves the mode as it was.
            currentOperationMode = MODE_FOREGROUND;
            return true;
        } catch (RuntimeException e) {
            Log.d("DownloadService", "startForeground refused: " + e);
            return false;
        }
    }

    void stopForegroundMode() {
        // In background mode this does nothing, so TYPE_STOP_FOREGROUND can be sent at any time.
        if (MODE_FOREGROUND.equals(currentOperationMode)) {
            // Passing true removes the notification together with the foreground state.
            stopForeground(true);
            currentOperationMode = MODE_BACKGROUND;
        }
    }

    /**
     * From API 26 a foreground notification needs a channel, which NotificationBuilder's don't
     * set.
     */
    private Notification withChannel(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists only updates its name, so this is
            // repeated on every call. IMPORTANCE_LOW shows the notification without sound.
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.download), NotificationManager.IMPORTANCE_LOW));
            // recoverBuilder rebuilds a builder from the finished notification so that the channel
            // id can be added to it.
            return Notification.Builder.recoverBuilder(this, notification)
                    .setChannelId(NOTIFICATION_CHANNEL_ID).build();
        }
        return notification;
    }

    public Worker getWorker() {
        return worker;
    }

    DownloadManager getDownloadManager() {
        return downloadManager;
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it lets the rest of the teardown run.
            unregisterReceiver(worker);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Cleared before the manager closes, so isDownloading stops reaching into a closing
        // service.
        instance = null;
        downloadManager.close();
        for (Download download : DownloadUtils.getDownloads()) {
            markPaused(download);
        }
        worker.cancelDownloadNotification();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started and never bound.
        return null;
    }
}
