package com.hrm.android.market.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.R;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.ProgramTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Checks the curated lists opened from home buttons in MainActivity: apps made in Iran, new apps
 * with paid and free buttons, and editors' choice lists. Each test starts at home through
 * ProgramTestBase, opens a list, and reads the shown names from topScreen's view with textsIn.
 * topScreen returning null is what these tests treat as being back on home, and requests counts
 * matching server requests.
 */
public class CuratedListsTest extends ProgramTestBase {

    @Test
    public void theIranianButtonListsTheAppsMadeInIran() {
        MainActivity activity = startAtHome();
        activity.findViewById(R.id.iranianApps).performClick();
        idleUntil(() -> topScreen(activity) instanceof IranianAppsFragment
                && textsIn(topScreen(activity).getView()).contains("گفتگوی خانوادگی"), 10000);
        List<String> texts = textsIn(topScreen(activity).getView());
        assertTrue(texts.containsAll(Arrays.asList("دیکشنری فارسی", "شطرنج ایرانی", "مسابقه در کویر")));
        assertFalse(texts.contains("هواشناسی آسمان"));
        // The list must come from one request with page 1, pageSize 180, appType all and this
        // filter value.
        assertTrue(requests("GET /api/apps?page=1&pageSize=180&appType=all&filter=avvalmarket_originated") > 0);
    }

    @Test
    public void thePriceButtonsOfAListAskForPaidOrFreeAppsOnly() {
        MainActivity activity = startAtHome();
        activity.findViewById(R.id.tab_new).performClick();
        idleUntil(() -> topScreen(activity) instanceof NewAppsFragment
                && textsIn(topScreen(activity).getView()).contains("استاد سودوکو"), 10000);

        // The wait ends only when a free app is gone and a paid one has appeared, so the checks
        // read the refreshed list, not the one from before the tap.
        activity.findViewById(R.id.new_buttonNoneFree).performClick();
        idleUntil(() -> !textsIn(topScreen(activity).getView()).contains("استاد سودوکو")
                && textsIn(topScreen(activity).getView()).contains("مسابقه در کویر"), 10000);
        List<String> paid = textsIn(topScreen(activity).getView());
        assertTrue(paid.containsAll(Arrays.asList("مسابقه در کویر", "دیکشنری فارسی")));
        assertFalse(paid.contains("یادداشت سریع"));

        // The free button reverses it: the free app returns and the paid one drops out.
        activity.findViewById(R.id.new_buttonFree).performClick();
        idleUntil(() -> textsIn(topScreen(activity).getView()).contains("استاد سودوکو"), 10000);
        assertFalse(textsIn(topScreen(activity).getView()).contains("مسابقه در کویر"));
    }

    @Test
    public void editorsChoiceOfGamesListsItsGamesAndBackReturnsHome() {
        MainActivity activity = startAtHome();
        activity.findViewById(R.id.buttonEditorChooseGames).performClick();
        idleUntil(() -> topScreen(activity) instanceof EditorChoiceGamesFragment
                && textsIn(topScreen(activity).getView()).containsAll(Arrays.asList("استاد سودوکو", "مسابقه در کویر")), 10000);
        assertFalse(textsIn(topScreen(activity).getView()).contains("دیکشنری فارسی"));

        // Back must pop only the list, leaving topScreen null while the activity keeps running.
        activity.onBackPressed();
        idleUntil(() -> topScreen(activity) == null, 5000);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editorsChoiceListsOpenedAgainShowEachAppOnce() {
        // Each list is opened twice and must show the same count, so reopening does not add to
        // what the first opening loaded.
        MainActivity activity = startAtHome();
        int games = shownInList(activity, R.id.buttonEditorChooseGames, R.id.editor_games_recycler_view);
        assertEquals(games, shownInList(activity, R.id.buttonEditorChooseGames, R.id.editor_games_recycler_view));
        int apps = shownInList(activity, R.id.buttonEditorChooseApps, R.id.editor_apps_recycler_view);
        assertEquals(apps, shownInList(activity, R.id.buttonEditorChooseApps, R.id.editor_apps_recycler_view));
    }

    /** Opens a list from its home button, counts the apps it shows, and goes back home. */
    private static int shownInList(MainActivity activity, int button, int list) {
        // The wait needs an adapter with at least one item; the extra 1000 idle lets any further
        // loads arrive before counting. The method then goes back and waits for topScreen to be
        // null, so the next call starts from home.
        activity.findViewById(button).performClick();
        idleUntil(() -> topScreen(activity) != null && topScreen(activity).getView() != null
                && ((RecyclerView) topScreen(activity).getView().findViewById(list)).getAdapter() != null
                && ((RecyclerView) topScreen(activity).getView().findViewById(list)).getAdapter().getItemCount() > 0, 10000);
        idleFor(1000);
        int count = ((RecyclerView) topScreen(activity).getView().findViewById(list)).getAdapter().getItemCount();
        activity.onBackPressed();
        idleUntil(() -> topScreen(activity) == null, 5000);
        return count;
    }
}
