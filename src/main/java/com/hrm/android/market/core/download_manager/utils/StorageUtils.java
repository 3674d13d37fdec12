/*
 * Finds the downloads root and turns paths under it into installer, uninstaller and launcher
 * intents. init sets FILE_ROOT once, and every later path (delete, getAudioPath, installAPK) is
 * built from it by string joining, so a call made before init uses the default external path.
 * internalStorage is set only by init, and isSDCardPresent reads it. installAPK rebuilds the APK's
 * path from the url and type through NetworkUtils, so it finds the file only when the download
 * wrote it to that same path.
 */
package com.hrm.android.market.core.download_manager.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.hrm.android.market.app.AppDetailsDto;

import java.io.File;

/**
 * Where downloads are kept, and the package installer, uninstaller and launcher for them.
 */
public class StorageUtils {

    /**
     * Root folder of every download, without a trailing slash: an app's APK is
     * FILE_ROOT/<packageId>/<versionCode>.apk, a book's archive FILE_ROOT/books/<id>/<version>.zip
     * and the market's own APK lies in FILE_ROOT/api/. init (called from DownloadUtils.init) moves
     * it to the app's own folder on external storage, or in internal storage when none is mounted.
     */
    public static String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/market/downloads";
    /**
     * Tells the system that the data is a package archive, so the package installer is the
     * activity that answers the view intent.
     */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Set only by init: true when no external files folder could be had. It stays false until init
     * runs.
     */
    private static boolean internalStorage = false;

    /**
     * The external folder is asked for only while storage is mounted, and getExternalFilesDir can
     * still return null. Either case falls back to the app's internal files folder. The result is
     * always "<root>/downloads" as an absolute path.
     */
    static void init(Context context) {
        File root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        // This is taken before the fallback below, so it records whether external storage was
        // unusable and not what root ends up as.
        internalStorage = root == null;
        if (root == null) {
            root = context.getFilesDir();
        }
        FILE_ROOT = new File(root, "downloads").getAbsolutePath();
    }

    /**
     * True when external storage is mounted, and always when the downloads are kept in internal
     * storage.
     */
    public static boolean isSDCardPresent() {
        return internalStorage || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates the root folder when it is missing, so calling this has a side effect. It is false
     * when the folder can't be made or isn't writable.
     */
    public static boolean isSdCardWrittenable() {
        File root = new File(FILE_ROOT);
        // The short-circuit calls mkdirs only when the folder does not exist yet.
        return (root.exists() || root.mkdirs()) && root.canWrite();
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns false when something could not
     * be deleted; a missing file counts as deleted.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // The children go first because File.delete fails on a non-empty folder. The &= keeps
        // going after a failed child and only records it.
        boolean deleted = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleted &= delete(child);
                }
            }
        }
        // file.delete() comes first in the && so the folder's own delete is always tried, even
        // when a child failed.
        return file.delete() && deleted;
    }

    /**
     * Removes the whole package folder, with every version's APK in it.
     */
    public static void deleteFileWithPackageId(String packageId) {
        delete(new File(FILE_ROOT + "/" + packageId));
    }

    /**
     * The market's own APK is the only file in FILE_ROOT/api.
     */
    public static void deleteAvvalMarketApkFromDevice() {
        delete(new File(FILE_ROOT + "/api"));
    }

    /**
     * The folder of a book's downloaded and extracted files.
     */
    public static String getAudioPath(String id) {
        return FILE_ROOT + "/books/" + id;
    }

    /**
     * Hands the downloaded APK of this download url to the package installer; url and type are
     * the ones the download was started with (type "type-market" for the market's own APK).
     * Nothing happens when the file is not there. From API 24 the file goes through the app's
     * FileProvider ("<package>.fileprovider").
     */
    public static void installAPK(Context context, String url, String type) {
        // The market's own APK has no package folder, so getFileDirectory gets an empty id for it.
        // Every other type takes the id from the url.
        String packageId = "type-market".equalsIgnoreCase(type) ? "" : NetworkUtils.getPackageIdFromUrl(url);
        // The directory part is joined to the file name with no separator added here.
        File file = new File(FILE_ROOT + "/" + NetworkUtils.getFileDirectory(type, packageId)
                + NetworkUtils.getFileNameFromUrl(url));
        if (!file.exists()) {
            Log.d("StorageUtils", "installAPK, file not found: " + file);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an Activity, and starting an activity from a
        // context that is not an Activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, APK_MIME_TYPE);
            // Without this grant the installer can't open the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
        }
        // When no app handles the intent, it is logged and nothing else happens.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void uninstallAPK(Activity activity, AppDetailsDto appData) {
        if (appData == null || appData.getApp() == null) {
            return;
        }
        // The system uninstaller asks the user to confirm. No result comes back here, so the
        // caller can't tell whether the app was removed.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + appData.getApp().getPackageId()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the app's launcher activity; an app without one is not started.
     */
    public static void runApp(Activity activity, AppDetailsDto appData) {
        if (appData == null || appData.getApp() == null) {
            return;
        }
        // This is null for a package that is not installed, as well as for one with no launcher
        // activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appData.getApp().getPackageId());
        if (intent == null) {
            Log.d("StorageUtils", "runApp, no launcher activity in " + appData.getApp().getPackageId());
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
