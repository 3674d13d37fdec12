/*
 * Tests the user panel's transaction screens: the service codes tabs with their charges, leaving
 * those tabs before the services arrive, paged orders named by kind, and an empty orders list.
 * Purchases are set up on the test server before the panel opens, and the panel's summary text is
 * used as the sign that the counts have arrived. shown waits briefly and casts the placeholder to
 * BankTransactionsFragment; pageOneRequests counts first-page order requests in the server's log.
 */
package app.transactions.ui;

import static com.hrm.android.market.testing.NewerScreens.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.NewerScreens;
import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Test;

public class TransactionsTest extends SignedInNewerTestBase {

    @Test
    public void myCodesShowATabPerServiceWithTheUsersCharges() {
        MainActivity main = startSignedIn("09121111111", null);
        main.findViewById(R.id.nav_user_panel).performClick();
        // The panel's summary reports the non-bank transactions count, which is how the test knows
        // the panel has loaded.
        idleUntil(() -> showsText(main, "شما 2 تراکنش غیربانکی دارید"), 20000);
        NewerScreens.clickText(main, main.getString(R.string.my_codes));
        idleUntil(() -> showsText(main, "50000 ریال") && showsText(main, "20000 ریال"), 20000);
        assertTrue(showsText(main, "بسته اینترنت"));
        assertTrue(showsText(main, "شارژ سیم‌کارت"));
        // Opening the codes fetches page 1 for service 1 first.
        assertTrue(server().requestLog().contains("GET /api/v2/user/transactions/other?downloaderService=1&page=1"));
    }

    @Test
    public void leavingMyCodesBeforeTheServicesArriveIsQuiet() {
        MainActivity main = startSignedIn("09121111111", null);
        main.findViewById(R.id.nav_user_panel).performClick();
        idleUntil(() -> showsText(main, "شما 2 تراکنش غیربانکی دارید"), 20000);
        // Requests for the services list made so far are counted, so leaving happens only after
        // the new request is out.
        int asked = java.util.Collections.frequency(server().requestLog(), "GET /api/v2/user/transactions/services");
        answerAfterLeaving(() -> NewerScreens.clickText(main, main.getString(R.string.my_codes)),
                () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof TransactionServicesFragment
                        && java.util.Collections.frequency(server().requestLog(), "GET /api/v2/user/transactions/services") > asked,
                main::onBackPressed);
        // After leaving early, the panel is back with its summary still shown.
        assertTrue(showsText(main, "شما 2 تراکنش غیربانکی دارید"));
    }

    @Test
    public void ordersArePagedAndTheirKindIsNamed() {
        String phone = "09126000201";
        MainActivity main = startSignedIn(phone, null);
        // Twelve purchases are recorded so the panel's summary reports 12 bank transactions.
        for (String item : new String[]{"com.example.notes", "com.example.flashlight", "com.example.dictionary", "com.example.recipes",
                "com.example.chat", "com.example.english", "com.example.weather", "com.example.sudoku", "com.example.racer",
                "com.example.chess", "city-lights", "102"}) {
            server().markPurchased(phone, item);
        }
        main.findViewById(R.id.nav_user_panel).performClick();
        idleUntil(() -> showsText(main, "شما 12 تراکنش بانکی دارید"), 20000);
        NewerScreens.clickText(main, main.getString(R.string.user_orders));
        BankTransactionsFragment orders = shown(main);
        // The first page brings 10 orders; scrolling down loads the other two, making 12.
        idleUntil(() -> orders.transactions.size() == 10, 20000);
        assertTrue(showsText(main, "خرید برنامه"));
        orders.recyclerView.scrollBy(0, 5000);
        idleUntil(() -> orders.transactions.size() == 12, 20000);
        // A further scroll brings the last rows into view so their kinds can be checked.
        orders.recyclerView.scrollBy(0, 5000);
        idleUntil(() -> showsText(main, "خرید ویدیو") && showsText(main, "خرید کتاب"), 5000);
    }

    @Test
    public void withoutOrdersTheListSaysSoAndAPullFetchesNothing() {
        MainActivity main = startSignedIn("09126000202", null);
        main.findViewById(R.id.nav_user_panel).performClick();
        idleUntil(() -> showsText(main, main.getString(R.string.user_orders)), 20000);
        NewerScreens.clickText(main, main.getString(R.string.user_orders));
        BankTransactionsFragment orders = shown(main);
        // With no orders the list shows the empty message instead of rows.
        idleUntil(() -> orders.emptyView.getVisibility() == View.VISIBLE, 20000);
        assertEquals(main.getString(R.string.empty_data_msg), orders.emptyView.getText().toString());
        long before = pageOneRequests();
        // The pull's condition is never true, so it just runs its course; an unchanged count
        // proves no page-one request was made.
        pullDown(orders.refreshLayout, () -> false);
        assertEquals(before, pageOneRequests());
    }

    private static BankTransactionsFragment shown(MainActivity main) {
        // The short wait lets the fragment transaction commit before the placeholder is read; any
        // other fragment there makes the cast throw.
        idleFor(300);
        return (BankTransactionsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    private static long pageOneRequests() {
        return server().requestLog().stream().filter(r -> r.equals("GET /api/v2/user/transactions/bank?page=1")).count();
    }
}
