/*
 * Robolectric tests of what a CONNECTIVITY_ACTION broadcast sets going. This covers the
 * update-list and market-update checks of GetUpdateAppsListService, the CheckMciAppsService check,
 * and pausing downloads that may only use Wi-Fi. A DeviceHost records service starts, so tests
 * count the started intents by action and run a service only when they call runIntentService or
 * runDownloadCommands. Whether a check starts depends on shared preferences: the
 * update-notification setting, the download-network setting, and stored last-check times. The test
 * server's request log is shared, so request counts are always compared with a baseline taken at
 * the start.
 */
package com.hrm.android.market.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.hrm.android.core.DeviceManager;
import com.hrm.android.market.R;
import com.hrm.android.market.core.download_manager.services.DownloadService;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.DeviceHost;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** What a network change (or the update alarm) sets going. */
public class NetworkChangedRecieverTest extends MarketTestBase {

    /**
     * JUnit builds a new instance for each test, so each test gets its own host, closed in
     * stopServices.
     */
    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServices() {
        // This releases downloads held by holdDownloads before the host closes, so no download is
        // left waiting on the server.
        server().releaseDownloads();
        host.close();
    }

    private void networkChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to its receiver before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long started(Class<?> service, String action) {
        // A service can be started with several actions, so only starts carrying the given action
        // are counted.
        return host.started(service).stream().filter(i -> action.equals(i.getAction())).count();
    }

    /**
     * One connected NetworkInfo of the given type fills its own slot and the active network, while
     * the other slot is set to null. For TYPE_MOBILE the Wi-Fi slot becomes null.
     */
    private void connect(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_MOBILE ? info : null);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private static long requests(String prefix) {
        // Prefix matching counts a request whatever follows the given start, such as a query
        // string or a body.
        return server().requestLog().stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void goingOnlineStartsTheUpdateMarketAndOperatorAppChecksThenWaits() {
        // Baselines are taken because earlier tests may already have logged the same requests.
        long market = requests("GET /api/market/update"), updates = requests("POST /api/apps/multiUpdates");
        long mci = requests("GET /api/apps?page=1&pageSize=50&appType=all&filter=mci");
        // as after a restart of the process: the device id only in the settings, no agent header yet
        MainActivity.ASFID = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MainActivity.ASFID_KEY, "asf-7").commit();
        DeviceManager.getInstance().setMobileAgentHeaderValue(null);
        networkChanged();
        // The receiver reloads the device id from the settings and sets an agent header before
        // starting any check.
        assertEquals("asf-7", MainActivity.ASFID);
        assertNotNull(DeviceManager.getInstance().getMobileAgentHeaderValue());
        // The update list starts exactly once, while the market check only has to start at least
        // once.
        assertEquals(1, started(GetUpdateAppsListService.class, GetUpdateAppsListService.ACTION_GET_UPDATE_APPS_LIST));
        assertTrue(started(GetUpdateAppsListService.class, GetUpdateAppsListService.ACTION_GET_CHECK_MARKET_UPDATE) > 0);
        assertEquals(1, started(CheckMciAppsService.class, CheckMciAppsService.ACTION_CHECK_MCI_APPS));
        host.runIntentService(GetUpdateAppsListService.class);
        host.runIntentService(CheckMciAppsService.class);
        // All three requests must reach the server and all three last-check times must be saved,
        // which is what blocks the next round.
        idleUntil(() -> requests("GET /api/market/update") > market && requests("POST /api/apps/multiUpdates") > updates
                && requests("GET /api/apps?page=1&pageSize=50&appType=all&filter=mci") > mci
                && SharePrefUtility.getConfigLong(Utility.LAST_SHOWN_UPDATES_LIST_TIME, 0) > 0
                && SharePrefUtility.getConfigLong(Utility.LAST_SHOWN_MARKET_UPDATE_LIST_TIME, 0) > 0
                && SharePrefUtility.getConfigLong(CheckMciAppsService.LAST_CHECK_TIME, 0) > 0, 30000);
        // no updates: the apps check still says it is done, though the market check was queued after it
        idleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> GetUpdateAppsListService.ACTION_GET_UPDATE_APPS
                .equals(i.getAction()) && i.getBooleanExtra(GetUpdateAppsListService.EVENT_IS_UPDATE_DONE, false)), 10000);

        // With the check times just saved, a second network change starts neither service.
        networkChanged();
        assertEquals(0, host.started(GetUpdateAppsListService.class).size());
        assertEquals(0, host.started(CheckMciAppsService.class).size());
    }

    @Test
    public void withUpdateNotificationsOffOnlyTheMarketIsChecked() {
        // With update notifications off, the app update list is skipped, but the market check
        // still runs once.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_key_update_notification), false).commit();
        networkChanged();
        assertEquals(0, started(GetUpdateAppsListService.class, GetUpdateAppsListService.ACTION_GET_UPDATE_APPS_LIST));
        assertEquals(1, started(GetUpdateAppsListService.class, GetUpdateAppsListService.ACTION_GET_CHECK_MARKET_UPDATE));
    }

    @Test
    public void theMarketCheckedWithinADayIsNotCheckedAgainWithTheApps() {
        // A market check time of now counts as checked within the day, so only the apps list
        // starts.
        SharePrefUtility.SaveConfigLong(Utility.LAST_SHOWN_MARKET_UPDATE_LIST_TIME, System.currentTimeMillis());
        networkChanged();
        assertEquals(1, started(GetUpdateAppsListService.class, GetUpdateAppsListService.ACTION_GET_UPDATE_APPS_LIST));
        assertEquals(0, started(GetUpdateAppsListService.class, GetUpdateAppsListService.ACTION_GET_CHECK_MARKET_UPDATE));
    }

    @Test
    public void leavingWifiStopsDownloadsThatMayOnlyUseWifiOnceTheyHaveBeenQuietFor25Seconds() {
        // A signed-in user is set up before the download starts.
        DeviceHost.signIn("09353333333");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_key_download_network), "wifi").commit();
        connect(ConnectivityManager.TYPE_WIFI);
        // Held downloads stay open without finishing, so the download keeps running across the
        // network changes below.
        server().holdDownloads();
        DownloadUtils.startDownload(app, DownloadUtils.getDownloadApkPath("com.example.weather", 15), "weather",
                "free", "type-app", "com.example.weather");
        host.runDownloadCommands();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The download notification appearing is the sign that the download really started.
        idleUntil(() -> shadowOf(notifications).getNotification(NotificationBuilder.DOWNLOAD_NOTIFICATION_ID) != null, 30000);

        connect(ConnectivityManager.TYPE_MOBILE);
        networkChanged();
        host.runDownloadCommands();
        // The last progress report is less than 25 s old, so leaving Wi-Fi does not stop the
        // download yet.
        assertTrue("progress came less than 25 s ago", DownloadService.isDownloading());

        idleFor(26000); // the held download reports nothing more
        networkChanged();
        host.runDownloadCommands();
        // After 26 s with no progress the same change stops the service, and the stored download
        // is left paused rather than removed.
        assertFalse(DownloadService.isDownloading());
        List<com.hrm.android.market.core.download_manager.Download> downloads = DownloadUtils.getDownloads();
        assertTrue(downloads.get(0).isPaused());
    }
}
