/*
 * Covers the home screen of a signed-in main activity. It checks the rows, movies and shortcuts
 * filled in from the server's home answer, and where slides, banners, section "more" links and
 * shortcut buttons lead. It also covers pull to refresh and sharing. openHome waits for the home
 * content before each test, and home() looks the fragment up by tag so every step reads the live
 * instance. back() returns home between taps, so later taps in a test rely on it. Slides are
 * reached through the slider's pager adapter, not by their visible text.
 */
package app.home;

import static com.hrm.android.market.testing.NewerScreens.clickText;
import static com.hrm.android.market.testing.NewerScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.NewerScreens;

import org.junit.Before;
import org.junit.Test;

import app.category.CategoryTabsFragment;
import app.details.AppDetailsFragment;
import app.details.MoviesFragment;
import app.details.SecondSubCategoryFragment;
import app.details.VideoDetailsFragment;
import app.ui.fragments.LotteryCoursesFragment;
import app.ui.fragments.MenuFragment;
import ui.lottery.LotteryFragment;

public class HomeFragmentTest extends MarketTestBase {

    /**
     * Reassigned by openHome before every test.
     */
    private MainActivity main;

    @Before
    public void openHome() {
        main = NewerScreens.mainAs("09121111111");
        idleUntil(() -> showsText(main, "پرفروش‌ها"), 20000);
    }

    private HomeFragment home() {
        // Returns null if no fragment is registered under that tag, and callers then fail with
        // NullPointerException.
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
    }

    private void back() {
        main.onBackPressed();
        idleUntil(() -> shown(main) instanceof HomeFragment, 5000);
    }

    private static String arg(Fragment f, String key) {
        // Reads the argument bundle the opened screen was given. It throws NullPointerException if
        // the screen got no arguments.
        return f.getArguments().getString(key);
    }

    @Test
    public void homeShowsTheServersRowsMoviesAndShortcutsAndAnAppOpensItsDetails() {
        for (String text : new String[]{"تازه‌ها", "پرطرفدارها", "بازی‌ها", "پرفروش‌ها", "دیکشنری فارسی", "چراغ‌های شهر",
                "قرعه‌کشی", main.getString(R.string.more_videos)}) {
            // Each text doubles as the assert message, so a failure names the missing item.
            assertTrue(text, showsText(main, text));
        }
        // the home answer's imageHost takes over the hosts, and the icons come from there
        assertEquals(server().baseUrl() + "/", ConstHelper.URL_FILE_HOST);
        // The image host equals the file host plus "//apps/", so it contains three slashes in a
        // row.
        assertEquals(server().baseUrl() + "///apps/", ConstHelper.URL_IMAGE_HOST);
        // The icon request keeps that triple slash, which shows icons are fetched from the image
        // host.
        assertTrue(server().requestLog().contains("GET ///apps/com.example.dictionary/icon/128x128.png"));

        clickText(main, "دیکشنری فارسی");
        idleFor(300);
        assertTrue(shown(main) instanceof AppDetailsFragment);
        assertEquals("com.example.dictionary", arg(shown(main), "packageId"));
    }

    /** The view of the slide at position, as the slider binds it for its pager (a tap on it is a tap on that slide). */
    private View slideAt(int position) {
        // Unwraps the InfinitePagerAdapter, so slides are indexed by their own position rather
        // than by pager page.
        ViewPagerEx pager = home().sliderLayout.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter().getSliderView(position).getView();
    }

