/*
 * Drives downloads from an app's details header through MainActivity under Robolectric, using a
 * DeviceHost that records started activities and services. A test signs in, opens details through
 * DeviceHost.openDetails, and taps a header button. It then calls runDownloadCommands so the
 * queued download commands are carried out. Results are read from the host's started intents, the
 * server's log and counters, files under StorageUtils.FILE_ROOT, and notifications. After each
 * test, held downloads are released and the host is closed, so neither carries into the next test.
 */
package com.hrm.android.market.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.hrm.android.market.R;
import com.hrm.android.market.core.GetUpdateAppsListService;
import com.hrm.android.market.core.NotificationBuilder;
import com.hrm.android.market.core.download_manager.services.DownloadService;
import com.hrm.android.market.core.download_manager.utils.StorageUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.login.LoginActivity;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.DeviceHost;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Downloads from an app's details header: install, open, uninstall, cancel; the rules it rests on. */
public class AppDownloadTest extends MarketTestBase {

    /**
     * JUnit makes a new instance for every test, so each test gets its own host and its own record
     * of started intents.
     */
    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServices() {
        server().releaseDownloads();
        host.close();
    }

    private MainActivity openDetails(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        // isShown also requires every parent to be visible, so this waits until the header is
        // really on screen, not just inflated.
        idleUntil(() -> activity.findViewById(R.id.buttonAppDetailInstall) != null
                && activity.findViewById(R.id.buttonAppDetailInstall).isShown(), 30000);
        return activity;
    }

