/*
 * Exercises the profile screen opened from the drawer header after a phone sign-in. signInByPhone
 * goes through LoginActivity with helpers from LoginActivityTest, profile waits until the credit
 * total is filled, and latestDialogShowing waits for a dialog holding a given text. Each test ends
 * with clearLoginInfo because AccountManager is a shared singleton whose login would otherwise
 * carry into the next test. Each test also signs in its own number, so purchases on the server do
 * not overlap.
 */
package com.hrm.android.market.profile.view;

import static com.hrm.android.market.login.LoginActivityTest.confirmByHand;
import static com.hrm.android.market.login.LoginActivityTest.count;
import static com.hrm.android.market.login.LoginActivityTest.launcher;
import static com.hrm.android.market.login.LoginActivityTest.sendPhone;
import static com.hrm.android.market.login.LoginActivityTest.startLogin;
import static com.hrm.android.market.login.LoginActivityTest.tapDrawerHeader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginActivity;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

public class ProfileFragmentTest extends MarketTestBase {

    /** Signs a new number in through the login screen, as the drawer header would. */
    public static void signInByPhone(String phone) {
        // Starts the login screen directly with an explicit intent rather than through the drawer.
        LoginActivity login = startLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        sendPhone(login, phone);
        confirmByHand(login, phone);
    }

    /** The launcher with the profile opened from the drawer header of a signed-in user. */
    public static MainActivity profile() {
        MainActivity main = launcher();
        // For a signed-in user the header tap is expected to return null.
        assertNull(tapDrawerHeader(main));
        // A non-empty total credit text marks the profile as loaded.
        idleUntil(() -> main.findViewById(R.id.textViewTotalCredit) != null
                && ((TextView) main.findViewById(R.id.textViewTotalCredit)).length() > 0, 10000);
        return main;
    }

