/*
 * Checks the category screens reached from the home tabs. Tapping a category row opens
 * CategoryFragment with one tab per filter, and each tab loads from its own apps or books request
 * for that category id. The ProgramTestBase helpers start at home, tap list rows, find the top
 * screen and count server requests. The assertions compare request counts before and after, which
 * shows what was served from the cache. Apps and games share one categories request, while audio
 * categories use the books endpoint.
 */
package com.hrm.android.market.category.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.hrm.android.market.R;
import com.hrm.android.market.main.view.CategoryFragment;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.ProgramTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class CategoryListFragmentTest extends ProgramTestBase {

    @Test
    public void aCategoryOfAppsOpensItsFourTabsOfThatCategorysApps() {
        MainActivity activity = startAtHome();
        activity.findViewById(R.id.apps).performClick();
        // The category list fills asynchronously, so a row can only be tapped once the ListView
        // has children.
        idleUntil(() -> activity.findViewById(R.id.listview) != null && ((ListView) activity.findViewById(R.id.listview)).getChildCount() > 0, 10000);
        tapRow(activity.findViewById(R.id.listview), "ابزارها");
        // Two apps of the tools category and the four tab titles must all show, while an app from
        // another category must not.
        List<String> shown = Arrays.asList("چراغ قوه روشن", "تازه‌ها", "پرطرفدارها", "برترین‌ها", "محبوب‌ها", "یادداشت سریع");
        idleUntil(() -> topScreen(activity) instanceof CategoryFragment
                && textsIn(topScreen(activity).getView()).containsAll(shown), 10000);
        assertFalse(textsIn(topScreen(activity).getView()).contains("دیکشنری فارسی"));
        // Each tab makes its own first-page request of 30 items for category 11, one request per
        // filter name.
        for (String filter : new String[]{"new", "trend", "top", "popularity"}) {
            assertTrue(requests("GET /api/apps?page=1&pageSize=30&appType=all&category=11&filter=" + filter) > 0);
        }
    }

    @Test
    public void aCategoryOpenedAgainShowsItsNewAppsFromTheCache() {
        MainActivity activity = startAtHome();
        // This is counted before the first open, so both opens together can be shown to make only
        // one new-filter request.
        long before = requests("GET /api/apps?page=1&pageSize=30&appType=all&category=11&filter=new");
        activity.findViewById(R.id.apps).performClick();
        openTools(activity);
        // Back leaves the category screen; the wait confirms it is gone before the category is
        // opened again.
        activity.onBackPressed();
        idleUntil(() -> !(topScreen(activity) instanceof CategoryFragment), 5000);

        openTools(activity);
        // One request across two opens means the second open showed the new tab from the cache.
        assertEquals(before + 1, requests("GET /api/apps?page=1&pageSize=30&appType=all&category=11&filter=new"));
    }

    @Test
    public void anAudioCategoryListsItsBooks() {
        MainActivity activity = startAtHome();
        activity.findViewById(R.id.sounds).performClick();
        idleUntil(() -> activity.findViewById(R.id.listview) != null && ((ListView) activity.findViewById(R.id.listview)).getChildCount() > 0, 10000);
        // The sounds tab lists book categories, so this category's request goes to the books
        // endpoint with category 31.
        tapRow(activity.findViewById(R.id.listview), "داستان");
        idleUntil(() -> topScreen(activity) instanceof CategoryFragment
                && textsIn(topScreen(activity).getView()).contains("رستم و سهراب"), 10000);
        // A book from another category must not appear.
        assertFalse(textsIn(topScreen(activity).getView()).contains("تاریخ ایران باستان"));
        assertTrue(requests("GET /api/books?page=1&pageSize=30&appType=all&category=31&filter=new") > 0);
    }

    @Test
    public void appAndGameCategoriesComeFromOneCachedAnswer() {
        MainActivity activity = startAtHome();
        // Opening apps and then games raises the categories count by only one. Games therefore
        // reuse the cached answer, filtered to game categories.
        long before = requests("GET /api/apps/categories");
        activity.findViewById(R.id.apps).performClick();
        idleUntil(() -> textsIn(topScreen(activity).getView()).contains("آموزشی"), 10000);
        activity.onBackPressed();
        // Waits until no screen is on top before tapping the games tab.
        idleUntil(() -> topScreen(activity) == null, 5000);

        activity.findViewById(R.id.games).performClick();
        idleUntil(() -> topScreen(activity) != null && textsIn(topScreen(activity).getView()).contains("مسابقه‌ای"), 10000);
        // The app category must not show under games, so the shared answer is split by type.
        assertFalse(textsIn(topScreen(activity).getView()).contains("آموزشی"));
        assertEquals(before + 1, requests("GET /api/apps/categories"));
    }

    private static void openTools(MainActivity activity) {
        // The category is ready once the new tab's recycler shows a known tools app; viewWithText
        // returns null until then.
        idleUntil(() -> activity.findViewById(R.id.listview) != null && ((ListView) activity.findViewById(R.id.listview)).getChildCount() > 0, 10000);
        tapRow(activity.findViewById(R.id.listview), "ابزارها");
        idleUntil(() -> topScreen(activity) instanceof CategoryFragment
                && viewWithText(topScreen(activity).getView().findViewById(R.id.category_new_recycler_view), "چراغ قوه روشن") != null, 10000);
    }
}
