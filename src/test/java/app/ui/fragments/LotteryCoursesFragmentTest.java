/*
 * Tests the lottery rounds screen opened from the home shortcut. Rounds listed from the server
 * open a WinnerDetailsFragment whose file links start a VIEW intent. A server failure must hide
 * the progress bar and still let pull to refresh load the rounds again.
 */
package app.ui.fragments;

import static com.hrm.android.market.testing.NewerScreens.clickText;
import static com.hrm.android.market.testing.NewerScreens.shown;
import static com.hrm.android.market.testing.NewerScreens.tapAndDraw;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.NewerScreens;

import org.junit.Test;

public class LotteryCoursesFragmentTest extends MarketTestBase {

    @Test
    public void aRoundOpensItsWinnerListsAndAListOpensInTheBrowser() {
        MainActivity main = NewerScreens.mainAs("09121111111");
        idleUntil(() -> showsText(main, "پرفروش‌ها"), 20000);
        tapAndDraw(main.findViewById(R.id.btn_goto_courses), () -> shown(main) instanceof LotteryCoursesFragment);
        idleUntil(() -> showsText(main, "قرعه‌کشی پاییز") && showsText(main, "قرعه‌کشی زمستان"), 10000);

        clickText(main, "قرعه‌کشی زمستان");
        // Waits for one of the round's links to be drawn before tapping another one.
        idleUntil(() -> shown(main) instanceof WinnerDetailsFragment
                && showsText(main, "https://appstore.example/files/minutes-11.pdf"), 10000);
        clickText(main, "https://appstore.example/files/winners-11.pdf");
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The tapped link is passed through unchanged as the intent data.
        assertEquals("https://appstore.example/files/winners-11.pdf", browse.getDataString());
    }

    @Test
    public void aServerErrorStopsTheCoursesSpinnerAndAPullLoadsThemAgain() {
        MainActivity main = NewerScreens.mainAs("09121111111");
        idleUntil(() -> showsText(main, "پرفروش‌ها"), 20000);
        // The server fails requests while the screen opens.
        server().setDown(true);
        LotteryCoursesFragment courses;
        // The finally block restores the server even if the wait throws, so the pull below sees a
        // working server.
        try {
            tapAndDraw(main.findViewById(R.id.btn_goto_courses), () -> shown(main) instanceof LotteryCoursesFragment);
            courses = (LotteryCoursesFragment) shown(main);
            // Only the spinner leaving is awaited; no rounds are expected yet.
            idleUntil(() -> courses.progressBar.getVisibility() != View.VISIBLE, 10000);
        } finally {
            server().setDown(false);
        }
        // The pull happens after the server is back, so the rounds must now appear.
        NewerScreens.pullDown(courses.swipeRefresh, () -> showsText(main, "قرعه‌کشی زمستان"));
        idleUntil(() -> showsText(main, "قرعه‌کشی زمستان"), 10000);
    }
}
