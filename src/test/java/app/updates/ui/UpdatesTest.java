/*
 * Covers the updates list and the user-panel badge. Apps are installed at older version codes than
 * the fake server offers, and the test then watches each row's action button, whose label doubles
 * as the download state: paused, running or finished. openUpdates signs in and walks to the list.
 * rowButton and label locate a row by its app title. holdDownloads makes the server stall
 * mid-transfer so that a running state can be observed. Each hold is paired with a
 * releaseDownloads in a finally block so that a failure cannot leave the server stalled for later
 * tests.
 */
package app.updates.ui;

import static com.hrm.android.market.testing.NewerScreens.tapAndDraw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.NewerScreens;
import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UpdatesTest extends SignedInNewerTestBase {

    @Test
    public void badgeOnTheUserPanelItemCountsTheAppsWithUpdates() {
        install("com.example.notes", 10);
        install("com.example.sudoku", 29);
        install("com.example.weather", 15);
        startSignedIn("09126000301", null);
        // updatesBadge is a static field on MainActivity, so it is read without holding an
        // activity.
        idleUntil(() -> MainActivity.updatesBadge.getVisibility() == View.VISIBLE, 20000);
        // Weather at version 15 alone produces no updates (see the empty-page test), so the count
        // of 2 comes from notes at 10 and sudoku at 29.
        assertEquals("2", MainActivity.updatesBadge.getText().toString());
    }

    @Test
    public void updatingOneAppDownloadsItAndOffersItsInstall() {
        install("com.example.chess", 9);
        install("com.example.wordgame", 17);
        MainActivity main = openUpdates("09126000302");
        // Chess is marked purchased before its download starts; the racer test shows that an app
        // left unmarked gets no APK request.
        server().markPurchased("09126000302", "com.example.chess");
        long downloads = server().downloadCount("com.example.chess");
        rowButton(main, "شطرنج ایرانی").performClick();
        idleUntil(() -> label(main, "شطرنج ایرانی").equals(main.getString(R.string.text_download_finished)), 20000);
        // Only chess was tapped, so the word game row must still read the paused label.
        assertEquals(main.getString(R.string.text_download_paused), label(main, "پل کلمات"));
        // The server-side download counter must rise by exactly one for the single tap.
        idleUntil(() -> server().downloadCount("com.example.chess") == downloads + 1, 10000);
        Intent install = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
    }

    @Test
    public void updateAllDownloadsEveryAppInTurn() {
        install("com.example.english", 8);
        install("com.example.shooter", 59);
        MainActivity main = openUpdates("09126000303");
        server().markPurchased("09126000303", "com.example.english");
        // action_image_view acts on every row at once. Here it starts the downloads, and in the
        // stop test a later tap raises a confirmation dialog.
        main.findViewById(R.id.action_image_view).performClick();
        String finished = main.getString(R.string.text_download_finished);
        idleUntil(() -> label(main, "انگلیسی در ۳۰ روز").equals(finished) && label(main, "مدافع آسمان").equals(finished), 30000);
        // Shooter is installed at 59 and the fetch is for 60.apk, the next version from the
        // server.
        assertTrue(server().requestLog().contains("GET /apps/com.example.shooter/60.apk"));
    }

    @Test
    public void stopAllAsksFirstThenStopsEveryDownload() {
        install("com.example.recipes", 20);
        install("com.example.flashlight", 6);
        MainActivity main = openUpdates("09126000304");
        server().holdDownloads();
        try {
            main.findViewById(R.id.action_image_view).performClick();
            idleUntil(() -> label(main, "آشپزی خانگی").equals(main.getString(R.string.text_download_running)), 20000);
            idleFor(1500); // the bytes the server sends before it holds arrive

            // A second tap while downloads run opens a dialog titled with the stop-downloads
            // string.
            main.findViewById(R.id.action_image_view).performClick();
            idleFor(200);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.title_stop_donwloads), ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
            // Going by this test, the positive button only closes the dialog and the download
            // keeps running.
            dialog.findViewById(R.id.buttonPositive).performClick();
            idleFor(200);
            assertFalse(dialog.isShowing());
            assertEquals(main.getString(R.string.text_download_running), label(main, "آشپزی خانگی"));

            main.findViewById(R.id.action_image_view).performClick();
            idleFor(200);
            // The negative button is the one that pauses every row, including flashlight.
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonNegative).performClick();
            idleFor(200);
            assertEquals(main.getString(R.string.text_download_paused), label(main, "آشپزی خانگی"));
            assertEquals(main.getString(R.string.text_download_paused), label(main, "چراغ قوه روشن"));
        } finally {
            server().releaseDownloads();
        }
        // After the server is released, the row must stay paused and no download_complete report
        // may be sent for recipes.
        idleFor(2000);
        assertEquals(main.getString(R.string.text_download_paused), label(main, "آشپزی خانگی"));
        assertFalse(server().requestLog().contains("POST /api/apps/com.example.recipes/download_complete"));
    }

    @Test
    public void aPausedDownloadResumesOnTheNextTap() {
        install("com.example.dictionary", 39);
        MainActivity main = openUpdates("09126000305");
        server().markPurchased("09126000305", "com.example.dictionary");
        server().holdDownloads();
        try {
            rowButton(main, "دیکشنری فارسی").performClick();
            idleUntil(() -> label(main, "دیکشنری فارسی").equals(main.getString(R.string.text_download_running)), 20000);
            NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
            // While the download is held, exactly one notification exists, and its text names the
            // app being downloaded.
            assertEquals(1, shadowOf(notifications).size());
            assertEquals("در حال دانلود دیکشنری فارسی", shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // A second tap on a running row pauses it. It happens inside the try block so the
            // release comes after the pause.
            rowButton(main, "دیکشنری فارسی").performClick();
        } finally {
            server().releaseDownloads();
        }
        idleUntil(() -> label(main, "دیکشنری فارسی").equals(main.getString(R.string.text_download_paused)), 20000);
        // The extra second shows the paused state holds after the held bytes are released, instead
        // of the download quietly finishing.
        idleFor(1000);
        assertEquals(main.getString(R.string.text_download_paused), label(main, "دیکشنری فارسی"));
        // A third tap resumes the download and runs it to the finished label.
        rowButton(main, "دیکشنری فارسی").performClick();
        idleUntil(() -> label(main, "دیکشنری فارسی").equals(main.getString(R.string.text_download_finished)), 20000);
    }

    @Test
    public void anUnboughtPricedAppGetsNoDownloadLink() {
        install("com.example.racer", 4);
        MainActivity main = openUpdates("09126000307");
        // Baseline of checksdk posts; the tap must add exactly one.
        long checks = checks();
        rowButton(main, "مسابقه در کویر").performClick();
        idleUntil(() -> checks() == checks + 1, 10000);
        // The pause gives any APK request time to appear before the log is checked for it.
        idleFor(1000);
        assertFalse(server().requestLog().stream().anyMatch(line -> line.startsWith("GET /apps/com.example.racer/")));
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withNoUpdatesThePageSaysSoAndTheBadgeStaysHidden() {
        install("com.example.weather", 15);
        MainActivity main = openUpdates("09126000306");
        idleUntil(() -> showsText(main, main.getString(R.string.updates_empty_text)), 20000);
        // With no updates the badge is GONE, not merely empty.
        assertEquals(View.GONE, MainActivity.updatesBadge.getVisibility());
    }

    /** Signs in, then user panel, the "my programs" card (the third) and its updates row. */
    private MainActivity openUpdates(String phone) {
        MainActivity main = startSignedIn(phone, null);
        main.findViewById(R.id.nav_user_panel).performClick();
        idleUntil(() -> showsText(main, main.getString(R.string.logout)), 20000);
        NewerScreens.clickText(main, main.getString(R.string.logout));
        idleUntil(() -> main.findViewById(R.id.updates_item) != null, 10000);
        tapAndDraw(main.findViewById(R.id.updates_item), () -> main.findViewById(R.id.recycler_view) != null);
        // The pause lets the list fill before rowButton starts searching it.
        idleFor(1000);
        return main;
    }

    private static long checks() {
        return server().requestLog().stream().filter("POST /api/apps/checksdk"::equals).count();
    }

    private static Button rowButton(MainActivity main, String title) {
        idleUntil(() -> find(main.getWindow().getDecorView(), title) != null, 20000);
        // The button is searched only inside the title's direct parent, so the title and the
        // button must sit in the same row layout.
        return ((View) find(main.getWindow().getDecorView(), title).getParent()).findViewById(R.id.button_action);
    }

    /**
     * The button's label is the row's only sign of its download state in these tests.
     */
    private static String label(MainActivity main, String title) {
        return rowButton(main, title).getText().toString();
    }
}
