/*
 * Holds static helpers that need no shared state. Two of them compare the network settings with
 * the current connection: a Wi-Fi setting needs a Wi-Fi connection, while any other setting
 * accepts any network. The others take a download url apart. Each first drops the query and then
 * splits on '/', giving the file name, the folder before it and the version number, while the last
 * two turn a type and id into the partial file's path under the storage root.
 */
package com.hrm.android.market.core.download_manager.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.hrm.android.core.utility.ConnectivityUtil;
import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.core.download_manager.services.DownloadTask;
import com.hrm.android.market.settings.SettingsManager;
import com.hrm.android.market.settings.helpers.DownloadNetworkTypes;

/**
 * Download policy from the settings, and the parts of a download url. Download urls end in
 * .../<packageId or book id>/<file name>, for example .../api/apps/a.b/12.apk; see
 * DownloadUtils for how they are made.
 */
public class NetworkUtils {

    /**
     * With the setting on "Wi-Fi only" a Wi-Fi connection is needed; otherwise any connection.
     */
    public static boolean isDownLoadPossibleBySetting(Context context) {
        // Any setting other than Wi-Fi only accepts any available network.
        if (SettingsManager.getDownLoadApps(context) == DownloadNetworkTypes.WIFI) {
            return isWifiConnected(context);
        }
        return NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * With the update setting on "wifi" a Wi-Fi connection is needed; otherwise any connection.
     */
    public static boolean isUpdatePossibleBySetting(Context context) {
        if (SettingsManager.getUpdateAppsNetwork(context) == SettingsManager.UpdateNetworkTypes.wifi) {
            return isWifiConnected(context);
        }
        return NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * Wi-Fi is recognised by the connection type string starting with TYPE_WIFI and a colon.
     */
    private static boolean isWifiConnected(Context context) {
        // getConnectionType gives "type:subtype" of the active network, e.g. "1:0" for Wi-Fi.
        return ConnectivityUtil.isConnected(context)
                && ConnectivityUtil.getConnectionType(context).startsWith(ConnectivityManager.TYPE_WIFI + ":");
    }

    /**
     * The last path segment, without query: ".../a.b/12.apk?x=1" gives "12.apk".
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            // A null url gives an empty name, which getVersionFromUrl turns into 0.
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // With no slash, lastIndexOf gives -1 and the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The segment before the file name: ".../api/apps/a.b/12.apk" gives "a.b".
     */
    public static String getPackageIdFromUrl(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int end = path.lastIndexOf('/');
        // No slash, or only a leading one, gives ""; "a/12.apk" has end 1 and gives "a".
        if (end <= 0) {
            return "";
        }
        return path.substring(path.lastIndexOf('/', end - 1) + 1, end);
    }

    /**
     * The file name up to its first dot, as a number: ".../a.b/12.apk" gives 12; 0 when it is not
     * a number.
     */
    public static int getVersionFromUrl(String url) {
        String name = getFileNameFromUrl(url);
        int dot = name.indexOf('.');
        // "12.apk" becomes "12"; a name without a dot is parsed whole.
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        try {
            // Non-numeric or empty names, such as "release" or "", throw here and give 0.
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The folder of a download under StorageUtils.FILE_ROOT, with a trailing slash, as
     * DownloadManager lays them out: "<id>/" for an app, "books/<id>/" for a book and "api/" for
     * anything else (the market's own APK).
     */
    static String getFileDirectory(String type, String id) {
        // Only the literals "type-app" and "type-book" are matched in any case; a null or other
        // type gives "api/".
        return "type-app".equalsIgnoreCase(type) ? (id + "/")
                : "type-book".equalsIgnoreCase(type) ? ("books/" + id + "/") : "api/";
    }

    /**
     * The partly downloaded file of a download, relative to StorageUtils.FILE_ROOT: for example
     * "a.b/12.apk.download". DownloadManager deletes it when a running download is deleted.
     */
    public static String getFileSubDirectoryFromUrl(String url, String type, String id) {
        // The query of the url is dropped before the suffix is added.
        return getFileDirectory(type, id) + getFileNameFromUrl(url) + DownloadTask.TEMP_SUFFIX;
    }
}
