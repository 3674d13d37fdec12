/*
 * A bound service that downloads a list of app updates one at a time, each through Pump.
 * startDownloads stores the list and a starting index. startNextDownload then asks the server, via
 * checkSDK, for a link matching this device's SDK, ABI and dpi. It submits the file to Pump and
 * posts a progress notification that also makes the service foreground. The next step is not
 * driven by that call: downloadListener reacts to each success or failure and advances the index.
 * Failures are collected in pendingUpdates and retried by startPending once the main list ends.
 * The downloading flag marks the main pass and running marks the retry pass. downloadingState
 * publishes whether any work is active.
 */
package com.hrm.android.market.Utils;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.Home.CheckSDK;
import com.hrm.android.market.Model.Updatable;
import com.hrm.android.market.Model.UpdateNotification;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;
import com.huxq17.download.Pump;
import com.huxq17.download.core.DownloadInfo;
import com.huxq17.download.core.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.MutableLiveData;

import app.util.FileOpener;

import retrofit2.Callback;
import retrofit2.Response;

public class downloaderService extends Service {

    /**
     * Returned from onBind so that clients in the same process can reach this service instance
     * directly.
     */
    public class ServiceBinder extends Binder {

        public downloaderService getService() {
            return downloaderService.this;
        }
    }

    public NotificationManagerCompat notificationHelper;
    public NotificationCompat.Builder notificationBuilder;
    public String packageId;
    public ServiceBinder binder = new ServiceBinder();
    public String channelId = "AMC";
    /**
     * Set by startDownloads. index points at the entry currently being resolved or downloaded.
     */
    public List<Updatable> updatables;
    /**
     * True while the main pass is active. Callbacks check it so that late responses after
     * cancelRunning are ignored.
     */
    public Boolean downloading = false;
    public int index = 0;
    /**
     * Position within pendingUpdates during the retry pass.
     */
    public int pendingIndex = 0;
    /**
     * Counts pending downloads actually submitted to Pump, and limits how long startPending keeps
     * going.
     */
    public int retryCount = 0;
    /**
     * True only during the retry pass. It makes listener callbacks continue through startPending
     * instead of startNextDownload.
     */
    public Boolean running = false;
    /**
     * One entry per download started, matched back to Pump progress by download URL.
     */
    public List<UpdateNotification> notifications = new ArrayList<>();
    public List<Updatable> pendingUpdates = new ArrayList<>();
    /**
     * postValue is used so the state can be set from any thread.
     */
    public MutableLiveData<Boolean> downloadingState = new MutableLiveData<>();