    private Intent nextActivity(String action) {
        // The one-element array lets the lambda keep the match, since a lambda can only capture
        // effectively final locals; each poll asks the host for the next started activity with the
        // given action.
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = host.nextStartedActivity(i -> action.equals(i.getAction()))) != null, 30000);
        return found[0];
    }

    @Test
    public void installDownloadsTheApkHandsItToTheInstallerThenOpensAndUninstallsTheApp() {
        // Counts are taken before the test, so the later checks compare against this baseline plus
        // one, whatever earlier tests did to the same package.
        long downloads = server().downloadCount("com.example.weather");
        long installs = server().installCount("com.example.weather");
        DeviceHost.signIn("09121111111");
        ActivityController<MainActivity> controller = DeviceHost.openDetails("com.example.weather");
        MainActivity activity = openDetails(controller);
        assertTrue(showsText(activity, activity.getString(R.string.install)));

        activity.findViewById(R.id.buttonAppDetailInstall).performClick();
        // The click only queues the work; runDownloadCommands lets the download service carry it
        // out, after which an ACTION_VIEW with the APK MIME type hands the file to the installer.
        host.runDownloadCommands();
        Intent installer = nextActivity(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is stored as FILE_ROOT/<package>/<version>.apk, here version 15 of
        // com.example.weather.
        File apk = new File(StorageUtils.FILE_ROOT + "/com.example.weather/15.apk");
        assertTrue(apk.exists());
        assertTrue(server().requestLog().contains("GET /api/apps/com.example.weather/15.apk"));

        host.install("com.example.weather", 15);
        // After version 15 is installed on the host, pausing and resuming the activity is what the
        // test relies on for the screen to check again; the server then counts one more install
        // and exactly one more download.
        controller.pause().resume();
        idleUntil(() -> server().installCount("com.example.weather") == installs + 1, 30000);
        assertEquals(downloads + 1, server().downloadCount("com.example.weather"));
        idleUntil(() -> activity.findViewById(R.id.buttonAppDetailExecute).isShown(), 30000);
        assertTrue(showsText(activity, activity.getString(R.string.exe)));
        assertFalse("the APK goes once installed (no backup)", apk.exists());

        activity.findViewById(R.id.buttonAppDetailExecute).performClick();
        // Execute starts ACTION_MAIN in the app's package; uninstall starts ACTION_DELETE whose
        // data has the bare package name as its scheme-specific part.
        assertEquals("com.example.weather", nextActivity(Intent.ACTION_MAIN).getComponent().getPackageName());
        activity.findViewById(R.id.buttonAppDetailUnInstall).performClick();
        Intent uninstaller = nextActivity(Intent.ACTION_DELETE);
        assertEquals("com.example.weather", uninstaller.getData().getSchemeSpecificPart());
    }

    @Test
    public void cancelStopsARunningDownloadAndBringsBackTheInstallButton() {
        DeviceHost.signIn("09121111111");
        MainActivity activity = openDetails(DeviceHost.openDetails("com.example.recipes"));
        // Holding downloads keeps the transfer from finishing, so cancel is pressed while
        // DownloadService still reports a download and the notification under
        // DOWNLOAD_NOTIFICATION_ID is up.
        server().holdDownloads();
        activity.findViewById(R.id.buttonAppDetailInstall).performClick();
        host.runDownloadCommands();
        idleUntil(() -> DownloadService.isDownloading() && activity.findViewById(R.id.button_pause).isShown(), 30000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(notifications).getNotification(NotificationBuilder.DOWNLOAD_NOTIFICATION_ID) != null, 30000);

        activity.findViewById(R.id.button_cancel_download).performClick();
        // The cancel command runs before the held downloads are released, so the release cannot
        // complete 21.apk; the checks below expect install back, progress hidden, no notification,
        // no file and no installer.
        host.runDownloadCommands();
        server().releaseDownloads();
        idleFor(1000);
        assertTrue(activity.findViewById(R.id.buttonAppDetailInstall).isShown());
        assertFalse(activity.findViewById(R.id.layout_downloadProgress).isShown());
        assertFalse(DownloadService.isDownloading());
        assertNull(shadowOf(notifications).getNotification(NotificationBuilder.DOWNLOAD_NOTIFICATION_ID));
        assertFalse(new File(StorageUtils.FILE_ROOT + "/com.example.recipes/21.apk").exists());
        assertNull("no installer", host.nextStartedActivity(i -> Intent.ACTION_VIEW.equals(i.getAction())));
    }

    @Test
    public void anInstalledAppWithANewerVersionOffersAnUpdate() {
        // Version 11 is installed while the server offers 12. The update service runs only when
        // the test invokes it through the host, after MainActivity has asked for it. A non-null
        // list from Utility.getAvailableUpdateList marks that run as finished.
        host.install("com.example.notes", 11);
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> host.started(GetUpdateAppsListService.class).stream()
                .anyMatch(i -> GetUpdateAppsListService.ACTION_GET_UPDATE_APPS_LIST.equals(i.getAction())), 30000);
        host.runIntentService(GetUpdateAppsListService.class, GetUpdateAppsListService.ACTION_GET_UPDATE_APPS_LIST);
        idleUntil(() -> Utility.getAvailableUpdateList() != null, 30000);
        DeviceHost.signIn("09121111111");

        MainActivity activity = openDetails(DeviceHost.openDetails("com.example.notes"));
        // With an update available, the install button carries the update label while execute and
        // uninstall stay shown as for any installed app.
        assertTrue(showsText(activity, activity.getString(R.string.tab_update)));
        assertTrue(activity.findViewById(R.id.buttonAppDetailExecute).isShown());
        assertTrue(activity.findViewById(R.id.buttonAppDetailUnInstall).isShown());
        activity.findViewById(R.id.buttonAppDetailInstall).performClick();
        // The first DownloadService intent carries version 12's APK address in its "url" extra,
        // built from server().baseUrl().
        Intent update = host.started(DownloadService.class).get(0);
        assertEquals(server().baseUrl() + "/api/apps/com.example.notes/12.apk", update.getStringExtra("url"));
    }

    @Test
    public void aGuestIsSentToSignInBeforeAFreeDownload() {
        // There is no signIn here, so the install tap must start LoginActivity with the free-app
        // toast and start no DownloadService.
        MainActivity activity = openDetails(DeviceHost.openDetails("com.example.flashlight"));
        activity.findViewById(R.id.buttonAppDetailInstall).performClick();

        assertNotNull(host.nextStartedActivity(i -> LoginActivity.class.getName().equals(i.getComponent().getClassName())));
        assertEquals(activity.getString(R.string.enter_to_app_is_free), ShadowToast.getTextOfLatestToast());
        assertTrue(host.started(DownloadService.class).isEmpty());
    }

    @Test
    public void theWifiOnlySettingRefusesADownloadOverMobileData() {
        // The download network setting is "wifi" while wifi info is null and the active network is
        // mobile. The download must then be refused: install stays shown and 18.apk is never
        // requested.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_key_download_network), "wifi").commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        DeviceHost.signIn("09121111111");
        MainActivity activity = openDetails(DeviceHost.openDetails("com.example.wordgame"));

        activity.findViewById(R.id.buttonAppDetailInstall).performClick();
        host.runDownloadCommands();
        idleFor(1000);
        assertTrue(activity.findViewById(R.id.buttonAppDetailInstall).isShown());
        assertFalse(server().requestLog().contains("GET /api/apps/com.example.wordgame/18.apk"));
    }
}
