/*
 * Exercises the home screen against the test server's home answer. The rows are filled from it,
 * the popularity tab opens its paged list, slides, banners and the suggested game open app details
 * or the browser, and group tiles list their group. Checks wait on the top fragment and on the
 * requests the server recorded, and a count of home requests shows that a second start draws from
 * the cache.
 */
package com.hrm.android.market.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.hrm.android.market.R;
import com.hrm.android.market.app.view.AppDetailFragment;
import com.hrm.android.market.app.view.PopularAppsFragment;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.ProgramTestBase;

import org.junit.Test;

public class HomeFragmentTest extends ProgramTestBase {

    @Test
    public void homeShowsTheServersRowsAndASectionButtonOpensItsList() {
        MainActivity activity = startAtHome();
        assertTrue(textsIn(activity.findViewById(R.id.showEditorChooseApps)).contains("انگلیسی در ۳۰ روز"));
        assertEquals("استاد سودوکو", ((android.widget.TextView) activity.findViewById(R.id.suggestedGameTitle)).getText().toString());

        activity.findViewById(R.id.tab_popularity).performClick();
        idleUntil(() -> topScreen(activity) instanceof PopularAppsFragment
                && textsIn(topScreen(activity).getView()).contains("مدافع آسمان"), 10000);
        // The popularity list asks for its first page of thirty items with the popularity filter,
        // and the test expects that exact query string.
        assertTrue(requests("GET /api/apps?page=1&pageSize=30&appType=all&filter=popularity") > 0);
    }

    @Test
    public void aSlideWithALinkOpensTheBrowserAndSlidesBannersAndTheSuggestedGameOpenTheirAppsDetails() {
        MainActivity activity = startAtHome();
        tapSlide(activity, "slide-city-lights");
        // A slide that carries a link is expected to start an ACTION_VIEW intent for that address
        // instead of opening a screen.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://appstore.example/movies/city-lights", browser.getDataString());
        tapSlide(activity, "slide-notes");
        assertDetailsOpenFor(activity, "com.example.notes");

        // Each tap starts from a freshly launched home, so the earlier details screen does not sit
        // on top.
        MainActivity second = startAtHome();
        second.findViewById(R.id.advertismentTwo).performClick();
        assertDetailsOpenFor(second, "com.example.racer");

        MainActivity third = startAtHome();
        third.findViewById(R.id.suggestedGameRelativeLayout).performClick();
        assertDetailsOpenFor(third, "com.example.sudoku");
    }

    @Test
    public void aGroupTileListsTheGroupFromTheHomeAnswerAndAnotherStartDrawsHomeFromTheCache() {
        MainActivity activity = startAtHome();
        long homeRequests = requests("GET /api/common/home");
        RecyclerView groups = activity.findViewById(R.id.grouping);
        viewWithText(groups, "بازی‌های تازه").performClick();
        idleUntil(() -> topScreen(activity) instanceof ShowGroupingAppsFragment
                && textsIn(topScreen(activity).getView()).containsAll(java.util.Arrays.asList("مسابقه در کویر", "استاد سودوکو", "مدافع آسمان")), 10000);
        // The tile lists only the group's apps, so an app from the home answer that is outside the
        // group must be absent.
        assertFalse(textsIn(topScreen(activity).getView()).contains("یادداشت سریع"));

        startAtHome();
        // An unchanged home request count shows that the second start built home without asking
        // the server.
        assertEquals(homeRequests, requests("GET /api/common/home"));
    }

    private void tapSlide(MainActivity activity, String slideId) {
        SliderLayout slider = activity.findViewById(R.id.slider);
        ViewPagerEx pager = slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // The slider wraps its adapter in an InfinitePagerAdapter, so the real adapter is
        // unwrapped to visit each slide once.
        SliderAdapter slides = ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
        for (int i = 0; i < slides.getCount(); i++) {
            BaseSliderView slide = slides.getSliderView(i);
            // Slides are matched by the id within their address, bounded by a slash and a dash, so
            // "slide-notes" does not match "/slide-notes2-".
            if (slide.getUrl().contains("/" + slideId + "-")) {
                slide.getView().performClick();
                idleFor(200);
                return;
            }
        }
        // Reached only when no slide's address held the id.
        throw new AssertionError("no slide " + slideId);
    }

    private void assertDetailsOpenFor(MainActivity activity, String packageId) {
        // Details count as open only when the fragment is on top, its tag is "details_" plus the
        // package id, and its request was made, for example "GET /api/apps/com.example.racer/new".
        idleUntil(() -> topScreen(activity) instanceof AppDetailFragment
                && ("details_" + packageId).equals(topScreen(activity).getTag())
                && requests("GET /api/apps/" + packageId + "/new") > 0, 10000);
    }
}
