package ui.userpanel;

import static org.junit.Assert.assertTrue;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Test;

public class UserPanelTest extends SignedInNewerTestBase {

    @Test
    public void cardsCountTheUsersTransactionsAndUpdates() {
        String phone = "09126000001";
        install("com.example.notes", 10);
        install("com.example.sudoku", 29);
        MainActivity main = startSignedIn(phone, null);
        // Purchases are marked after startSignedIn but before the panel opens, so the panel's
        // requests see them.
        server().markPurchased(phone, "com.example.dictionary");
        server().markPurchased(phone, "city-lights");
        main.findViewById(R.id.nav_user_panel).performClick();
        idleUntil(() -> showsText(main, "شما 2 تراکنش بانکی دارید") && showsText(main, "2 برنامه به‌روزرسانی دارد"), 20000);
        assertTrue(showsText(main, main.getString(R.string.user_panel_non_bank_transactions_list_is_empty)));
    }

    @Test
    public void withNothingToUpdateTheCardSaysTheAppsAreUpToDate() {
        install("com.example.weather", 15);
        MainActivity main = startSignedIn("09126000002", null);
        main.findViewById(R.id.nav_user_panel).performClick();
        idleUntil(() -> showsText(main, main.getString(R.string.user_panel_your_programs_are_up_to_date)), 20000);
    }
}
