/*
 * Searches from the launcher's toolbar and follows the results. A submitted query puts the results
 * screen on top and a tapped row opens that app's details. An empty query from the search button
 * is refused with a toast and no request. A server failure shows the failure screen, whose refresh
 * control repeats the search once the server is back.
 */
package com.hrm.android.market.search.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.hrm.android.market.R;
import com.hrm.android.market.app.view.AppDetailFragment;
import com.hrm.android.market.app.view.CallServerFailedFragment;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.ProgramTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchedAppsFragmentTest extends ProgramTestBase {

    @Test
    public void aWordFromTheToolbarListsTheMatchingAppsAndARowOpensItsDetails() {
        MainActivity activity = startAtHome();
        ((SearchView) activity.findViewById(R.id.search)).setQuery("شطرنج", true);
        idleUntil(() -> topScreen(activity) instanceof SearchedAppsFragment
                && textsIn(topScreen(activity).getView()).contains("شطرنج ایرانی"), 10000);

        tapRow(activity.findViewById(R.id.listView_search_apps), "شطرنج ایرانی");
        idleUntil(() -> topScreen(activity) instanceof AppDetailFragment
                && requests("GET /api/apps/com.example.chess/new") > 0, 10000);
    }

    @Test
    public void theSearchButtonRefusesAnEmptyQuery() {
        MainActivity activity = startAtHome();
        // Counts requests with an empty q before the tap, so any new empty search would show up as
        // a difference.
        long searches = requests("GET /api/apps?q=");
        activity.findViewById(R.id.searchButton).performClick();
        assertEquals(activity.getString(R.string.enter_search), ShadowToast.getTextOfLatestToast());
        assertEquals(searches, requests("GET /api/apps?q="));
    }

    @Test
    public void aServerErrorShowsTheFailureScreenWhoseRetrySearchesAgain() {
        MainActivity activity = startAtHome();
        server().setDown(true);
        try {
            ((SearchView) activity.findViewById(R.id.search)).setQuery("سودوکو", true);
            idleUntil(() -> topScreen(activity) instanceof CallServerFailedFragment, 10000);
            assertTrue(textsIn(topScreen(activity).getView()).contains(activity.getString(R.string.call_failed)));
        } finally {
            // Brought back up before the retry so the refresh can succeed, and in finally so a
            // failed wait still restores it.
            server().setDown(false);
        }
        // The refresh control on the failure screen reruns the same query.
        activity.findViewById(R.id.refresh).performClick();
        idleUntil(() -> topScreen(activity) instanceof SearchedAppsFragment
                && textsIn(topScreen(activity).getView()).contains("استاد سودوکو"), 10000);
    }
}
