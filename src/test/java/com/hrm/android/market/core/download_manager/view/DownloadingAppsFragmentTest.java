/*
 * Drives downloads through the app-details install button and the downloads entry in the
 * navigation drawer. The server holds download bodies, so a download stays in progress until
 * released. DeviceHost runs the queued download service commands and records started activities,
 * which reveal the installer intent and the notification's target. The tests cover pausing and
 * resuming into one valid APK, opening the downloads tab from the progress notification, and a
 * queue where one download runs at a time and stop pauses them all.
 */
package com.hrm.android.market.core.download_manager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationView;
import com.hrm.android.market.R;
import com.hrm.android.market.core.NotificationBuilder;
import com.hrm.android.market.core.download_manager.services.DownloadService;
import com.hrm.android.market.core.download_manager.utils.StorageUtils;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.DeviceHost;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.zip.ZipFile;

/** Pause and resume of a download, and the download queue, through My apps' downloads tab. */
public class DownloadingAppsFragmentTest extends MarketTestBase {

    private final DeviceHost host = new DeviceHost();

    /**
     * Held downloads are released before the host closes, so any blocked transfer can end before
     * the next test.
     */
    @After
    public void stopServices() {
        server().releaseDownloads();
        host.close();
    }

    private static MainActivity startDownloadOf(String packageId) {
        // Opens the details straight to the package and waits for the install button, then taps it
        // to queue a download.
        MainActivity activity = DeviceHost.openDetails(packageId).get();
        idleUntil(() -> activity.findViewById(R.id.buttonAppDetailInstall) != null
                && activity.findViewById(R.id.buttonAppDetailInstall).isShown(), 30000);
        activity.findViewById(R.id.buttonAppDetailInstall).performClick();
        return activity;
    }

    private static void openDownloadsTab(MainActivity activity) {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // Runs the drawer's downloads item directly, without opening the drawer, then waits for
        // the list to show.
        drawer.getMenu().performIdentifierAction(R.id.downloads_list, 0);
        idleUntil(() -> activity.findViewById(R.id.listView_downloading_apps) != null
                && activity.findViewById(R.id.listView_downloading_apps).isShown(), 30000);
    }

    @Test
    public void aPausedDownloadIsResumedFromTheDownloadsTabAndInstalled() throws Exception {
        DeviceHost.signIn("09121111111");
        server().holdDownloads();
        MainActivity activity = startDownloadOf("com.example.sudoku");
        // Download commands run only when DeviceHost runs them, so this call is what starts the
        // transfer.
        host.runDownloadCommands();
        idleUntil(() -> DownloadService.isDownloading() && activity.findViewById(R.id.button_pause).isShown(), 30000);
        activity.findViewById(R.id.button_pause).performClick();
        host.runDownloadCommands();
        // Released after the pause, so the resumed download can fetch the rest in full.
        server().releaseDownloads();

        openDownloadsTab(activity);
        View list = activity.findViewById(R.id.listView_downloading_apps);
        idleUntil(() -> find(list, activity.getString(R.string.downloading_apps_paused)) != null, 30000);
        assertTrue(showsText(activity, "استاد سودوکو"));
        // Clicks the resume label on the paused row.
        find(list, activity.getString(R.string.downloading_apps_resume)).performClick();
        host.runDownloadCommands();

        Intent[] installer = new Intent[1];
        // The one-slot array lets the lambda keep the intent it finds; an ACTION_VIEW activity
        // start is the installer prompt.
        idleUntil(() -> (installer[0] = host.nextStartedActivity(i -> Intent.ACTION_VIEW.equals(i.getAction()))) != null, 30000);
        // the start of the resumed download has the downloads page made anew, with a new list
        idleUntil(() -> activity.findViewById(R.id.listView_downloading_apps) != null && find(activity.findViewById(
                R.id.listView_downloading_apps), activity.getString(R.string.downloading_apps_completed)) != null, 30000);
        // Opening the file as a zip and finding the manifest shows that the two parts joined into
        // one readable APK, stored at FILE_ROOT/package/version.apk.
        try (ZipFile apk = new ZipFile(new File(StorageUtils.FILE_ROOT + "/com.example.sudoku/30.apk"))) {
            assertNotNull("the resumed halves make one APK", apk.getEntry("AndroidManifest.xml"));
        }
    }

    @Test
    public void tappingTheProgressNotificationOpensTheDownloadsTab() {
        DeviceHost.signIn("09121111111");
        server().holdDownloads();
        MainActivity activity = startDownloadOf("com.example.notes");
        host.runDownloadCommands();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(notifications).getNotification(NotificationBuilder.DOWNLOAD_NOTIFICATION_ID) != null, 30000);
        Notification notification = shadowOf(notifications).getNotification(NotificationBuilder.DOWNLOAD_NOTIFICATION_ID);
        Context system = activity.getApplicationContext();
        // The notification's remote views are inflated into a real layout so that the click runs
        // the layout's action, which starts an activity with the action DOWNLOADING_APPS_FRAGMENT.
        notification.contentView.apply(system, new FrameLayout(system)).findViewById(R.id.layout_notification).performClick();
        Intent tapped = host.nextStartedActivity(i -> "DOWNLOADING_APPS_FRAGMENT".equals(i.getAction()));

        // The tapped intent launches a new MainActivity, which must open on the downloads tab
        // listing the downloading app.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        idleUntil(() -> opened.findViewById(R.id.listView_downloading_apps) != null
                && DeviceHost.textsUnder(opened.findViewById(R.id.listView_downloading_apps)).contains("یادداشت سریع"), 30000);
    }

    @Test
    public void downloadsRunOneAtATimeAndStopPausesThemAll() {
        DeviceHost.signIn("09121111111");
        server().holdDownloads();
        // Two downloads are queued; the list must show one queued while the other reaches 49 or 50
        // percent.
        startDownloadOf("com.example.chat");
        MainActivity activity = startDownloadOf("com.example.shooter");
        host.runDownloadCommands();
        openDownloadsTab(activity);
        View list = activity.findViewById(R.id.listView_downloading_apps);
        // the held answer's second quarter is in, so no progress comes after the stop
        idleUntil(() -> find(list, activity.getString(R.string.downloading_apps_queued)) != null
                && visibleTexts(activity).stream().anyMatch(t -> t.matches("(49|50) %")), 10000);
        assertTrue(showsText(activity, "گفتگوی خانوادگی"));

        activity.findViewById(R.id.button_downloading_apps_stop).performClick();
        host.runDownloadCommands();
        idleUntil(() -> activity.findViewById(R.id.button_downloading_apps_clear_history).isShown(), 30000);
        // After stop, both the running and the queued download show as paused, once the
        // clear-history button appears.
        assertEquals(2, visibleTexts(activity).stream()
                .filter(t -> t.equals(activity.getString(R.string.downloading_apps_paused))).count());
    }
}
