/*
 * Checks that the bookmarks list on the newer menu screens shows the signed-in user's bookmarks
 * and opens an app's details. The bookmarks are created through ApiHelper calls for the signed-in
 * user, because these screens offer no star button. The test then goes from home to the user panel
 * and taps the entry labelled with the logout string, which here leads to MenuFragment. It opens
 * the bookmarks item and checks that only bookmarked apps are listed.
 */
package app.updates.ui;

import static com.hrm.android.market.testing.NewerScreens.clickText;
import static com.hrm.android.market.testing.NewerScreens.shown;
import static com.hrm.android.market.testing.NewerScreens.tapAndDraw;
import static com.hrm.android.market.testing.NewerScreens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.NewerScreens;

import org.junit.Test;

import app.details.AppDetailsFragment;

public class BookmarksFragmentTest extends MarketTestBase {

    @Test
    public void myBookmarkedAppsAreListedAndOpenTheirDetails() throws Exception {
        MainActivity main = NewerScreens.mainAs("09353333333");
        // bookmarks made with the app's own calls (the newer screens have no star button)
        assertTrue(ApiHelper.addBookmarkCall("com.example.chess").execute().isSuccessful());
        assertTrue(ApiHelper.addBookmarkCall("com.example.weather").execute().isSuccessful());
        // Waiting for the home listing makes sure the main screen has loaded before the navigation
        // below starts.
        idleUntil(() -> showsText(main, "پرفروش‌ها"), 20000);

        clickText(main, "پنل کاربری");
        idleUntil(() -> showsText(main, main.getString(R.string.logout)), 10000);
        clickText(main, main.getString(R.string.logout));
        // The test relies on the logout-labelled entry opening MenuFragment, not on a sign-out.
        idleUntil(() -> shown(main) instanceof MenuFragment, 5000);
        tapAndDraw(main.findViewById(R.id.bookmarks_item), () -> shown(main) instanceof BookmarksFragment);
        idleUntil(() -> showsText(main, "شطرنج ایرانی"), 10000);
        // This app was never bookmarked; its absence shows the list is not the whole catalogue.
        assertFalse(showsText(main, "استاد سودوکو"));

        tapText(main, "شطرنج ایرانی", () -> shown(main) instanceof AppDetailsFragment);
        assertTrue(shown(main) instanceof AppDetailsFragment);
        // The details screen must receive the bookmarked package as its packageId argument.
        assertEquals("com.example.chess", shown(main).getArguments().getString("packageId"));
    }
}