    @Override
    public void onCreate() {
        super.onCreate();
        createChannel();
        Log.d("serviceInfo", "onCreate service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationHelper != null) {
            notificationHelper.cancelAll();
        }
        index = 0;
        pendingIndex = 0;
        pendingUpdates.clear();
        running = false;
        downloading = false;
        AvvalMarket.appManager.setDownloadingUpdates(false);
        downloadingState.postValue(false);
        Pump.shutdown();
        Log.d("serviceInfo", "onDestroy service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("serviceInfo", "onStartCommand service");
        // START_STICKY asks the system to recreate the service after it is killed. The download
        // state itself is held only in memory.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Exposes the state read-only, so observers cannot post values themselves.
     */
    public LiveData<Boolean> getDownloadingState() {
        return downloadingState;
    }

    /**
     * Registers the same silent, low-importance "AMC" channel used by the download notifications.
     * It only runs on API 26 and later.
     */
    public final void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Avval Market";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setSound(null, null);
            notificationChannel.setVibrationPattern(null);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The flags are cleared first, so any checkSDK response still in flight returns early. Only
     * notifications and state are touched here; no Pump call is made. Every running notification
     * with progress above zero is cancelled, but only the last one matched is removed from the
     * list.
     */
    public void cancelRunning() {
        downloading = false;
        running = false;
        index = 0;
        pendingIndex = 0;
        pendingUpdates.clear();
        UpdateNotification notification = null;
        for (UpdateNotification nf : notifications) {
            if (nf.getProgress() > 0 && nf.getStatus().equals(DownloadInfo.Status.RUNNING)) {
                if (notificationHelper == null) {
                    notificationHelper = NotificationManagerCompat.from(downloaderService.this);
                }
                notificationHelper.cancel(nf.getNotifId());
                stopForeground(true);
                Log.d("serviceInfo", "CancelNotification " + nf.getAppName());
                notification = nf;
            }
        }
        if (notification != null) {
            removeNotification(notification.getNotifId());
        }
    }

    /**
     * updateIndex lets a pass resume partway through. With three entries and updateIndex 1, only
     * entries 1 and 2 are downloaded.
     */
    public void startDownloads(List<Updatable> updatables, int updateIndex) {
        this.updatables = updatables;
        downloading = true;
        downloadingState.postValue(true);
        index = updateIndex;
        startNextDownload();
    }

    public final void startNextDownload() {
        // When downloading is false, for example after cancelRunning, the call does nothing, which
        // ends the chain.
        if (downloading) {
            if (index < updatables.size()) {
                CheckSDK.Request mRequest = new CheckSDK.Request();
                mRequest.setPackageId(updatables.get(index).getPackage_id());
                mRequest.setSDK(android.os.Build.VERSION.SDK_INT);
                // SUPPORTED_ABIS[0] is the device's preferred ABI. Before API 21 only CPU_ABI
                // exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String arch = Build.SUPPORTED_ABIS[0];
                    mRequest.setArch(arch);
                } else {
                    String arch = Build.CPU_ABI;
                    mRequest.setArch(arch);
                }
                mRequest.setDpi(String.valueOf(getResources().getDisplayMetrics().densityDpi));
                // The request is asynchronous. The Pump download and its notification start only
                // when the server answers.
                ApiHelper.checkSDKCall(mRequest).enqueue(new Callback<CheckSDK.Response>() {
                    @Override
                    public void onResponse(retrofit2.Call<CheckSDK.Response> call, Response<CheckSDK.Response> response) {
                        // The pass may have been cancelled while the request was pending; starting
                        // a download then would restart work that was stopped.
                        if (!downloading) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            // The server returns a link that is joined to the file host. It is
                            // stored back on the entry before being read out again.
                            updatables.get(index).setDownload_url(ConstHelper.URL_FILE_HOST+ response.body().getLink());
                            String downloadUrl = updatables.get(index).getDownload_url();
                            String fileName = updatables.get(index).getApp_name();
                            packageId = updatables.get(index).getPackage_id();
                            String parentPath = com.huxq17.download.utils.Util.getPumpCachePath(downloaderService.this);
                            String path = resolveDownloadPath(parentPath, fileName);
                            // A null name, or one whose path would leave the Pump cache directory,
                            // skips the entry without adding it to the retry list.
                            if (path == null) {
                                Log.d("serviceInfo", "invalid file name: " + fileName);
                                index++;
                                startNextDownload();
                                return;
                            }
                            // The download runs on five threads. When it finishes or fails,
                            // downloadListener advances the index, so nothing advances here.
                            Pump.newRequest(downloadUrl, path).threadNum(5).submit();
                            Random random = new Random();
                            int notId = random.nextInt();
                            // New downloads start their progress bar at 0.
                            startDownloadNotification(notId, fileName, packageId, downloadUrl, 0);
                        } else {
                            // A refused or empty server answer skips the entry without adding it
                            // to pendingUpdates.
                            index++;
                            startNextDownload();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<CheckSDK.Response> call, Throwable t) {
                        Log.d("serviceInfo", "onFailure: " + t.getMessage());
                        index++;
                        startNextDownload();
                    }
                });
            } else {
                // After the last entry, any failed downloads are retried. Otherwise every field is
                // reset and idle is published.
                if (pendingUpdates.size() > 0 && pendingIndex < pendingUpdates.size()) {
                    running = true;
                    startPending(pendingUpdates);
                } else {
                    index = 0;
                    pendingIndex = 0;
                    pendingUpdates.clear();
                    running = false;
                    downloading = false;
                    downloadingState.postValue(false);
                }
            }
        }
    }

    /**
     * Retries continue while entries remain and fewer than three times the pending count have been
     * submitted. For example, with 2 pending entries, at most 6 submissions are made.
     */
    public final void startPending(List<Updatable> pending) {
        // Retries are capped at three times the number of pending downloads
        if (pendingIndex < pendingUpdates.size() && retryCount < (pendingUpdates.size() * 3)) {
            CheckSDK.Request mRequest = new CheckSDK.Request();
            mRequest.setPackageId(pending.get(pendingIndex).getPackage_id());
            mRequest.setSDK(android.os.Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String arch = Build.SUPPORTED_ABIS[0];
                mRequest.setArch(arch);
            } else {
                String arch = Build.CPU_ABI;
                mRequest.setArch(arch);
            }
            mRequest.setDpi(String.valueOf(getResources().getDisplayMetrics().densityDpi));
            ApiHelper.checkSDKCall(mRequest).enqueue(new Callback<CheckSDK.Response>() {
                @Override
                public void onResponse(retrofit2.Call<CheckSDK.Response> call, Response<CheckSDK.Response> response) {
                    // Retry responses are ignored once the retry pass has been cancelled.
                    if (!running) {
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        pending.get(pendingIndex).setDownload_url(ConstHelper.URL_FILE_HOST+ response.body().getLink());
                        String downloadUrl = pending.get(pendingIndex).getDownload_url();
                        String fileName = pending.get(pendingIndex).getApp_name();
                        packageId = pending.get(pendingIndex).getPackage_id();
                        String parentPath = com.huxq17.download.utils.Util.getPumpCachePath(downloaderService.this);
                        String path = resolveDownloadPath(parentPath, fileName);
                        if (path == null) {
                            Log.d("serviceInfo", "invalid file name: " + fileName);
                            pendingIndex++;
                            startPending(pending);
                            return;
                        }
                        Pump.newRequest(downloadUrl, path).threadNum(5).submit();
                        Random random = new Random();
                        int notId = random.nextInt();
                        // A notification, and thus startForeground, only happens when the entry
                        // carries earlier DownloadInfo. Its bar resumes from that stored progress.
                        if (pending.get(pendingIndex).getDownloadInfo() != null) {
                            startDownloadNotification(notId, fileName, packageId, downloadUrl, pending.get(pendingIndex).getDownloadInfo().getProgress());
                        }
                        retryCount++;
                    } else {
                        pendingIndex++;
                        startPending(pending);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<CheckSDK.Response> call, Throwable t) {
                    Log.d("serviceInfo", "onFailure: " + t.getMessage());
                    // A failed lookup moves to the next pending entry, unless the pass has already
                    // been cancelled.
                    if (running) {
                        pendingIndex++;
                        startPending(pending);
                    }
                }
            });
        } else {
            // Ending the retry pass resets both passes and also clears the app-wide downloading
            // flag.
            index = 0;
            pendingIndex = 0;
            pendingUpdates.clear();
            running = false;
            downloading = false;
            AvvalMarket.appManager.setDownloadingUpdates(false);
            downloadingState.postValue(false);
        }
    }

    /**
     * Returns the absolute path for the file inside parentPath, or null. For example, a name like
     * "../x" canonicalizes outside the cache directory and is rejected. Appending the separator
     * stops "/cache/pump2/a" from matching a base of "/cache/pump". A null name or an I/O error
     * while canonicalizing also gives null.
     */
    private static String resolveDownloadPath(String parentPath, String fileName) {
        if (fileName == null) {
            return null;
        }
        File target = new File(parentPath, fileName);
        try {
            String basePath = new File(parentPath, ".").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!target.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return target.getAbsolutePath();
    }

    /**
     * The Pump listener is enabled before the notification is recorded, so progress for this URL
     * can be matched to it. Every call replaces the service's foreground notification with the
     * newest download.
     */
    public void startDownloadNotification(int notifId, String title, String packageName, String url, int progress) {

        if (!downloadListener.isEnable()) {
            downloadListener.enable();
        }

        // The notification entry is keyed by its URL, so findNotificationByUrl can find it again
        // from Pump's DownloadInfo.
        UpdateNotification notification = new UpdateNotification(notifId, title, packageName, url, DownloadInfo.Status.RUNNING, progress);
        notifications.add(notification);
        packageId = packageName;
        Intent intent = new Intent(downloaderService.this, MainActivity.class);
        intent.putExtra("hasNotif", true);
        intent.putExtra("packageId", packageName);
        // Tapping opens MainActivity in a fresh task with the package id. notifId is used as the
        // request code to keep each download's extras separate.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent1 = PendingIntent.getActivity(downloaderService.this, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder = new NotificationCompat.Builder(downloaderService.this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.icon_notif);
        // The content text is a fixed Persian label followed by the app name.
        notificationBuilder.setContentText((CharSequence) ("در حال دانلود " + title));
        notificationBuilder.setVibrate((long[]) null);
        notificationBuilder.setContentIntent(pendingIntent1);
        notificationBuilder.setProgress(100, progress, false);

        if (notificationHelper == null) {
            notificationHelper = NotificationManagerCompat.from(downloaderService.this);
        }

        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        if (myKM != null && myKM.isKeyguardLocked()) {
            notificationBuilder.setPriority(Notification.FLAG_ONGOING_EVENT);
        }

        Notification notification1 = notificationBuilder.build();
        notificationHelper.notify(notifId, notification1);
        // Foreground state lets the service keep downloading while the app is in the background.
        startForeground(notifId, notification1);
        Log.d("serviceInfo", "CreateNotification " + title);
    }

    /**
     * If no entry matches the URL, id stays 0 and that id is cancelled instead.
     * stopForeground(true) also removes whatever notification made the service foreground.
     */
    public void cancelNotification(DownloadInfo info) {

        int id = 0;
        if (findNotificationByUrl(info) != null) {
            id = findNotificationByUrl(info).getNotifId();
        }
        if (notificationHelper == null) {
            notificationHelper = NotificationManagerCompat.from(downloaderService.this);
        }
        notificationHelper.cancel(id);
        stopForeground(true);
        removeNotification(id);
        Log.d("serviceInfo", "CancelNotification " + info.getName());
    }

    /**
     * The last match is recorded and removed after the loop, because removing during a for-each
     * over the list would throw ConcurrentModificationException.
     */
    public final void removeNotification(int id) {
        UpdateNotification ns = null;
        for (UpdateNotification n : notifications) {
            if (n.getNotifId() == id) {
                ns = n;
            }
        }
        if (ns != null) {
            notifications.remove(ns);
        }
    }

    /**
     * Returns the first entry with the same URL, so if one URL was started twice, the older entry
     * wins.
     */
    public final UpdateNotification findNotificationByUrl(DownloadInfo info) {
        for (UpdateNotification n : notifications) {
            if (n.getDownloadUrl().equals(info.getUrl())) {
                return n;
            }
        }
        return null;
    }

    /**
     * The whole notification is rebuilt for each update. FLAG_CANCEL_CURRENT replaces the earlier
     * tap intent. notificationHelper must already be set, which startDownloadNotification
     * guarantees.
     */
    public final void updateNotification(int progress, UpdateNotification notification) {

        notification.setProgress(progress);
        Intent intent = new Intent(downloaderService.this, MainActivity.class);
        intent.putExtra("hasNotif", true);
        intent.putExtra("packageId", notification.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(downloaderService.this, notification.getNotifId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder = new NotificationCompat.Builder(downloaderService.this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.icon_notif);
        notificationBuilder.setContentText((CharSequence) ("در حال دانلود " + notification.getAppName()));
        notificationBuilder.setVibrate((long[]) null);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setProgress(100, progress, false);
        notificationHelper.notify(notification.getNotifId(), notificationBuilder.build());
        Log.d("serviceInfo", "onProgress: " + notification.getAppName() + " progress= " + progress);
    }

    /**
     * This Pump listener drives the download sequence. It only receives events after
     * startDownloadNotification enables it.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public boolean filter(DownloadInfo downloadInfo) {
            return super.filter(downloadInfo);
        }

        @Override
        public void onProgress(int progress) {
            UpdateNotification notification = findNotificationByUrl(getDownloadInfo());
            if (notification != null) {
                // Progress only moves forward: with 40 stored, a report of 35 is ignored.
                if (notification.getProgress() < progress) {
                    updateNotification(progress, notification);
                }
            }
        }

        @Override
        public void onFailed() {
            super.onFailed();
            cancelNotification(getDownloadInfo());
            // Failed main-pass entries are queued for a retry. During the retry pass, index
            // already equals the list size, so nothing is added again.
            if (downloading && index < updatables.size()) {
                pendingUpdates.add(updatables.get(index));
            }
            // A failure moves on just as a success does, either in the main list or in the pending
            // list.
            if (downloading && !running) {
                index++;
                startNextDownload();
            } else if (running) {
                pendingIndex++;
                startPending(pendingUpdates);
            }
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
            cancelNotification(getDownloadInfo());
            // The finished file is handed to FileOpener, which opens it from its Pump cache path.
            String filePath = getDownloadInfo().getFilePath();
            FileOpener.FileOpenHandler fileHandler = FileOpener.with(downloaderService.this);
            fileHandler.setFilePath(filePath);
            fileHandler.open();
            Log.d("serviceInfo", "onSuccess: download complete: " + getDownloadInfo().getName());
            // The next download is started before reporting completion. packageId still names this
            // download here, because the next checkSDK answer arrives through an asynchronous
            // callback.
            if (downloading && !running) {
                index++;
                startNextDownload();
            } else if (running) {
                pendingIndex++;
                startPending(pendingUpdates);
            }
            // The completed byte size is reported to the server. The result is only logged and
            // does not affect the sequence.
            ApiHelper.downloadComplete(packageId, String.valueOf(getDownloadInfo().getCompletedSize())).enqueue(new Callback<Boolean>() {
                @Override
                public void onResponse(retrofit2.Call<Boolean> call, Response<Boolean> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        Log.d("serviceInfo", "DownloadApiSuccess: " + response.body().toString());
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<Boolean> call, Throwable t) {
                    Log.d("serviceInfo", "DownloadApiFailure: " + t.getMessage());
                }
            });
        }
    };
}
