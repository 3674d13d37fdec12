/*
 * Checks the installed-apps list reached from the user panel. Packages are placed on the device
 * through the base class's install helper or the shadow package manager. openInstalled signs in
 * and walks to the list. rowButton finds a row's action button by the package name the row shows.
 * A tap on that button either starts the package's launch activity or, for a package with no
 * launcher, shows a toast and starts nothing.
 */
package app.updates.ui;

import static com.hrm.android.market.testing.NewerScreens.tapAndDraw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.NewerScreens;
import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InstalledAppsTest extends SignedInNewerTestBase {

    @Test
    public void installedAppsAreListedAndOneOpensOnATap() {
        install("com.example.notes", 10);
        install("com.example.sudoku", 30);
        MainActivity main = openInstalled("09126000501");
        idleUntil(() -> showsText(main, "com.example.notes") && showsText(main, "com.example.sudoku"), 20000);
        rowButton(main, "com.example.sudoku").performClick();
        // The launch intent goes through the application, so it is read from the application's
        // shadow and not from the activity's.
        Intent launch = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("com.example.sudoku", launch.getComponent().getPackageName());
    }

    @Test
    public void anAppWithoutALauncherScreenGetsAToastInstead() {
        // This PackageInfo declares no activities, so the package manager has no launch intent for
        // it; that is the case the toast covers.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.keyboard";
        info.versionCode = 3;
        shadowOf(context().getPackageManager()).installPackage(info);
        MainActivity main = openInstalled("09126000502");
        idleUntil(() -> showsText(main, "com.example.keyboard"), 20000);
        rowButton(main, "com.example.keyboard").performClick();
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
        assertEquals("برنامه قابل اجرا نیست", ShadowToast.getTextOfLatestToast());
    }

    /** Signs in, then user panel, the "my programs" card (the third) and its installed apps row. */
    private MainActivity openInstalled(String phone) {
        MainActivity main = startSignedIn(phone, null);
        main.findViewById(R.id.nav_user_panel).performClick();
        idleUntil(() -> showsText(main, main.getString(R.string.logout)), 20000);
        NewerScreens.clickText(main, main.getString(R.string.logout));
        // Waiting for the item to exist first keeps tapAndDraw from receiving a null view.
        idleUntil(() -> main.findViewById(R.id.installed_apps_item) != null, 10000);
        // The list's RecyclerView appearing is taken as the sign that the installed-apps screen is
        // drawn.
        tapAndDraw(main.findViewById(R.id.installed_apps_item), () -> main.findViewById(R.id.videos_rv) != null);
        return main;
    }

    /**
     * Starts at the view that shows the name and climbs parent by parent until one contains
     * row_btn_action. That parent is taken to be the list row, and its button is returned.
     */
    private static Button rowButton(MainActivity main, String name) {
        View row = find(main.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.row_btn_action) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.row_btn_action);
    }
}
