/*
 * Exercises the download service of the newer MainActivity against the test server. Each queued
 * Updatable is downloaded in turn and opens a package-installer intent, and the server's download
 * counts serve as proof. installerFiles drains the application's started-activity queue and keeps
 * the last path segment of each install intent, which the tests compare with app names. The tests
 * cover a plain queue, an empty link together with a name that climbs out of the folder, a failure
 * retried after the rest of the queue, and a server that is down.
 */
package com.hrm.android.market.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Model.Updatable;
import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloaderServiceTest extends SignedInNewerTestBase {

    /**
     * Only the name and package id are set; every other field keeps its default.
     */
    private static Updatable item(String name, String packageId) {
        Updatable u = new Updatable();
        u.setApp_name(name);
        u.setPackage_id(packageId);
        return u;
    }

    private List<String> installerFiles() {
        List<String> files = new ArrayList<>();
        Intent next;
        // getNextStartedActivity removes each intent as it returns it, so each call yields only
        // activities started since the last one. The polling loops rely on this to gather results
        // without counting any twice.
        while ((next = shadowOf((Application) context()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_INSTALL_PACKAGE.equals(next.getAction())) {
                files.add(next.getData().getLastPathSegment());
            }
        }
        return files;
    }

    @Test
    public void theQueueDownloadsEachAppInTurnOpensItsInstallerAndReportsIt() {
        MainActivity main = startSignedIn("09121210031", null);
        // Counts are read before the queue starts, so the later checks of before + 1 depend only
        // on this test's downloads.
        long words = server().downloadCount("com.example.wordgame");
        long recipes = server().downloadCount("com.example.recipes");

        main.downloadService.startDownloads(Arrays.asList(item("پل کلمات", "com.example.wordgame"),
                item("آشپزی خانگی", "com.example.recipes")), 0);
        List<String> installed = new ArrayList<>();
        // Each poll adds only the new installer files, and the wait ends once both have arrived.
        idleUntil(() -> {
            installed.addAll(installerFiles());
            return installed.size() == 2;
        }, 30000);

        // Installers open in queue order, each named after its app.
        assertEquals(Arrays.asList("پل کلمات", "آشپزی خانگی"), installed);
        // The counts are awaited with their own timeout rather than asserted at once after the
        // installers.
        idleUntil(() -> server().downloadCount("com.example.wordgame") == words + 1
                && server().downloadCount("com.example.recipes") == recipes + 1, 10000);
        assertFalse(main.downloadService.downloading);
        assertFalse(main.downloadService.getDownloadingState().getValue());
        // each download had its notification on the service's channel, gone once it finished
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's channel id and name. Zero notifications left means each download's
        // notification was removed once it finished.
        assertEquals("Avval Market", notifications.getNotificationChannel("AMC").getName().toString());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aFailedDownloadIsRetriedOnceAfterTheQueueAndAnUnsafeFileNameIsSkipped() {
        MainActivity main = startSignedIn("09121210032", null);
        server().markPurchased("09121210032", "com.example.chess");
        // An empty link shows up in the log as GET /null; this baseline isolates the requests of
        // this test.
        int missingTries = count(server().requestLog(), "GET /null");

        // the server has no such app (its link is empty), and a name that would leave the folder
        main.downloadService.startDownloads(Arrays.asList(item("ناموجود", "com.example.missing"),
                item("../بیرون", "com.example.wordgame"), item("شطرنج ایرانی", "com.example.chess")), 0);
        List<String> installed = new ArrayList<>();
        idleUntil(() -> {
            installed.addAll(installerFiles());
            return !main.downloadService.downloading;
        }, 30000);

        // Only the chess app reaches an installer. The missing app fails its tries, and the item
        // whose name starts with "../" gets no installer.
        assertEquals(Arrays.asList("شطرنج ایرانی"), installed);
        // Exactly two new /null requests: the try in queue order and the single retry after the
        // queue.
        assertEquals(2, count(server().requestLog(), "GET /null") - missingTries);
        // No file named after the part past "../" may exist in the folder one level above the Pump
        // cache path.
        assertFalse(new File(new File(com.huxq17.download.utils.Util.getPumpCachePath(main)).getParentFile(), "بیرون").exists());
    }

    @Test
    public void anItemRetriedAfterTheQueueIsReportedUnderItsOwnPackage() {
        MainActivity main = startSignedIn("09121210033", null);
        server().markPurchased("09121210033", "com.example.racer");
        String[] packages = {"com.example.chat", "com.example.racer", "com.example.notes"};
        long[] before = new long[3];
        for (int i = 0; i < 3; i++) {
            before[i] = server().downloadCount(packages[i]);
        }
        // Chat's first download fails, so chat is retried after the other two.
        server().failNextDownload("com.example.chat");

        main.downloadService.startDownloads(Arrays.asList(item("گفتگوی خانوادگی", packages[0]),
                item("مسابقه در کویر", packages[1]), item("یادداشت سریع", packages[2])), 0);
        List<String> installed = new ArrayList<>();
        idleUntil(() -> {
            installed.addAll(installerFiles());
            return installed.size() == 3;
        }, 30000);

        // The retried chat item comes third, and its installer carries chat's own name.
        assertEquals("گفتگوی خانوادگی", installed.get(2));
        // Once chat's count has risen, every package must show exactly one more download. The
        // retry was therefore counted under chat, and no other package was counted twice.
        idleUntil(() -> server().downloadCount(packages[0]) == before[0] + 1, 10000);
        for (int i = 0; i < 3; i++) {
            assertEquals(packages[i], before[i] + 1, server().downloadCount(packages[i]));
        }
    }

    @Test
    public void whenTheServerFailsTheQueueEndsAndTheDownloadingStateIsCleared() {
        MainActivity main = startSignedIn("09121210034", null);
        // try/finally brings the server back up even if the wait fails, so later tests find it
        // running.
        server().setDown(true);
        try {
            main.downloadService.startDownloads(Arrays.asList(item("پل کلمات", "com.example.wordgame"),
                    item("آشپزی خانگی", "com.example.recipes")), 0);
            idleUntil(() -> !main.downloadService.downloading, 10000);
        } finally {
            server().setDown(false);
        }
        // Both the downloading field and the state the service exposes must be false when a failed
        // queue ends.
        assertFalse(main.downloadService.getDownloadingState().getValue());
    }

    /**
     * Counts exact matches only; a log line with anything extra is not counted.
     */
    private static int count(List<String> log, String entry) {
        int n = 0;
        for (String line : log) {
            if (line.equals(entry)) {
                n++;
            }
        }
        return n;
    }
}
