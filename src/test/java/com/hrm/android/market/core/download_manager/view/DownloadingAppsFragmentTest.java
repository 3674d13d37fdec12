package com.hrm.android.market.core.download_manager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.hrm.android.market.R;
import com.hrm.android.market.core.download_manager.services.DownloadService;
import com.hrm.android.market.core.download_manager.utils.StorageUtils;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.DeviceHost;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.zip.ZipFile;

/** Job O11's pause and resume, and background job B-O5's queue, through My apps' downloads tab. */
public class DownloadingAppsFragmentTest extends MarketTestBase {

    private final DeviceHost host = new DeviceHost();

    @After
    public void stopServices() {
        server().releaseDownloads();
        host.close();
    }

    private static MainActivity startDownloadOf(String packageId) {
        MainActivity activity = DeviceHost.openDetails(packageId).get();
        idleUntil(() -> activity.findViewById(R.id.buttonAppDetailInstall) != null
                && activity.findViewById(R.id.buttonAppDetailInstall).isShown(), 20000);
        activity.findViewById(R.id.buttonAppDetailInstall).performClick();
        return activity;
    }

    private static void openDownloadsTab(MainActivity activity) {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.downloads_list, 0);
        idleUntil(() -> activity.findViewById(R.id.listView_downloading_apps) != null
                && activity.findViewById(R.id.listView_downloading_apps).isShown(), 10000);
    }

    /** The visible view showing this text under the view, or null. */
    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPausedDownloadIsResumedFromTheDownloadsTabAndInstalled() throws Exception {
        DeviceHost.signIn("09121111111");
        server().holdDownloads();
        MainActivity activity = startDownloadOf("com.example.sudoku");
        host.runDownloadCommands();
        idleUntil(() -> DownloadService.isDownloading() && activity.findViewById(R.id.button_pause).isShown(), 10000);
        activity.findViewById(R.id.button_pause).performClick();
        host.runDownloadCommands();
        server().releaseDownloads();

        openDownloadsTab(activity);
        View list = activity.findViewById(R.id.listView_downloading_apps);
        idleUntil(() -> withText(list, activity.getString(R.string.downloading_apps_paused)) != null, 10000);
        assertTrue(showsText(activity, "استاد سودوکو"));
        withText(list, activity.getString(R.string.downloading_apps_resume)).performClick();
        host.runDownloadCommands();

        Intent[] installer = new Intent[1];
        idleUntil(() -> (installer[0] = host.nextStartedActivity(i -> Intent.ACTION_VIEW.equals(i.getAction()))) != null, 20000);
        idleUntil(() -> withText(list, activity.getString(R.string.downloading_apps_completed)) != null, 10000);
        try (ZipFile apk = new ZipFile(new File(StorageUtils.FILE_ROOT + "/com.example.sudoku/30.apk"))) {
            assertNotNull("the resumed halves make one APK", apk.getEntry("AndroidManifest.xml"));
        }
    }

    @Test
    public void downloadsRunOneAtATimeAndStopPausesThemAll() {
        DeviceHost.signIn("09121111111");
        server().holdDownloads();
        startDownloadOf("com.example.chat");
        MainActivity activity = startDownloadOf("com.example.shooter");
        host.runDownloadCommands();
        openDownloadsTab(activity);
        View list = activity.findViewById(R.id.listView_downloading_apps);
        idleUntil(() -> withText(list, activity.getString(R.string.downloading_apps_queued)) != null, 10000);
        assertTrue(showsText(activity, "گفتگوی خانوادگی"));

        activity.findViewById(R.id.button_downloading_apps_stop).performClick();
        host.runDownloadCommands();
        idleUntil(() -> activity.findViewById(R.id.button_downloading_apps_clear_history).isShown(), 10000);
        assertEquals(2, visibleTexts(activity).stream()
                .filter(t -> t.equals(activity.getString(R.string.downloading_apps_paused))).count());
    }
}
