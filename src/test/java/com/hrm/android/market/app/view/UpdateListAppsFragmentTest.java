/*
 * Exercises the apps-update flow on a simulated device where three packages are installed at fixed
 * versions before each test. launchAndCheck starts MainActivity, waits for the home screen and for
 * a recorded start of the update-check service, then runs that service by hand so the badge
 * appears. Tests then read the badge count and the update notification, open the update tab
 * through the badge, and drive its rows, the update-all button and each row's pop-up menu. The
 * list helpers reach the fragment through the static getInstanse accessor, so they only work after
 * openUpdateTab. Teardown releases held downloads and closes the host.
 */
package com.hrm.android.market.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.core.GetUpdateAppsListService;
import com.hrm.android.market.core.NotificationBuilder;
import com.hrm.android.market.core.download_manager.services.DownloadService;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.DeviceHost;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The update check, its badge and notification, and the update tab. */
public class UpdateListAppsFragmentTest extends MarketTestBase {

    /**
     * Shared by setup, tests and teardown; JUnit builds a new test instance per test, so each test
     * gets a fresh host.
     */
    private final DeviceHost host = new DeviceHost();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void olderVersionsInstalled() {
        host.install("com.example.notes", 11);
        host.install("com.example.sudoku", 29);
        host.install("com.example.flashlight", 7);
    }

    @After
    public void stopServices() {
        // Lets any download held by holdDownloads run to its end, so nothing stays blocked after
        // the test.
        server().releaseDownloads();
        host.close();
    }

