/*
 * Exercises PurchaseFragment, the buy dialog on an app's details, through its ways to pay: credit
 * with a captcha, a bank gateway, an SMS operator charge, and the offer to top up when credit is
 * short. The static helpers here are reused by other billing tests. buy signs in, sets the credit
 * on the server, opens the details and taps install. showing waits for a dialog fragment anywhere
 * in the fragment tree. captchaText reads the captcha's answer by reflection so tests can type it.
 * Each test checks both the dialog and the server's request log or state.
 */
package com.hrm.android.market.billing;

import static com.hrm.android.market.login.LoginActivityTest.count;
import static com.hrm.android.market.login.LoginActivityTest.launcher;
import static com.hrm.android.market.profile.view.ProfileFragmentTest.signInByPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.hrm.android.market.R;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.captcha.Captcha;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PurchaseFragmentTest extends MarketTestBase {

    /**
     * Every test signs in through buy, so the account is cleared to keep the next test from
     * starting signed in.
     */
    @After
    public void signOut() {
        AccountManager.getInstance().clearLoginInfo();
    }

    /** Taps the home tab's item showing the title and waits for its details. */
    static void openDetails(MainActivity main, String title) {
        // Polls the decor view for up to 10 s until some view carries the title, because the home
        // lists load asynchronously.
        idleUntil(() -> find(main.getWindow().getDecorView(), title) != null, 10000);
        View item = find(main.getWindow().getDecorView(), title);
        // The view holding the title may sit inside the clickable row, so the loop climbs parents
        // until one has a click listener. Precondition: such an ancestor must exist.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // The details are ready once the install button exists and is visible.
        idleUntil(() -> main.findViewById(R.id.buttonAppDetailInstall) != null
                && main.findViewById(R.id.buttonAppDetailInstall).isShown(), 10000);
    }

    /**
     * Depth-first search over fragments and their child managers. It returns the first instance of
     * the type, and a parent that matches wins over its children. It returns null when none is
     * found.
     */
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Waits until a dialog fragment of the type is showing in the activity. */
    public static <T extends DialogFragment> T showing(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        // A fragment counts only when its Dialog exists, is showing and its view is inflated.
        // Callers go straight to getView().findViewById, so all three must hold.
        idleUntil(() -> {
            T fragment = find(activity.getSupportFragmentManager(), type);
            return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()
                    && fragment.getView() != null;
        }, 10000);
        // The extra 300 ms lets work posted after the dialog appears run before the fragment is
        // looked up again and returned.
        idleFor(300);
        return find(activity.getSupportFragmentManager(), type);
    }

    /** A signed-in user with the credit, on the details of the app, after tapping its buy button. */
    public static PurchaseFragment buy(String phone, long credit, String title) {
        signInByPhone(phone);
        // The credit is set on the server right after sign-in, before the details open, so the
        // dialog's credit line shows this amount.
        server().setCredit(phone, credit);
        MainActivity main = launcher();
        openDetails(main, title);
        main.findViewById(R.id.buttonAppDetailInstall).performClick();
        PurchaseFragment purchase = showing(main, PurchaseFragment.class);
        // Waiting for the credit button's listener means callers can click it right away.
        idleUntil(() -> purchase.getView().findViewById(R.id.credit).hasOnClickListeners(), 10000);
        return purchase;
    }

    /** What the user reads in the captcha image last drawn. */
    static String captchaText(PurchaseFragment purchase) {
        try {
            // Reads the fragment's private captcha field and the Captcha's answer field. A missing
            // field becomes an AssertionError, so the test fails rather than erroring.
            Field captcha = PurchaseFragment.class.getDeclaredField("captcha");
            captcha.setAccessible(true);
            Field answer = Captcha.class.getDeclaredField("answer");
            answer.setAccessible(true);
            // Returns the answer of the most recent image, so it must be read again after a wrong
            // answer redraws the captcha.
            return (String) answer.get(captcha.get(purchase));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String fetch(String url) throws IOException {
        // Reads the whole body as UTF-8; try-with-resources closes the stream even when reading
        // throws.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void creditPurchaseAsksTheCaptchaAndTheServerTakesNoPayment() {
        PurchaseFragment purchase = buy("9127770020", 20000, "شطرنج ایرانی");
        View dialog = purchase.getView();
        // The price 9000 and the available credit 20000 show in the dialog, each followed by the
        // toman string. The credit text ends with a closing parenthesis.
        assertTrue(textsIn(dialog).contains("9000" + purchase.getString(R.string.toman)));
        assertTrue(textsIn(dialog).contains("20000" + purchase.getString(R.string.toman) + ")"));

        dialog.findViewById(R.id.credit).performClick();
        assertTrue(dialog.findViewById(R.id.password).isShown());
        ((EditText) dialog.findViewById(R.id.enterAnswer)).setText(captchaText(purchase));
        // Submits the credit purchase with the right captcha; the wait below ends when the dialog
        // is removed.
        dialog.findViewById(R.id.chargePurcahse).performClick();
        idleUntil(() -> !purchase.isAdded(), 10000);

        assertTrue(server().requestLog().contains("POST /api/billing/purchase/credit/com.example.chess"));
        // The server still holds 20000 after the purchase, so no payment was taken, and no toast
        // was shown on success.
        assertEquals(20000, server().creditOf("9127770020"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongCaptchaIsRefusedAndCreditShortOfThePriceIsTurnedDown() {
        PurchaseFragment purchase = buy("9127770021", 10000, "شطرنج ایرانی");
        View dialog = purchase.getView();
        dialog.findViewById(R.id.credit).performClick();
        // Prefixing 1 to the answer makes it wrong while keeping it digits only.
        String first = captchaText(purchase);
        ((EditText) dialog.findViewById(R.id.enterAnswer)).setText("1" + first);
        dialog.findViewById(R.id.chargePurcahse).performClick();
        assertEquals(purchase.getString(R.string.enter_captcha), ShadowToast.getTextOfLatestToast());
        // A wrong answer draws a new captcha and sends no request, so the old text can't be
        // reused.
        assertNotEquals(first, captchaText(purchase));
        assertEquals(0, count(server().requestLog(), "POST /api/billing/purchase/credit/com.example.chess"));

        // the credit was spent elsewhere after the dialog opened: the server's own check refuses
        server().setCredit("9127770021", 5000);
        ((EditText) dialog.findViewById(R.id.enterAnswer)).setText(captchaText(purchase));
        // The client-side check saw 10000 against the 9000 price and let the purchase through.
        // Only the server sees the new 5000, so its refusal shows the credit_not_enough toast and
        // the dialog closes.
        dialog.findViewById(R.id.chargePurcahse).performClick();
        idleUntil(() -> context().getString(R.string.credit_not_enough).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(purchase.isAdded());
    }

    @Test
    public void creditBelowThePriceOffersToIncreaseIt() {
        // 5000 is below the 9000 price, so the credit button opens the top-up dialog instead of
        // the password area.
        PurchaseFragment purchase = buy("9127770022", 5000, "شطرنج ایرانی");
        purchase.getView().findViewById(R.id.credit).performClick();
        IncreaseChargeFragment increase = showing(purchase.requireActivity(), IncreaseChargeFragment.class);
        assertNotNull(increase);
        assertFalse(purchase.getView().findViewById(R.id.password).isShown());
    }

    @Test
    public void bankPurchasePostsTheSamanFormAndComesBackThroughTheCallback() throws IOException {
        PurchaseFragment purchase = buy("9127770023", 0, "شطرنج ایرانی");
        purchase.getView().findViewById(R.id.bank).performClick();
        Dialog banks = ShadowDialog.getLatestDialog();
        // Both gateways are on in this test, so the bank list also shows the mellat choice.
        assertTrue(banks.findViewById(R.id.mellat).isShown());
        banks.findViewById(R.id.saman).performClick();

        GateWayFragment gateway = showing(purchase.requireActivity(), GateWayFragment.class);
        WebView web = gateway.getView().findViewById(R.id.webView);
        String form = shadowOf(web).getLastLoadData().data;
        assertTrue(form.contains("action=\"https://sep.shaparak.ir/Payment.aspx\""));
        // The form's Amount is 90000, while the dialog for this title showed a price of 9000 in
        // the credit test.
        assertTrue(form.contains("name=\"Amount\" value=\"90000\""));
        // RedirectUrl points back at the test server's saman callback path, and ResNum is the
        // server's reference: REF followed by digits.
        assertTrue(form.contains("name=\"RedirectUrl\" value=\"" + server().programHost() + "/api/billing/payment/callback/saman\""));
        assertTrue(form.matches("(?s).*name=\"ResNum\" value=\"REF\\d+\".*"));

        // the bank sends the user back to the market's callback page
        String callback = Config.SAMAN_BANK_RedirectUrl + "?State=OK";
        // Simulates the bank navigating to the callback. The assertion shows the web view then
        // loads that URL itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        assertEquals(callback, shadowOf(web).getLastLoadedUrl());
        // Fetching the callback directly returns the server's fixed notice page for that path.
        assertTrue(fetch(callback).contains("پرداخت در سرور جانشین انجام نمی‌شود."));

        // This is counted before the close, so the wait expects exactly one new purchased check
        // for the app.
        int checks = count(server().requestLog(), "GET /api/billing/purchased/com.example.chess");
        gateway.getView().findViewById(R.id.buttonClose).performClick();
        idleUntil(() -> count(server().requestLog(), "GET /api/billing/purchased/com.example.chess") == checks + 1, 10000);
        idleUntil(() -> !purchase.isAdded(), 10000);
        // After the purchased check the dialog closes, and the log holds a bank purchase post for
        // the app.
        assertTrue(server().requestLog().contains("POST /api/billing/purchase/com.example.chess"));
    }

    @Test
    public void aBankPurchaseWhoseDetailsAreNoLongerCachedFetchesThemWhenTheGatewayCloses() {
        PurchaseFragment purchase = buy("9127770027", 0, "شطرنج ایرانی");
        purchase.getView().findViewById(R.id.bank).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saman).performClick();
        GateWayFragment gateway = showing(purchase.requireActivity(), GateWayFragment.class);

        // The app is marked purchased and its cached details are dropped while the gateway is
        // open. Closing the gateway must then fetch the details from the server, and the count
        // taken first lets the wait look for exactly one new request.
        server().markPurchased("9127770027", "com.example.chess");
        LocalCache.remove("app-detail_com.example.chess");
        int details = count(server().requestLog(), "GET /api/apps/com.example.chess/new");
        gateway.getView().findViewById(R.id.buttonClose).performClick();
        idleUntil(() -> count(server().requestLog(), "GET /api/apps/com.example.chess/new") == details + 1, 10000);
    }

    @Test
    public void smsChargeAsksTheCaptchaThenTheOperatorCodeAndTheOperatorChargeIsRefused() {
        PurchaseFragment purchase = buy("9127770024", 0, "شطرنج ایرانی");
        View dialog = purchase.getView();
        dialog.findViewById(R.id.sms).performClick();
        // The SMS path asks for the captcha first, in its own field enterAnswer1.
        assertTrue(dialog.findViewById(R.id.check_captcha).isShown());
        ((EditText) dialog.findViewById(R.id.enterAnswer1)).setText(captchaText(purchase));
        dialog.findViewById(R.id.smsPurcahse).performClick();

        // The wait ends once the latest dialog has the confirm-code field, which appears after the
        // captcha is accepted.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.purchase_confirm_code) != null, 10000);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The bill line is the sure string formatted with the title and the price 9000.
        assertEquals(String.format(purchase.getString(R.string.sure), "شطرنج ایرانی", 9000),
                ((TextView) confirm.findViewById(R.id.bill)).getText().toString());
        ((EditText) confirm.findViewById(R.id.purchase_confirm_code)).setText(server().otpFor("9127770024"));
        // The OTP is read back from the server for this phone, as the user would receive it by
        // SMS. The server then refuses the charge, so the client shows failed_to_purchase.
        confirm.findViewById(R.id.ok).performClick();

        idleUntil(() -> context().getString(R.string.failed_to_purchase).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(server().requestLog().contains("POST /api/billing/charging/acceptOtp"));
    }

    @Test
    public void smsChargeIsOfferedOnlyToOperatorNumbersUpToItsPriceLimitAndChecksTheCaptcha() {
        PurchaseFragment racer = buy("9127770025", 0, "مسابقه در کویر");
        // This title is over the SMS price limit, so no sms option is offered.
        assertFalse(racer.getView().findViewById(R.id.sms).isShown());
        racer.dismiss();
        AccountManager.getInstance().clearLoginInfo();

        // A phone with another prefix belongs to another operator, so there is no sms option even
        // for the chess title.
        PurchaseFragment otherOperator = buy("9357770025", 0, "شطرنج ایرانی");
        assertFalse(otherOperator.getView().findViewById(R.id.sms).isShown());
        otherOperator.dismiss();
        AccountManager.getInstance().clearLoginInfo();

        PurchaseFragment chess = buy("9127770026", 0, "شطرنج ایرانی");
        View dialog = chess.getView();
        dialog.findViewById(R.id.sms).performClick();
        // A wrong answer must give the captcha toast and a new image. After 300 ms the server must
        // still hold no OTP for the phone, so no SMS was requested.
        String first = captchaText(chess);
        ((EditText) dialog.findViewById(R.id.enterAnswer1)).setText("1" + first);
        dialog.findViewById(R.id.smsPurcahse).performClick();
        assertEquals(chess.getString(R.string.enter_captcha), ShadowToast.getTextOfLatestToast());
        assertNotEquals(first, captchaText(chess));
        idleFor(300);
        assertEquals(null, server().otpFor("9127770026"));
    }
}
