/*
 * Receives each download broadcast, keeps only those whose action is DownloadService.ACTION, and
 * routes them on their int "type" extra to progress, completion or stop handling. Progress and
 * stop handling share two flags: notificationShown decides between posting and updating
 * notification 100, and foregroundRefused keeps the service from asking for the foreground again.
 * cancelDownloadNotification resets both, so the next progress broadcast starts a fresh
 * notification and may try the foreground again. The static last-progress time can be read without
 * a Worker instance.
 */
package com.hrm.android.market.core.download_manager.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.core.InstalledApp;
import com.hrm.android.market.core.NotificationBuilder;
import com.hrm.android.market.core.download_manager.Download;
import com.hrm.android.market.core.download_manager.utils.StorageUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * DownloadService's receiver of the download broadcasts. On progress it keeps notification 100
 * (at most once a second) and, while the market's main screen is not in front, turns the service
 * into a foreground service. On a finished download it records the download for the install
 * report MainActivity sends, posts the download count (size in MB) to the storage host, and hands
 * an app's APK to the installer. When nothing is queued or running any more the notification goes
 * and the service leaves the foreground.
 */
public class Worker extends BroadcastReceiver {

    /**
     * Milliseconds between notification updates; the first notification after a cancel is never
     * held back.
     */
    private static final long NOTIFICATION_INTERVAL = 1000;
    /**
     * Static, so it is shared by every Worker, and it is written on every progress broadcast,
     * including those the throttle skips.
     */
    private static long lastProccessBroadCastTime = 0;
    private final DownloadService service;
    /**
     * True from the first posted notification until cancelDownloadNotification.
     */
    private boolean notificationShown = false;
    /**
     * Set when the system refused the foreground state, so it is not asked again this session.
     */
    private boolean foregroundRefused = false;
    /**
     * Set only when a notification is actually built, so skipped or task-less broadcasts do not
     * move the throttle window.
     */
    private long lastNotificationTime = 0;

    public Worker(DownloadService service) {
        this.service = service;
    }