    @Test
    public void aSlideOpensOnlyAWellFormedPackageOtherThanHomeAndOtherLinksGoToChrome() {
        slideAt(3).performClick(); // https://appstore.example/apps/home
        idleFor(300);
        // Slide 3 links to the home package itself: the screen stays on home and no activity is
        // started.
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(null, shadowOf(main).peekNextStartedActivity());

        slideAt(4).performClick();
        idleFor(300);
        // Slide 4 is not an app link, so it leaves as a VIEW intent aimed at Chrome, and home
        // stays shown.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("com.android.chrome", web.getPackage());
        assertEquals("https://appstore.example/festival/nowruz", web.getDataString());
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void slidesMoviesAndASectionsMoreOpenTheirScreens() {
        slideAt(0).performClick();
        idleFor(300);
        // Slide 0 opens app details, with packageId taken from the slide.
        assertTrue(shown(main) instanceof AppDetailsFragment);
        assertEquals("com.example.sudoku", arg(shown(main), "packageId"));
        back();

        slideAt(2).performClick();
        idleFor(300);
        // Slide 2 opens video details, with the slug passed as videoSlug.
        assertTrue(shown(main) instanceof VideoDetailsFragment);
        assertEquals("city-lights", arg(shown(main), "videoSlug"));
        back();

        // Tapping a movie by its title opens that movie's details.
        clickText(main, "سفر به کوهستان");
        idleFor(300);
        assertTrue(shown(main) instanceof VideoDetailsFragment);
        back();

        clickText(main, main.getString(R.string.more_videos));
        idleFor(300);
        assertTrue(shown(main) instanceof MoviesFragment);
        back();

        // a section's "more": the whole list of that section
        ViewGroup rows = home().bottomRecyclerView;
        // The first row's more button opens the section's full list from the category endpoint,
        // titled with the section name.
        rows.getChildAt(0).findViewById(R.id.rl_more).performClick();
        idleUntil(() -> shown(main) instanceof SecondSubCategoryFragment && showsText(main, "یادداشت سریع"), 10000);
        assertTrue(showsText(main, "تازه‌ها"));
        assertTrue(server().requestLog().contains("GET /api/v2/category/home-page/new"));
        back();
    }

    private void tapBanner(int index) {
        // Taps item index in the first home row that contains an innerRecycler. Scrolling first
        // binds the holder; otherwise findViewHolderForAdapterPosition can return null. If no row
        // holds banners, the test fails with an AssertionError.
        for (int i = 0; i < home().bottomRecyclerView.getChildCount(); i++) {
            ViewGroup banners = home().bottomRecyclerView.getChildAt(i).findViewById(R.id.innerRecycler);
            if (banners != null) {
                RecyclerView list = (RecyclerView) banners;
                list.scrollToPosition(index);
                idleFor(100);
                list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.img).performClick();
                idleFor(300);
                return;
            }
        }
        throw new AssertionError("no banner row");
    }

    @Test
    public void bannersAndShortcutsOpenTheScreenOrTheListTheyName() {
        tapBanner(0);
        assertTrue(shown(main) instanceof SecondSubCategoryFragment);
        // Banner 0 names a list by its slug, popular; banner 1 opens lottery courses, and banner 2
        // opens the category tabs.
        assertEquals("popular", arg(shown(main), "Slug"));
        idleUntil(() -> showsText(main, "گفتگوی خانوادگی"), 10000);
        back();
        tapBanner(1);
        assertTrue(shown(main) instanceof LotteryCoursesFragment);
        back();
        tapBanner(2);
        assertTrue(shown(main) instanceof CategoryTabsFragment);
        main.onBackPressed(); // a bottom tab goes back home
        idleUntil(() -> shown(main) instanceof HomeFragment, 5000);

        // The three shortcut buttons open the lottery, the incentive packages MenuFragment, and
        // the courses screen.
        NewerScreens.tapAndDraw(main.findViewById(R.id.btn_goto_lottery), () -> shown(main) instanceof LotteryFragment);
        assertTrue(shown(main) instanceof LotteryFragment);
        back();
        NewerScreens.tapAndDraw(main.findViewById(R.id.btn_buy_incentive_pkg), () -> shown(main) instanceof MenuFragment);
        assertTrue(shown(main) instanceof MenuFragment);
        back();
        NewerScreens.tapAndDraw(main.findViewById(R.id.btn_goto_courses), () -> shown(main) instanceof LotteryCoursesFragment);
        assertTrue(shown(main) instanceof LotteryCoursesFragment);
    }

    @Test
    public void pullToRefreshLoadsTheHomeAgainWithoutDoublingIt() {
        // Records the log size first, so only requests made by the refresh are searched.
        int before = server().requestLog().size();
        int slides = home().sliders.size();
        NewerScreens.pullDown(home().swipeRefreshLayout,
                () -> server().requestLog().subList(before, server().requestLog().size()).contains("GET /api/v2/home"));
        idleUntil(() -> !home().swipeRefreshLayout.isRefreshing(), 10000);
        // An unchanged slide count and exactly one copy of the row title show the refresh replaced
        // the content rather than appending to it.
        assertEquals(slides, home().sliders.size());
        assertEquals(1, java.util.Collections.frequency(visibleTexts(main), "پرفروش‌ها"));
    }

    @Test
    public void shareOffersTheMarketsLinkInAChooser() {
        // Share starts a chooser. Its EXTRA_INTENT holds the inner send intent, whose text carries
        // the market link.
        NewerScreens.tapAndDraw(main.findViewById(R.id.btn_news_share), () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://short.example/market"));
    }
}
