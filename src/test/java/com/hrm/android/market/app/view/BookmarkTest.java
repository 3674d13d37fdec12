/*
 * Checks bookmarks kept per user in BookmarkManager's preferences and their sync with the server's
 * bookmark endpoints. Details are opened through a market link and the bookmark view is tapped.
 * Results are read from the toast, from the preference list for a user key such as "guest", and
 * from the server's record for the account. Signing in goes through the navigation header to
 * LoginActivity. MainActivity is then rebuilt from the intent that ProgramUser.signIn returns.
 */
package com.hrm.android.market.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.android.material.navigation.NavigationView;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.utils.BookmarkManager;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.login.LoginActivity;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.ProgramUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Bookmark and unbookmark an app, as a guest and signed in, merged at login. */
public class BookmarkTest extends MarketTestBase {

    /**
     * JUnit runs this before every test, so each test starts from its own ProgramUser.newProcess
     * call.
     */
    @Before
    public void newProcess() {
        ProgramUser.newProcess();
    }

    @Test
    public void guestBookmarkIsKeptOnTheDeviceAndMergedWithTheServerListAtLogin() throws Exception {
        // The same user bookmarked another app on another device.
        String token = server().signIn("reza@example.com");
        // A bookmark for another package is put on the server directly by POST, with the user's
        // token in X-AUTH-TOKEN, so the login merge has a server entry to combine with.
        HttpURLConnection other = (HttpURLConnection) new URL(server().baseUrl() + "/api/users/"
                + server().userId("reza@example.com") + "/bookmarks/com.example.chess").openConnection();
        other.setRequestMethod("POST");
        other.setRequestProperty("X-AUTH-TOKEN", token);
        assertEquals(200, other.getResponseCode());

        MainActivity details = openByLink("com.example.recipes");
        details.findViewById(R.id.bookmark).performClick();
        assertEquals(details.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
        // Before login, the bookmark exists only in preferences under the "guest" key.
        assertEquals(list("com.example.recipes"), packages(BookmarkManager.getInstance(details).getBookmarksFromPreferences("guest")));

        ((NavigationView) details.findViewById(R.id.navigation_view)).getHeaderView(0).performClick();
        // The header tap starts LoginActivity; ProgramUser.signIn completes it with a phone number
        // and returns the intent that MainActivity is rebuilt from.
        Intent back = ProgramUser.signIn(ProgramUser.started(details, LoginActivity.class), "9122222222");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // After the merge, the server lists chess then recipes in that order, the user's
        // preferences hold both, the guest list is empty and the sync-success flag turns true.
        idleUntil(() -> server().appBookmarksOf("reza@example.com").contains("com.example.recipes"), 20000);

        assertTrue(server().requestLog().contains("GET /api/users/" + server().userId("reza@example.com") + "/bookmarks"));
        assertEquals(list("com.example.chess", "com.example.recipes"), server().appBookmarksOf("reza@example.com"));
        List<String> mine = packages(BookmarkManager.getInstance(main).getBookmarksFromPreferences("reza@example.com"));
        assertTrue(mine.contains("com.example.chess") && mine.contains("com.example.recipes"));
        assertTrue(BookmarkManager.getInstance(main).getBookmarksFromPreferences("guest").isEmpty());
        idleUntil(() -> SharePrefUtility.getConfigBoolean(BookmarkManager.PREFERENCES_KEY_BOOKMARKED_SYNC_SUCCESS, false), 10000);
    }

    @Test
    public void signedInToggleAddsAndRemovesTheBookmarkOnTheServer() {
        // This first activity only serves to sign in; details are then opened in a new
        // MainActivity so it runs as the signed-in user.
        MainActivity launcher = openByLink("com.example.weather");
        ((NavigationView) launcher.findViewById(R.id.navigation_view)).getHeaderView(0).performClick();
        Intent back = ProgramUser.signIn(ProgramUser.started(launcher, LoginActivity.class), "9121111111");
        Robolectric.buildActivity(MainActivity.class, back).setup();

        MainActivity details = openByLink("com.example.weather");
        details.findViewById(R.id.bookmark).performClick();
        idleUntil(() -> server().appBookmarksOf("sara@example.com").contains("com.example.weather"), 10000);
        idleUntil(() -> details.getString(R.string.bookmark_added).equals(ShadowToast.getTextOfLatestToast()), 5000);

        // A second tap turns the bookmark off: a DELETE to its path, the removed toast, and the
        // current user's preference list no longer holds it.
        details.findViewById(R.id.bookmark).performClick();
        idleUntil(() -> !server().appBookmarksOf("sara@example.com").contains("com.example.weather"), 10000);
        idleUntil(() -> details.getString(R.string.bookmark_removed).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(server().requestLog().contains("DELETE /api/users/" + server().userId("sara@example.com") + "/bookmarks/com.example.weather"));
        assertFalse(packages(BookmarkManager.getInstance(details).getBookmarksFromPreferences()).contains("com.example.weather"));
    }

    private MainActivity openByLink(String packageId) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // Only the bookmark view is waited for; the short idle after it lets its state load before
        // a test taps it.
        idleUntil(() -> activity.findViewById(R.id.bookmark) != null, 20000);
        idleFor(300);
        return activity;
    }

    private static List<String> packages(List<App> apps) {
        // Keeps the order of the apps, so the result can be compared with equals.
        List<String> ids = new ArrayList<>();
        for (App app : apps) {
            ids.add(app.getPackageId());
        }
        return ids;
    }

    private static List<String> list(String... ids) {
        // Builds an ArrayList, which equals another list with the same items in the same order.
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            list.add(id);
        }
        return list;
    }
}
