package ui.lottery;

import static com.hrm.android.market.testing.NewerScreens.clickText;
import static com.hrm.android.market.testing.NewerScreens.shown;
import static com.hrm.android.market.testing.NewerScreens.tapAndDraw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.NewerScreens;

import org.junit.Test;

public class LotteryFragmentTest extends MarketTestBase {

    private MainActivity openLotteryAs(String phone) {
        MainActivity main = NewerScreens.mainAs(phone);
        // The main screen must have drawn that text before its lottery button is tapped.
        idleUntil(() -> showsText(main, "پرفروش‌ها"), 20000);
        // Returns only after the tap has put a LotteryFragment on screen, so the tests start on
        // that fragment.
        tapAndDraw(main.findViewById(R.id.btn_goto_lottery), () -> shown(main) instanceof LotteryFragment);
        return main;
    }

    @Test
    public void myCodesAndTheWinnerListsOfTheRoundAreShown() {
        MainActivity main = openLotteryAs("09121111111");
        idleUntil(() -> showsText(main, "A-4821") && showsText(main, "B-1177") && showsText(main, "صورت‌جلسه"), 10000);
        // A code the server holds that is not among this user's must not show.
        assertFalse(showsText(main, "B-2290"));

        clickText(main, "فهرست برندگان");
        WebView page = main.findViewById(R.id.fragment_lottery_webview_1);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://appstore.example/files/winners-10.pdf",
                shadowOf(page).getLastLoadedUrl());
        // The codes are gone while the web page is up.
        assertFalse(showsText(main, "A-4821"));

        main.findViewById(R.id.toolbar_info_btn).performClick();
        assertTrue(showsText(main, "A-4821"));
    }

    @Test
    public void aUserWithoutCodesIsToldHowToGetOne() {
        MainActivity main = openLotteryAs("09353333333");
        idleUntil(() -> showsText(main, main.getString(R.string.lottery_hint)), 10000);
    }
}
