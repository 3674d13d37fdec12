/*
 * Builds up a user's app state through the UI and checks that the My apps screen sorts it into its
 * tabs. installThroughDetails opens an app's details page, starts the download, lets DeviceHost
 * record the package as installed, and resumes the activity so the page sees the new package.
 * openMyApps opens the screen from the drawer and returns the resumed fragment, whose child list
 * fragments are then read for their texts.
 */
package com.hrm.android.market.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.hrm.android.market.R;
import com.hrm.android.market.core.download_manager.services.DownloadService;
import com.hrm.android.market.testing.DeviceHost;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;


/** My apps' installed, uninstalled (reinstall), bookmarked and purchased tabs. */
public class MyAppsFragmentTest extends MarketTestBase {

    /**
     * Phone number used both to sign in and as the server's key for purchases.
     */
    static final String USER = "09353333333";
    private final DeviceHost host = new DeviceHost();

    @After
    public void stopServices() {
        host.close();
    }

    /** Opens the app's details, installs it with the header's button, and lets the host install the APK. */
    private ActivityController<MainActivity> installThroughDetails(String packageId, int versionCode) {
        ActivityController<MainActivity> controller = DeviceHost.openDetails(packageId);
        MainActivity activity = controller.get();
        // Polls because the install button only shows once the details have loaded from the
        // server.
        idleUntil(() -> activity.findViewById(R.id.buttonAppDetailInstall) != null
                && activity.findViewById(R.id.buttonAppDetailInstall).isShown(), 30000);
        activity.findViewById(R.id.buttonAppDetailInstall).performClick();
        host.runDownloadCommands();
        // An ACTION_VIEW start means the download finished and the APK was handed to the
        // installer.
        idleUntil(() -> host.nextStartedActivity(i -> Intent.ACTION_VIEW.equals(i.getAction())) != null, 30000);
        host.install(packageId, versionCode);
        // Pausing and resuming makes the page look at installed packages again, which is what
        // swaps in the execute button waited on next.
        controller.pause().resume();
        idleUntil(() -> activity.findViewById(R.id.buttonAppDetailExecute).isShown(), 30000);
        return controller;
    }

    static MyAppsFragment openMyApps(MainActivity activity, int drawerItem) {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(drawerItem, 0);
        // One-element array so the lambda can pass the found fragment out, since a lambda may only
        // capture effectively final locals.
        MyAppsFragment[] shown = new MyAppsFragment[1];
        idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only a resumed instance counts, so a fragment still being added or left over
                // from earlier is skipped.
                if (f instanceof MyAppsFragment && f.isResumed()) {
                    shown[0] = (MyAppsFragment) f;
                }
            }
            return shown[0] != null;
        }, 30000);
        return shown[0];
    }

    @Test
    public void theTabsListInstalledUninstalledBookmarkedAndPurchasedApps() {
        DeviceHost.signIn(USER);
        server().markPurchased(USER, "com.example.chess");
        // Weather stays installed and is bookmarked; recipes is installed and then removed, so it
        // should move to the uninstalled tab.
        MainActivity weather = installThroughDetails("com.example.weather", 15).get();
        weather.findViewById(R.id.bookmark).performClick();
        ActivityController<MainActivity> recipes = installThroughDetails("com.example.recipes", 21);
        recipes.get().findViewById(R.id.buttonAppDetailUnInstall).performClick();
        host.uninstall("com.example.recipes");
        recipes.pause().resume();

        MyAppsFragment myApps = openMyApps(recipes.get(), R.id.myapps_installed);
        // Opening from the installed-apps item lands on the first page.
        assertEquals(0, myApps.getViewPager().getCurrentItem());
        idleUntil(() -> DeviceHost.textsUnder(myApps.getInstalledAppsListFragment().getView()).contains("هواشناسی آسمان"), 30000);
        // The removed app must not remain in the installed list.
        assertFalse(DeviceHost.textsUnder(myApps.getInstalledAppsListFragment().getView()).contains("آشپزی خانگی"));
        idleUntil(() -> DeviceHost.textsUnder(myApps.getBookmarkedAppsFragment().getView()).contains("هواشناسی آسمان"), 30000);
        idleUntil(() -> DeviceHost.textsUnder(myApps.getPurchasedAppsFragment().getView()).contains("شطرنج ایرانی"), 30000);

        View uninstalled = myApps.getUninstalledAppsListFragment().getView();
        idleUntil(() -> DeviceHost.textsUnder(uninstalled).contains("آشپزی خانگی"), 30000);
        View reinstall = uninstalled.findViewById(R.id.leftRel);
        assertTrue(DeviceHost.textsUnder(reinstall).contains(recipes.get().getString(R.string.downloadbutton)));
        reinstall.performClick();
        // Reinstalling from the uninstalled tab starts exactly one DownloadService.
        assertEquals(1, host.started(DownloadService.class).size());
        assertTrue(server().requestLog().contains("GET /api/billing/purchases"));
    }
}
