/*
 * Keeps static state that init fills: the application context and two in-memory lists, one of
 * unfinished downloads and one of finished downloads, read once from JSON in one SharedPreferences
 * file. The in-memory lists are the working copy; every change rewrites the whole list as JSON
 * under its key. Service commands are Intents to DownloadService carrying "type", "url", the
 * download type and id. A command the system refuses is logged and dropped. Until init runs, the
 * lists start empty, and a save with no context given writes nothing.
 */
package com.hrm.android.market.core.download_manager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hrm.android.market.app.App;
import com.hrm.android.market.core.download_manager.Download;
import com.hrm.android.market.core.download_manager.DownloadsList;
import com.hrm.android.market.core.download_manager.services.DownloadService;
import com.hrm.android.market.core.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Front of the download subsystem. Starting, pausing and cancelling a download sends a command
 * to DownloadService. The records of the downloads not yet finished (DownloadManager writes them)
 * and of the finished ones are kept here and in SharedPreferences, and the urls of everything the
 * market downloads or shows from its storage host are made here.
 */
public class DownloadUtils {

    /**
     * Same names as MainActivity.PREFERENCE_NAME_DOWNLOADING and
     * MainActivity.DOWNLOADS_PREFERENCE_KEY_DOWNLOADING.
     */
    private static final String PREFERENCE_NAME_DOWNLOADING = "com.hrm.android.market.core.download_manager.downloading";
    /**
     * Key of the JSON of the unfinished list.
     */
    private static final String DOWNLOADS_PREFERENCE_KEY_DOWNLOADING = "currentDownloadsList";
    /**
     * Key of the JSON of the finished list.
     */
    private static final String DOWNLOADS_PREFERENCE_KEY_RECENT = "recentDownloadsList";
    /**
     * Prefix completed by a list position, as in "download-url-2".
     */
    private static final String DOWNLOADS_PREFERENCE_KEY_URL = "download-url-";
    /**
     * Same as MainActivity.MARKET_PACKAGE_ID.
     */
    private static final String MARKET_PACKAGE_ID = "com.hrm.android.market";

    /**
     * Application context from init; save falls back to it when no context is given.
     */
    private static Context context;
    /**
     * Null until init or the first getter call.
     */
    private static DownloadsList downloads;
    private static DownloadsList recentDownloads;

    /**
     * Called once from the Application: sets StorageUtils.FILE_ROOT and loads the stored records.
     */
    public static void init(Context context) {
        DownloadUtils.context = context.getApplicationContext();
        StorageUtils.init(DownloadUtils.context);
        downloads = load(DOWNLOADS_PREFERENCE_KEY_DOWNLOADING);
        recentDownloads = load(DOWNLOADS_PREFERENCE_KEY_RECENT);
    }

