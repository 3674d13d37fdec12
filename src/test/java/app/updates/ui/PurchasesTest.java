/*
 * Covers the purchases screen, which has app and video tabs: paging, pull-to-refresh, the per-row
 * install, update or open label, and opening details. Purchases are seeded on the fake server by
 * phone, and installs on the device, before the screen is opened. openPurchases walks the user
 * panel to the tabbed screen and returns its apps page, whose list and fields the tests read
 * directly. Request counts come from the server's log and are compared with a baseline taken just
 * before each action, because earlier loads have already logged requests.
 */
package app.updates.ui;

import static com.hrm.android.market.testing.NewerScreens.pullDown;
import static com.hrm.android.market.testing.NewerScreens.tapAndDraw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.NewerScreens;
import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Test;

import app.details.AppDetailsFragment;
import app.details.VideoDetailsFragment;

public class PurchasesTest extends SignedInNewerTestBase {

    @Test
    public void purchasedAppsArePagedAndShowWhetherToInstallUpdateOrRun() {
        String phone = "09126000401";
        MainActivity main = startSignedIn(phone, null);
        // Eleven purchases are seeded. The first load stops at 10 rows, so the eleventh appears
        // only once page 2 is fetched.
        for (String app : new String[]{"com.example.notes", "com.example.dictionary", "com.example.flashlight", "com.example.recipes",
                "com.example.chat", "com.example.english", "com.example.weather", "com.example.sudoku", "com.example.racer",
                "com.example.chess", "com.example.wordgame"}) {
            server().markPurchased(phone, app);
        }
        install("com.example.notes", 10);
        install("com.example.flashlight", 7);
        PurchasedAppsFragment apps = openPurchases(main);
        idleUntil(() -> apps.purchasedApps.size() == 10, 20000);
        // Notes is installed at version 10 and is expected to read the update label. Dictionary is
        // not installed and reads the install label.
        assertEquals("بروزرسانی", buttonOf(main, "یادداشت سریع"));
        assertEquals(main.getString(R.string.install), buttonOf(main, "دیکشنری فارسی"));

        long pageOnes = pageOneRequests();
        // A pull must cause exactly one new page-1 request and end with the refresh indicator
        // cleared. The size check after it shows that a refresh replaces the rows instead of
        // appending them: the list holds 10, not 20.
        pullDown(apps.refreshLayout, () -> pageOneRequests() == pageOnes + 1 && !apps.refreshLayout.isRefreshing());
        assertEquals(pageOnes + 1, pageOneRequests());
        assertEquals(10, apps.purchasedApps.size());

        // Scrolling 400 pixels brings the flashlight row into view. That app is installed at
        // version 7 and is expected to read the open label.
        apps.recyclerView.scrollBy(0, 400);
        idleUntil(() -> find(main.getWindow().getDecorView(), "چراغ قوه روشن") != null, 5000);
        idleUntil(() -> buttonOf(main, "چراغ قوه روشن").equals(main.getString(R.string.open)), 10000);

        // A long scroll reaches the list's end, which must fetch page 2 and bring the list to 11.
        apps.recyclerView.scrollBy(0, 5000);
        idleUntil(() -> apps.purchasedApps.size() == 11, 20000);
        assertTrue(server().requestLog().contains("GET /api/v2/user/apps?page=2"));

        NewerScreens.clickText(main, "شطرنج ایرانی");
        idleFor(500);
        // Details replace the tab screen in fragment_placeholder, so the test reads that container
        // and not the tabs' child manager.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        assertTrue(shown instanceof AppDetailsFragment);
        assertEquals("com.example.chess", shown.getArguments().getString("packageId"));
    }

    @Test
    public void purchasedVideosTabListsTheVideosAndOpensOne() {
        String phone = "09126000402";
        MainActivity main = startSignedIn(phone, null);
        server().markPurchased(phone, "city-lights");
        server().markPurchased(phone, "silent-sea");
        openPurchases(main);
        NewerScreens.clickText(main, "ویدیوها");
        idleUntil(() -> showsText(main, "چراغ‌های شهر") && showsText(main, "دریای خاموش"), 20000);
        NewerScreens.clickText(main, "دریای خاموش");
        idleFor(500);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        assertTrue(shown instanceof VideoDetailsFragment);
        assertEquals("silent-sea", shown.getArguments().getString("videoSlug"));
    }

    @Test
    public void withNoPurchasesTheListSaysSoAndAPullFetchesNothing() {
        MainActivity main = startSignedIn("09126000403", null);
        PurchasedAppsFragment apps = openPurchases(main);
        // With no purchases the list shows the no_data message view in place of rows.
        idleUntil(() -> apps.messageView.getVisibility() == View.VISIBLE, 20000);
        assertEquals(main.getString(R.string.no_data), apps.messageView.getText().toString());
        long before = pageOneRequests();
        // The condition never becomes true, so the test does not wait for a refresh to end. The
        // only check is that no page-1 request was added.
        pullDown(apps.refreshLayout, () -> false);
        assertEquals(before, pageOneRequests());
    }

    /** User panel, the "my programs" card (the third), then its purchases row: the apps page of its tabs. */
    private PurchasedAppsFragment openPurchases(MainActivity main) {
        main.findViewById(R.id.nav_user_panel).performClick();
        idleUntil(() -> showsText(main, main.getString(R.string.logout)), 20000);
        NewerScreens.clickText(main, main.getString(R.string.logout));
        idleUntil(() -> main.findViewById(R.id.purchased_apps_item) != null, 10000);
        tapAndDraw(main.findViewById(R.id.purchased_apps_item), () -> main.findViewById(R.id.view_pager) != null);
        // The pause lets the ViewPager attach its child pages before they are searched.
        idleFor(500);
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page instanceof PurchasedAppsFragment) {
                return (PurchasedAppsFragment) page;
            }
        }
        // Fails the test when none of the tab pages is a PurchasedAppsFragment.
        throw new AssertionError("no purchased apps page in " + tabs);
    }

    /**
     * Counts only exact page-1 fetches, so page-2 requests and other calls do not disturb the
     * baselines.
     */
    private static long pageOneRequests() {
        return server().requestLog().stream().filter(r -> r.equals("GET /api/v2/user/apps?page=1")).count();
    }

    /**
     * Climbs from the title view to the first parent that holds btn_action and returns that
     * button's label.
     */
    private static String buttonOf(MainActivity main, String title) {
        View row = find(main.getWindow().getDecorView(), title);
        while (row.findViewById(R.id.btn_action) == null) {
            row = (View) row.getParent();
        }
        return ((Button) row.findViewById(R.id.btn_action)).getText().toString();
    }
}
