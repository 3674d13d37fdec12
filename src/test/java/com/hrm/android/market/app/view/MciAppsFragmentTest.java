/*
 * Checks that the first home tab lists only the apps that match the mci filter. It clicks the tab
 * and waits until the recycler view shows three expected titles. It then checks that another app's
 * title is absent and that the filtered apps query was sent.
 */
package com.hrm.android.market.app.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hrm.android.market.R;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.main.view.tabLayout.CustomTabLayout;
import com.hrm.android.market.testing.ProgramTestBase;

import org.junit.Test;

import java.util.Arrays;

public class MciAppsFragmentTest extends ProgramTestBase {

    @Test
    public void theOperatorTabListsTheOperatorsApps() {
        MainActivity activity = startAtHome();
        CustomTabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(0).view.performClick();
        // Polls for up to ten seconds because the list fills asynchronously. The null check covers
        // the time before the tab has inflated its recycler view.
        idleUntil(() -> activity.findViewById(R.id.mci_recycler_view) != null && textsIn(activity.findViewById(R.id.mci_recycler_view))
                .containsAll(Arrays.asList("آشپزی خانگی", "پل کلمات", "چراغ قوه روشن")), 10000);
        assertFalse(textsIn(activity.findViewById(R.id.mci_recycler_view)).contains("یادداشت سریع"));
        // The query asks for page 1 with 180 items, all app types and the mci filter, and a count
        // above zero means it went out at least once.
        assertTrue(requests("GET /api/apps?page=1&pageSize=180&appType=all&filter=mci") > 0);
    }
}
