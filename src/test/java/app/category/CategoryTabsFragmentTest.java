/*
 * An end-to-end Robolectric test of browsing categories. It goes from the main screen to the
 * category tabs, switches between the applications and games tabs, opens one category's sections
 * and then a whole section, and ends on an app's details. Each step waits with idleUntil for text
 * from the server's answers before asserting. currentPage and selectedTab read the static pager
 * and tab layout of CategoryTabsFragment.
 */
package app.category;

import static com.hrm.android.market.testing.NewerScreens.clickText;
import static com.hrm.android.market.testing.NewerScreens.shown;
import static com.hrm.android.market.testing.MarketTestBase.textsIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.NewerScreens;

import org.junit.Test;

import java.util.List;

import app.details.AppDetailsFragment;
import app.details.SecondSubCategoryFragment;

public class CategoryTabsFragmentTest extends MarketTestBase {

    /**
     * Finds the visible page fragment by the "android:switcher:<pager id>:<position>" tag under
     * which FragmentPagerAdapter adds its pages, then collects every text shown in it.
     */
    private static List<String> currentPage(MainActivity main) {
        CategoryTabsFragment tabs = (CategoryTabsFragment) shown(main);
        int position = CategoryTabsFragment.viewPager.getCurrentItem();
        Fragment page = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return textsIn(page.getView());
    }

    /**
     * Reads the text of the selected tab from the fragment's static TabLayout.
     */
    private static String selectedTab() {
        return CategoryTabsFragment.tabLayout.getTabAt(CategoryTabsFragment.tabLayout.getSelectedTabPosition()).getText().toString();
    }

    @Test
    public void aCategoryLeadsToItsSectionsThenTheWholeSectionThenAnApp() {
        MainActivity main = NewerScreens.mainAs("09122222222");
        idleUntil(() -> showsText(main, "پرفروش‌ها"), 20000);
        clickText(main, "دسته‌بندی‌ها");
        // Waits both for the fragment and for a known application category, since the pages fill
        // only after the server answers.
        idleUntil(() -> shown(main) instanceof CategoryTabsFragment && currentPage(main).contains("ابزارها"), 10000);
        // the tab first shown is the applications tab, and it lists the application categories
        assertEquals(main.getString(R.string.applications), selectedTab());
        // The page must list only the application categories, so a game category must be absent.
        assertFalse(currentPage(main).contains("فکری"));

        clickText(main, main.getString(R.string.game));
        idleUntil(() -> currentPage(main).contains("فکری"), 10000);
        assertEquals(main.getString(R.string.game), selectedTab());
        assertFalse(currentPage(main).contains("ابزارها"));

        clickText(main, main.getString(R.string.applications));
        idleUntil(() -> currentPage(main).contains("ابزارها"), 10000);
        clickText(main, "ابزارها");
        // The section list and one of its apps must both appear before the assertions run.
        idleUntil(() -> shown(main) instanceof SubCategoryFragment && showsText(main, "جدیدترین‌ها")
                && showsText(main, "یادداشت سریع"), 10000);
        assertTrue(showsText(main, "پرطرفدارترین‌ها"));
        assertFalse(showsText(main, "استاد سودوکو"));

        RecyclerView sections = main.findViewById(R.id.sub_category_recycler_view);
        // Taps "more" on the first section row, which opens the full list of that section.
        sections.getChildAt(0).findViewById(R.id.rl_more).performClick();
        idleUntil(() -> shown(main) instanceof SecondSubCategoryFragment && showsText(main, "چراغ قوه روشن"), 10000);
        assertTrue(showsText(main, "جدیدترین‌ها"));
        // Checks that the whole-section list came from the category's "new" endpoint.
        assertTrue(server().requestLog().contains("GET /api/v2/category/tools/new"));

        clickText(main, "چراغ قوه روشن");
        // Allows the fragment transaction to finish before checking which fragment is shown.
        idleFor(300);
        assertTrue(shown(main) instanceof AppDetailsFragment);
        assertEquals("com.example.flashlight", shown(main).getArguments().getString("packageId"));
    }
}