    /**
     * The two lists and the stored urls all share this one private file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME_DOWNLOADING, Context.MODE_PRIVATE);
    }

    /**
     * A missing key, unparsable JSON or a JSON null all give an empty list; a parse error is
     * printed, not thrown.
     */
    private static DownloadsList load(String key) {
        DownloadsList list = null;
        String json = getPreferences(context).getString(key, null);
        if (json != null) {
            try {
                list = new Gson().fromJson(json, DownloadsList.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        return list != null ? list : new DownloadsList();
    }

    private static void save(Context context, String key, DownloadsList list) {
        // With neither a given nor a stored context, the change stays in memory only.
        Context appContext = context != null ? context : DownloadUtils.context;
        if (appContext == null) {
            return;
        }
        // apply writes in the background, so the call returns before the file is written.
        getPreferences(appContext).edit().putString(key, new Gson().toJson(list)).apply();
    }

    private static DownloadsList getDownloadsList() {
        // Created empty when init has not run; such a list is not read from preferences.
        if (downloads == null) {
            downloads = new DownloadsList();
        }
        return downloads;
    }

    private static DownloadsList getRecentDownloadsList() {
        if (recentDownloads == null) {
            recentDownloads = new DownloadsList();
        }
        return recentDownloads;
    }

    // ---- commands to DownloadService ----

    /**
     * Adds a download, or resumes it when the service already holds it paused. mode is "free" or
     * "nonefree"; type is Download.TYPE_APP, TYPE_BOOK or TYPE_MARKET; id the package or book id.
     */
    public static void startDownload(Context context, String url, String title, String mode, String type, String id) {
        // The title and mode travel as extras beside the common ones.
        Intent intent = getServiceIntent(context, DownloadService.TYPE_ADD, url, type, id);
        intent.putExtra("title", title);
        intent.putExtra("mode", mode);
        startService(context, intent);
    }

    public static void pauseDownload(Context context, String url, String title, String type, String id) {
        Intent intent = getServiceIntent(context, DownloadService.TYPE_PAUSE, url, type, id);
        intent.putExtra("title", title);
        startService(context, intent);
    }

    /**
     * Deletes the download from the service; a running download loses its partial file.
     */
    public static void cancelDownload(Context context, String url, String title, String id) {
        Intent intent = getServiceIntent(context, DownloadService.TYPE_DELETE, url, null, id);
        intent.putExtra("title", title);
        startService(context, intent);
    }

    /**
     * Pauses every queued and running download. Nothing is sent while nothing downloads.
     */
    public static void cancelAllDownload(Context context) {
        // When no download is running no intent is sent, so the service is not started just to
        // stop.
        if (DownloadService.isDownloading()) {
            startService(context, getServiceIntent(context, DownloadService.TYPE_STOP, null, null, null));
        }
    }

    /**
     * Leaves the service's foreground state; the downloads go on.
     */
    public static void stopServiceForeground(Context context) {
        startService(context, getServiceIntent(context, DownloadService.TYPE_STOP_FOREGROUND, null, null, null));
    }

    /**
     * Downloads every app of the stored update list except the market itself; the service runs
     * them one after another.
     */
    public static void startUpdateAll(Context context) {
        // No stored update list means nothing starts.
        CopyOnWriteArrayList<App> apps = Utility.getAvailableUpdateList();
        if (apps == null) {
            return;
        }
        for (App app : apps) {
            // Entries without a package id or version code are skipped, as is the market itself in
            // any letter case.
            if (app == null || app.getPackageId() == null || app.getVersionCode() == null
                    || MARKET_PACKAGE_ID.equalsIgnoreCase(app.getPackageId())) {
                continue;
            }
            // One TYPE_ADD command per app; the free flag becomes the "free" or "nonefree" mode.
            startDownload(context, getDownloadApkPath(app.getPackageId(), app.getVersionCode()),
                    app.titleTranslate(), app.isFree() ? "free" : "nonefree", Download.TYPE_APP, app.getPackageId());
        }
    }

    /**
     * Null url, type or id are still put as extras, so the service reads them back as null.
     */
    private static Intent getServiceIntent(Context context, int type, String url, String downloadType, String id) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadService.ACTION);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra(Download.DOWNLOAD_TYPE, downloadType);
        intent.putExtra(Download.DOWNLOAD_ID, id);
        return intent;
    }

    /**
     * Only IllegalStateException is caught; the command is then lost and nothing retries it.
     */
    private static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // From API 26 a service can't be started while the app is in the background.
            Log.d("DownloadUtils", "startService refused: " + e.getMessage());
        }
    }

    // ---- records ----

    /**
     * The record of an unfinished download with this url, or null.
     */
    public static Download getDownload(String url) {
        // downloadIndex gives a negative value when no record has this url.
        DownloadsList list = getDownloadsList();
        int index = list.downloadIndex(url);
        return index < 0 ? null : list.getDownload(index);
    }

    /**
     * Records of the unfinished downloads.
     */
    public static List<Download> getDownloads() {
        // A new ArrayList, so adding to or removing from it leaves the stored list alone; the
        // Download objects are shared.
        return new ArrayList<Download>(getDownloadsList().getDownloadsList());
    }

    /**
     * Replaces the record with the same url, or adds it.
     */
    public static void updateDownload(Download download, Context context) {
        // A null record is ignored and nothing is saved.
        if (download == null) {
            return;
        }
        CopyOnWriteArrayList<Download> list = getDownloadsList().getDownloadsList();
        // Records are matched by url, so a url has at most one record when every change goes
        // through this method.
        int index = getDownloadsList().downloadIndex(download.getURL());
        if (index < 0) {
            list.add(download);
        } else {
            list.set(index, download);
        }
        // The whole list is serialised again on every change.
        save(context, DOWNLOADS_PREFERENCE_KEY_DOWNLOADING, getDownloadsList());
    }

    public static void removeDownload(String url, Context context) {
        DownloadsList list = getDownloadsList();
        int index = list.downloadIndex(url);
        // An unknown url changes nothing and writes nothing.
        if (index >= 0) {
            list.getDownloadsList().remove(index);
            save(context, DOWNLOADS_PREFERENCE_KEY_DOWNLOADING, list);
        }
    }

    /**
     * Adds a finished download to the history, newest first, in place of an older one with the
     * same url.
     */
    public static void putRecentDownload(Context context, Download download) {
        DownloadsList list = getRecentDownloadsList();
        // Example: with history [B, A], putting A again gives [A, B].
        int index = list.downloadIndex(download.getURL());
        if (index >= 0) {
            list.getDownloadsList().remove(index);
        }
        list.getDownloadsList().add(0, download);
        save(context, DOWNLOADS_PREFERENCE_KEY_RECENT, list);
    }

    /**
     * The finished downloads, newest first.
     */
    public static List<Download> getRecentDownloads() {
        return new ArrayList<Download>(getRecentDownloadsList().getDownloadsList());
    }

    /**
     * Drops the finished downloads of this package or book id from the history.
     */
    public static void removeRecentDownloads(String id) {
        CopyOnWriteArrayList<Download> list = getRecentDownloadsList().getDownloadsList();
        // Iteration runs over a snapshot, so removal in the loop is allowed; records without an id
        // are kept, and a null id removes nothing.
        for (Download download : list) {
            if (download.getId() != null && download.getId().equalsIgnoreCase(id)) {
                list.remove(download);
            }
        }
        // No context is given, so the one stored by init is used.
        save(null, DOWNLOADS_PREFERENCE_KEY_RECENT, getRecentDownloadsList());
    }

    public static void clearRecentDownloads(Context context) {
        // The emptied list is saved, so the history stays empty after a restart.
        getRecentDownloadsList().getDownloadsList().clear();
        save(context, DOWNLOADS_PREFERENCE_KEY_RECENT, getRecentDownloadsList());
    }

    /**
     * Keeps the url of the running download at this position of DownloadManager's downloading
     * list; a position below 0 is not kept.
     */
    public static void storeURL(Context context, int index, String url) {
        // Positions below 0 are ignored, so no "download-url--1" key is written.
        if (index < 0) {
            return;
        }
        getPreferences(context).edit().putString(DOWNLOADS_PREFERENCE_KEY_URL + index, url).apply();
    }

    public static void clearURL(Context context, int index) {
        if (index < 0) {
            return;
        }
        // Removes the same "download-url-<index>" key storeURL writes.
        getPreferences(context).edit().remove(DOWNLOADS_PREFERENCE_KEY_URL + index).apply();
    }

    // ---- urls on the storage host ----

    /**
     * For example {storage}/api/apps/a.b/12.apk; its file is FILE_ROOT/a.b/12.apk.
     */
    public static String getDownloadApkPath(String packageId, int versionCode) {
        // The version code goes in as a whole number, so package a.b at version 12 gives
        // .../api/apps/a.b/12.apk.
        return Utility.getStorageUrl() + "/api/apps/" + packageId + "/" + versionCode + ".apk";
    }

    /**
     * The market's own APK; its file is FILE_ROOT/api/com.hrm.android.market.apk.
     */
    public static String getDownloadMarketApkPath() {
        return Utility.getStorageUrl() + "/api/market/" + MARKET_PACKAGE_ID + ".apk";
    }

    /**
     * A book's archive for "type-audio" (or "type-book"), for example {storage}/api/books/7/3.zip
     * with its file at FILE_ROOT/books/7/3.zip; an app's APK for any other type.
     */
    public static String getDownloadPath(String id, int version, String type) {
        // Any other type, null included, falls through to an app APK url.
        if ("type-audio".equalsIgnoreCase(type) || Download.TYPE_BOOK.equalsIgnoreCase(type)) {
            return Utility.getStorageUrl() + "/api/books/" + id + "/" + version + ".zip";
        }
        return getDownloadApkPath(id, version);
    }

    /**
     * A book's PDF, for example getPdfPath("books", "7") gives {storage}/api/books/7/7.pdf.
     */
    public static String getPdfPath(String directory, String id) {
        return Utility.getStorageUrl() + "/api/" + directory + "/" + id + "/" + id + ".pdf";
    }

    /**
     * An audio file, for example getAudiPath("audio", "7") gives {storage}/api/audio/7/7.mp3.
     */
    public static String getAudiPath(String directory, String id) {
        return Utility.getStorageUrl() + "/api/" + directory + "/" + id + "/" + id + ".mp3";
    }

    public static String getDownloadSmallIconPath(String packageId) {
        // Always the 128x128 icon.
        return Utility.getStorageUrl() + "/api/apps/" + packageId + "/icon/128x128.png";
    }

    public static String getDownloadSmallIconPathAudio(String id) {
        return Utility.getStorageUrl() + "/api/books/" + id + "/icon/128x128.png";
    }

    /**
     * The age-rating badge of this rating value.
     */
    public static String getDownloadRating(String esra) {
        // The rating value goes into the file name unchanged.
        return Utility.getStorageUrl() + "/contents/esra/" + esra + ".png";
    }

    /**
     * Screenshot number (from 1) of this kind ("mobile") of an app.
     */
    public static String getScreenshotPath(String packageId, String type, int number) {
        return Utility.getStorageUrl() + "/api/apps/" + packageId + "/screenshot/" + type + "/" + number + ".jpg";
    }

    public static String getScreenshotThumbPath(String packageId, String type, int number) {
        // Same as the screenshot url with a "thumb" folder before the number.
        return Utility.getStorageUrl() + "/api/apps/" + packageId + "/screenshot/" + type + "/thumb/" + number + ".jpg";
    }
}