    /**
     * Time of the last progress broadcast, in System.currentTimeMillis terms; 0 before the first.
     */
    public static long getLastProccessBroadCastTime() {
        return lastProccessBroadCastTime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent == null || !DownloadService.ACTION.equals(intent.getAction())) {
            return;
        }
        // A missing "type" extra reads as -1 and falls to default; 1 and 20 both count as a
        // finished download.
        switch (intent.getIntExtra("type", -1)) {
            case 0:
                onProgress();
                break;
            case 1:
            case 20:
                onComplete(intent);
                break;
            case DownloadService.TYPE_PAUSE:
            case DownloadService.TYPE_DELETE:
            case DownloadService.TYPE_STOP:
            case DownloadService.TYPE_ERROR:
                onStopped();
                break;
            default:
                break;
        }
    }

    private void onProgress() {
        long now = System.currentTimeMillis();
        // Recorded before the throttle check, so the getter sees every progress broadcast.
        lastProccessBroadCastTime = now;
        // Example: with a notification shown at 1000 ms, a broadcast at 1500 ms gives 500 < 1000
        // and is skipped, while one at 2000 ms goes through.
        if (notificationShown && now - lastNotificationTime < NOTIFICATION_INTERVAL) {
            return;
        }
        DownloadManager manager = service.getDownloadManager();
        DownloadTask task = manager.getCurrentDownloadingTask();
        // With no current task nothing is shown, and the next broadcast tries again at once.
        if (task == null) {
            return;
        }
        lastNotificationTime = now;
        String title = task.getTitle();
        // The percentage is cut to an int, so 45.7 becomes 45.
        int progress = (int) task.getDownloadPercent();
        // The builder shows this number of bytes in MB.
        long downloaded = task.getDownloadSize();
        // One-based position of the running download: with 2 finished, it shows as number 3.
        int current = manager.getDownloadedTaskCount() + 1;
        // Finished plus unfinished, so 2 finished and 3 unfinished shows "3 of 5".
        int total = manager.getDownloadedTaskCount() + manager.getUncompletedTaskCountForNotification();
        NotificationBuilder builder = NotificationBuilder.getInstance(service.getApplicationContext());
        // The foreground is asked for only while the main screen is away, it has not been refused
        // since the last cancel, and the service is not already in foreground mode.
        if (!MainActivity.IsMainActivityInFront() && !foregroundRefused
                && !DownloadService.MODE_FOREGROUND.equals(DownloadService.getCurrentOperationMode())) {
            // startForegroundMode returning false marks a refusal, and the same notification is
            // then posted the ordinary way; this path never shows the speed.
            foregroundRefused = !service.startForegroundMode(builder.foreGroundDownloadNotification(service, title,
                    progress, downloaded, current, total));
            if (foregroundRefused) {
                builder.showDownloadNotification(title, progress, downloaded, current, total);
            }
            notificationShown = true;
        } else if (!notificationShown) {
            builder.showDownloadNotification(title, progress, downloaded, current, total);
            notificationShown = true;
        } else {
            // Only updates carry the current download speed.
            builder.updateDownloadNotification(title, progress, downloaded, current, total,
                    manager.getCurrentDownloadSpeed());
        }
    }

    private void onComplete(Intent intent) {
        String url = intent.getStringExtra("url");
        String downloadType = intent.getStringExtra(Download.DOWNLOAD_TYPE);
        String downloadId = intent.getStringExtra(Download.DOWNLOAD_ID);
        // The constant is the receiver, so a missing type extra gives false rather than an
        // exception.
        if (Download.TYPE_APP.equalsIgnoreCase(downloadType) || Download.TYPE_MARKET.equalsIgnoreCase(downloadType)) {
            // Missing "size" or "version" extras are recorded as 0.
            addDownloadCount(downloadId, intent.getLongExtra("size", 0), intent.getIntExtra("version", 0));
        }
        // The market's own APK is offered by MainActivity's update dialog instead.
        if (Download.TYPE_APP.equalsIgnoreCase(downloadType)) {
            StorageUtils.installAPK(service, url, downloadType);
        }
        // Run after completion too, so the notification goes once the last download is done.
        onStopped();
    }

    /**
     * Keeps the finished download in the list MainActivity reports to the server once the app is
     * installed, in place of an older entry of the same package.
     */
    private void addDownloadCount(String packageId, long size, int version) {
        // Without a package id nothing is stored or sent.
        if (packageId == null) {
            return;
        }
        CopyOnWriteArrayList<InstalledApp> downloadedApps = Utility.getAvailableDownloadCount();
        if (downloadedApps == null) {
            downloadedApps = new CopyOnWriteArrayList<InstalledApp>();
        }
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing inside the loop does not
        // throw; every entry of the same package, in any letter case, is dropped.
        for (InstalledApp downloadedApp : downloadedApps) {
            if (packageId.equalsIgnoreCase(downloadedApp.getPackageId())) {
                downloadedApps.remove(downloadedApp);
            }
        }
        downloadedApps.add(new InstalledApp(packageId, size, version));
        // Stored before the network call, so the record is kept whatever the call does.
        Utility.saveDownLoadCountToPref(downloadedApps);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("packageId", packageId);
        // The body is plain string joining: the megabyte value from convertToMegabyte is written
        // after "size": unquoted.
        params.put("bodyAsJson", "{\"size\":" + Utility.convertToMegabyte(size) + "}");
        AsyncRestCaller.getInstance().invoke(new CallCommand("appsDownLoadCount", params), new AsyncCallback() {
        });
    }

    private void onStopped() {
        // While any download is still queued or running, the notification stays.
        if (service.getDownloadManager().getUncompletedTaskCountForNotification() == 0) {
            cancelDownloadNotification();
        }
    }

    /**
     * Removes notification 100 and takes the service out of the foreground.
     */
    public void cancelDownloadNotification() {
        // Clearing both flags lets the next progress broadcast post a new notification and try the
        // foreground again.
        notificationShown = false;
        foregroundRefused = false;
        service.stopForegroundMode();
        NotificationBuilder.getInstance(service.getApplicationContext())
                .cancelNotification(NotificationBuilder.DOWNLOAD_NOTIFICATION_ID);
    }
}