    /** The launcher's home screen, after the apps-update check it started has run. */
    private void launchAndCheck() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits up to 30 seconds for the home screen text and for a recorded start of the update
        // service with the list action. The service is run only after that, so the test shows the
        // activity asked for the check rather than starting it itself.
        idleUntil(() -> showsText(activity, "دیکشنری فارسی") && host.started(GetUpdateAppsListService.class).stream()
                .anyMatch(i -> GetUpdateAppsListService.ACTION_GET_UPDATE_APPS_LIST.equals(i.getAction())), 30000);
        host.runIntentService(GetUpdateAppsListService.class, GetUpdateAppsListService.ACTION_GET_UPDATE_APPS_LIST);
        View badge = activity.findViewById(R.id.actionbar_relative);
        // The badge container becomes shown once the check has found updates, which signals that
        // the result reached the activity.
        idleUntil(() -> badge.isShown(), 30000);
    }

    private UpdateListAppsFragment openUpdateTab() {
        // Clicking the badge opens the update tab. The helper waits until the static instance
        // exists, is resumed and has at least one adapter row, then returns it.
        activity.findViewById(R.id.actionbar_relative).performClick();
        idleUntil(() -> UpdateListAppsFragment.getInstanse() != null && UpdateListAppsFragment.getInstanse().isResumed()
                && rowTitles().size() > 0, 30000);
        return UpdateListAppsFragment.getInstanse();
    }

    private static ListView list(int id) {
        // Searches from the window's root view rather than the fragment's own view, so it also
        // finds lists such as the ignored-apps list.
        return UpdateListAppsFragment.getInstanse().getView().getRootView().findViewById(id);
    }

    private static List<String> rowTitles() {
        // Titles come from the adapter's data rather than from row views, so rows not laid out
        // still count; the result is empty while no adapter is set.
        List<String> titles = new ArrayList<>();
        UpdateListAppsFragment fragment = UpdateListAppsFragment.getInstanse();
        if (fragment.getAdapter() != null) {
            for (int i = 0; i < fragment.getAdapter().getCount(); i++) {
                titles.add(fragment.getAdapter().getItem(i).titleTranslate());
            }
        }
        return titles;
    }

    private static View row(ListView list, String title) {
        // Only child views the list has laid out are searched, so a row not rendered yet gives
        // null; callers poll with idleUntil for that reason.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.textViewTitle);
            if (text != null && title.equals(text.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Taps the item of the pop-up menu just shown. */
    private static void tapMenuItem(String title) {
        // The short idle lets the pop-up appear before the latest popup window is read.
        idleFor(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        View item = null;
        // When several children show the title, the last one is the one clicked.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (DeviceHost.textsUnder(items.getChildAt(i)).contains(title)) {
                item = items.getChildAt(i);
            }
        }
        items.performItemClick(item, items.getPositionForView(item), 0);
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null when the tree has
        // none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theCheckFindsTwoUpdatesAndOneIsUpdatedFromTheList() {
        launchAndCheck();
        // The badge reads 2 because two packages are offered updates; the third installed
        // package's title must be missing from the list below.
        assertEquals("2", ((TextView) activity.findViewById(R.id.textview_notifi_count)).getText().toString());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(NotificationBuilder.UPDATE_NOTIFICATION_ID));

        openUpdateTab();
        ListView updates = list(R.id.listView_update_apps);
        idleUntil(() -> row(updates, "یادداشت سریع") != null && row(updates, "استاد سودوکو") != null, 30000);
        assertFalse(rowTitles().contains("چراغ قوه روشن"));
        // The row's leftRel area starts the update. runDownloadCommands executes the queued
        // download service commands, and the test then waits for an ACTION_VIEW activity start.
        row(updates, "یادداشت سریع").findViewById(R.id.leftRel).performClick();
        host.runDownloadCommands();
        idleUntil(() -> host.nextStartedActivity(i -> Intent.ACTION_VIEW.equals(i.getAction())) != null, 30000);

        // Raising the installed version to 12 and cycling pause and resume makes the activity
        // recount, so the badge drops to 1 for the one package still behind.
        host.install("com.example.notes", 12);
        controller.pause().resume();
        idleUntil(() -> "1".equals(((TextView) activity.findViewById(R.id.textview_notifi_count)).getText().toString()), 30000);
    }

    @Test
    public void tappingTheUpdateNotificationOpensTheUpdateTab() {
        launchAndCheck();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(notifications).getNotification(NotificationBuilder.UPDATE_NOTIFICATION_ID) != null, 30000);
        Notification notification = shadowOf(notifications).getNotification(NotificationBuilder.UPDATE_NOTIFICATION_ID);
        Context system = activity.getApplicationContext();
        // Inflates the notification's expanded RemoteViews into a throwaway FrameLayout so its
        // layout can be clicked like a normal view. The click starts an activity with the
        // UPDATE_APPS_FRAGMENT action.
        View shown = notification.bigContentView.apply(system, new FrameLayout(system));
        shown.findViewById(R.id.layout_notification).performClick();
        Intent tapped = host.nextStartedActivity(i -> "UPDATE_APPS_FRAGMENT".equals(i.getAction()));

        // A new MainActivity built from the tapped intent must host the update tab. Comparing
        // getActivity with opened rules out the instance left over from the first activity.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        idleUntil(() -> UpdateListAppsFragment.getInstanse() != null && UpdateListAppsFragment.getInstanse().getActivity() == opened
                && rowTitles().contains("یادداشت سریع"), 30000);
    }

    @Test
    public void updateAllDownloadsEveryUpdateAndStopPausesThem() {
        launchAndCheck();
        UpdateListAppsFragment fragment = openUpdateTab();
        TextView updateAll = (TextView) fragment.getView().findViewById(R.id.update_all);
        assertEquals(activity.getString(R.string.updateall), updateAll.getText().toString());
        // Holding downloads on the server keeps the service busy while the button's stop state is
        // checked.
        server().holdDownloads();
        updateAll.performClick();
        // One DownloadService start for each of the two offered updates.
        assertEquals(2, host.started(DownloadService.class).size());
        host.runDownloadCommands();
        assertTrue(DownloadService.isDownloading());
        assertEquals(activity.getString(R.string.stop), updateAll.getText().toString());

        // A second click on the same button, which now reads stop, pauses both downloads. After
        // the commands run and a second of idle, nothing is downloading and the label is back to
        // update-all.
        updateAll.performClick();
        host.runDownloadCommands();
        idleFor(1000);
        assertFalse(DownloadService.isDownloading());
        assertEquals(activity.getString(R.string.updateall), updateAll.getText().toString());
    }

    @Test
    public void anIgnoredUpdateLeavesTheListUntilItIsOfferedAgain() {
        launchAndCheck();
        openUpdateTab();
        ListView updates = list(R.id.listView_update_apps);
        idleUntil(() -> row(updates, "استاد سودوکو") != null, 30000);
        row(updates, "استاد سودوکو").findViewById(R.id.context_menu).performClick();
        tapMenuItem("عدم نمایش به‌روزرسانی این برنامه");
        idleUntil(() -> !rowTitles().contains("استاد سودوکو"), 30000);
        ListView ignored = list(R.id.listView_ignored_apps);
        idleUntil(() -> row(ignored, "استاد سودوکو") != null, 30000);
        // Records the last check time before running the check again. Waiting for it to grow
        // proves the new check finished before the badge is read.
        long checked = SharePrefUtility.getConfigLong(Utility.LAST_SHOWN_UPDATES_LIST_TIME, 0);
        GetUpdateAppsListService.startActionGetUpdateAppsList(activity, GetUpdateAppsListService.UpdateType.APPS);
        host.runIntentService(GetUpdateAppsListService.class, GetUpdateAppsListService.ACTION_GET_UPDATE_APPS_LIST);
        idleUntil(() -> SharePrefUtility.getConfigLong(Utility.LAST_SHOWN_UPDATES_LIST_TIME, 0) > checked, 30000);
        idleFor(500);
        // The count stays at 1 after the new check, so the ignored package is left out of later
        // counts as well as out of the list.
        assertEquals("the next check does not bring it back", "1",
                ((TextView) activity.findViewById(R.id.textview_notifi_count)).getText().toString());
        assertFalse(rowTitles().contains("استاد سودوکو"));

        // The show-again item in the ignored list's row menu puts the package back into the update
        // list.
        row(list(R.id.listView_ignored_apps), "استاد سودوکو").findViewById(R.id.context_menu).performClick();
        tapMenuItem("نمایش دوباره به‌روزرسانی‌ها");
        idleUntil(() -> rowTitles().contains("استاد سودوکو"), 30000);
    }
}