    @Test
    public void profileShowsCreditAndSmsChargeAndSavesTheEditedNameAndGender() {
        signInByPhone("9127770010");
        // Credit and the expiring charge are set after sign-in but before the profile loads them.
        server().setCredit("9127770010", 5000);
        server().setExpiryCharge("9127770010", 2000);
        MainActivity main = profile();

        assertTrue(showsText(main, main.getString(R.string.credit) + " 5000 تومان"));
        assertTrue(showsText(main, main.getString(R.string.special_credit) + " 2000 تومان تا تاریخ"));
        // The total is the sum of both amounts: 5000 plus 2000 gives 7000.
        assertTrue(showsText(main, main.getString(R.string.total_credit) + ": 7000 تومان"));
        assertTrue(showsText(main, "9127770010"));

        main.findViewById(R.id.change_profile).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.name)).setText("مهدی");
        ((EditText) edit.findViewById(R.id.last_name)).setText("نوری");
        // radio1 is the choice that is read back below as "female".
        edit.findViewById(R.id.radio1).performClick();
        edit.findViewById(R.id.send).performClick();
        // Waits both for the dialog to close and for the stored account to carry the new gender,
        // so the name shown afterwards comes from saved data.
        idleUntil(() -> !edit.isShowing()
                && "female".equals(AccountManager.getInstance().getCurrentUserLoginDTO().getUser().getGender()), 10000);

        // Reopening through the header reloads the profile with the new full name.
        assertNull(tapDrawerHeader(main));
        idleUntil(() -> showsText(main, "مهدی نوری"), 10000);
        AccountManager.getInstance().clearLoginInfo();
    }

    static Dialog latestDialogShowing(String text) {
        // Matches text anywhere in the dialog's view tree, which waits out a dialog that opens
        // before its content has loaded.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && textsIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 10000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void transactionsListTheUsersPurchases() {
        signInByPhone("9127770011");
        server().markPurchased("9127770011", "com.example.chess");
        server().markPurchased("9127770011", "com.example.racer");
        MainActivity main = profile();

        main.findViewById(R.id.textViewTransaction).performClick();
        // Waits for a figure from the loaded list so the rows are present before they are counted.
        Dialog dialog = latestDialogShowing("30000");
        List<String> shown = textsIn(dialog.getWindow().getDecorView());
        assertTrue(shown.contains("9000"));
        // Two purchases give two purchase rows, each marked settled.
        assertEquals(2, count(shown, main.getString(R.string.purchase_app)));
        assertEquals(2, count(shown, main.getString(R.string.setteled)));
        AccountManager.getInstance().clearLoginInfo();
    }

    @Test
    public void subscriptionsListTheUsersPlansAndCancelOne() {
        signInByPhone("9127770012");
        server().markSkuPurchased("9127770012", "com.example.dictionary", "monthly_plus");
        server().markSkuPurchased("9127770012", "com.example.dictionary", "yearly_plus");
        MainActivity main = profile();

        main.findViewById(R.id.textViewSubs).performClick();
        Dialog dialog = latestDialogShowing("اشتراک سالانه");
        assertTrue(textsIn(dialog.getWindow().getDecorView()).contains("اشتراک ماهانه"));
        ListView list = dialog.findViewById(R.id.subsList);
        // The monthly plan is expected at child 1 and the yearly plan at child 2.
        View monthly = list.getChildAt(1);
        assertEquals("اشتراک ماهانه", ((TextView) monthly.findViewById(R.id.title)).getText().toString());
        assertFalse(monthly.findViewById(R.id.deactivated).isShown());
        // each plan ends one period after its start: a month, a year
        assertEquals(Utility.getFormetedDate(LocalDate.now().plusMonths(1).toString()), ((TextView) monthly.findViewById(R.id.endDate)).getText().toString());
        assertEquals(Utility.getFormetedDate(LocalDate.now().plusYears(1).toString()), ((TextView) list.getChildAt(2).findViewById(R.id.endDate)).getText().toString());

        // Cancelling one plan calls the deactivate endpoint for that sku only; the yearly plan
        // keeps its cancel control.
        monthly.findViewById(R.id.cancel).performClick();
        idleUntil(() -> monthly.findViewById(R.id.deactivated).isShown(), 10000);
        assertFalse(monthly.findViewById(R.id.cancel).isShown());
        assertTrue(server().requestLog().contains(
                "PUT /api/billing/apps/com.example.dictionary/sku/monthly_plus/deactivate?apiVersion=3"));
        assertTrue(list.getChildAt(2).findViewById(R.id.cancel).isShown());
        AccountManager.getInstance().clearLoginInfo();
    }

    @Test
    public void logoutAfterItsConfirmClearsTheAccountAndGoesHome() {
        signInByPhone("9127770013");
        MainActivity main = profile();

        main.findViewById(R.id.textViewLogout).performClick();
        Dialog confirm = latestDialogShowing("آیا می‌خواهید از حساب کاربری خود خارج شوید؟");
        confirm.findViewById(R.id.ok).performClick();
        // Logout completes asynchronously, so this polls on the account state before the toast and
        // restart are checked.
        idleUntil(() -> !AccountManager.getInstance().isLogin(), 10000);

        assertEquals(main.getString(R.string.logout_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home restart uses the Navigate2Home string as its intent action.
        assertEquals(main.getString(R.string.Navigate2Home), home.getAction());
        assertTrue(server().requestLog().contains("POST /api/auth/logout"));
    }

    @Test
    public void aNumericNameIsRefusedAndLogoutCanBeCancelled() {
        signInByPhone("9127770014");
        MainActivity main = profile();
        // Request counts are taken after sign-in so only calls caused by the steps below are
        // compared.
        int edits = count(server().requestLog(), "POST /api/users/" + server().userId("9127770014"));
        int logouts = count(server().requestLog(), "POST /api/auth/logout");

        main.findViewById(R.id.change_profile).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.name)).setText("12345");
        ((EditText) edit.findViewById(R.id.last_name)).setText("نوری");
        // A name made only of digits is refused locally with a toast and the dialog stays open, so
        // no edit request is sent.
        edit.findViewById(R.id.send).performClick();
        assertEquals(main.getString(R.string.fill_correct), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        edit.dismiss();

        main.findViewById(R.id.textViewLogout).performClick();
        // Waits for the cancel label, meaning the confirm dialog is up.
        Dialog confirm = latestDialogShowing("انصراف");
        confirm.findViewById(R.id.cancle).performClick();
        // A short idle gives any request that the cancel might start time to go out before the
        // counts are compared.
        idleFor(300);
        assertFalse(confirm.isShowing());
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals(edits, count(server().requestLog(), "POST /api/users/" + server().userId("9127770014")));
        assertEquals(logouts, count(server().requestLog(), "POST /api/auth/logout"));
        AccountManager.getInstance().clearLoginInfo();
    }

    @Test
    public void transactionsSayWhenThereAreNone() {
        signInByPhone("9127770015");
        MainActivity main = profile();

        main.findViewById(R.id.textViewTransaction).performClick();
        // With no purchases the dialog shows its empty-list text and no purchase rows.
        Dialog transactions = latestDialogShowing("تراکنشی یافت نشد");
        assertFalse(textsIn(transactions.getWindow().getDecorView()).contains(main.getString(R.string.purchase_app)));
        AccountManager.getInstance().clearLoginInfo();
    }
}
