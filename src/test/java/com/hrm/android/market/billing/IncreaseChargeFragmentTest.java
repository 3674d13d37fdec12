/*
 * Drives a credit top-up through the UI. A signed-in profile opens IncreaseChargeFragment, an
 * amount and a gateway are picked, and GateWayFragment must load a bank form built from the
 * server's charge answer. The second test switches gateways off on the server one at a time. It
 * then checks that the purchase dialog's bank list, the top-up dialog and the profile's credit
 * link follow those switches. The helpers come from PurchaseFragmentTest, LoginActivityTest and
 * ProfileFragmentTest.
 */
package com.hrm.android.market.billing;

import static com.hrm.android.market.billing.PurchaseFragmentTest.buy;
import static com.hrm.android.market.billing.PurchaseFragmentTest.showing;
import static com.hrm.android.market.login.LoginActivityTest.count;
import static com.hrm.android.market.profile.view.ProfileFragmentTest.profile;
import static com.hrm.android.market.profile.view.ProfileFragmentTest.signInByPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.hrm.android.market.R;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class IncreaseChargeFragmentTest extends MarketTestBase {

    /**
     * Gateway switches live on the shared server, so leaving one off would hide it from every
     * later test. The login is cleared for the same reason.
     */
    @After
    public void restore() {
        server().setGateway("bankSaman", true);
        server().setGateway("bankMellat", true);
        AccountManager.getInstance().clearLoginInfo();
    }

    @Test
    public void increaseCreditFromTheProfileGoesThroughTheGatewayAndRefetchesTheBalance() {
        signInByPhone("9127770030");
        MainActivity main = profile();
        main.findViewById(R.id.textViewCredit).performClick();
        IncreaseChargeFragment increase = showing(main, IncreaseChargeFragment.class);
        // The form assertion below shows that radio2 leads to an Amount of 100000 in the gateway
        // form.
        increase.getView().findViewById(R.id.radio2).performClick();
        increase.getView().findViewById(R.id.saman).performClick();

        GateWayFragment gateway = showing(main, GateWayFragment.class);
        WebView web = gateway.getView().findViewById(R.id.webView);
        String form = shadowOf(web).getLastLoadData().data;
        assertTrue(form.contains("action=\"https://sep.shaparak.ir/Payment.aspx\""));
        assertTrue(form.contains("name=\"Amount\" value=\"100000\""));
        assertTrue(server().requestLog().contains("POST /api/billing/payment/charge"));

        // This is counted before the close, so the wait below looks for exactly one new balance
        // fetch and not for any earlier fetch made when the profile opened.
        int refetches = count(server().requestLog(), "GET /api/users/current");
        gateway.getView().findViewById(R.id.buttonClose).performClick();
        idleUntil(() -> count(server().requestLog(), "GET /api/users/current") == refetches + 1, 10000);
        assertFalse(increase.isAdded());
        // Closing the gateway only refetches the balance; nothing was paid, so the server still
        // holds 0 credit for the phone.
        assertEquals(0, server().creditOf("9127770030"));
    }

    @Test
    public void onlyTheGatewaysTheServerHasOnAreOfferedAndMellatGetsTheReferenceOnly() {
        PurchaseFragment purchase = buy("9127770032", 0, "شطرنج ایرانی");
        purchase.getView().findViewById(R.id.bank).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mellat).performClick();
        GateWayFragment gateway = showing(purchase.requireActivity(), GateWayFragment.class);
        String form = shadowOf((WebView) gateway.getView().findViewById(R.id.webView)).getLastLoadData().data;
        assertTrue(form.contains("action=\"https://bpm.shaparak.ir/pgwchannel/startpay.mellat\""));
        // The mellat form carries a RefId of REF followed by digits, and no Amount field. The (?s)
        // flag lets .* run across the form's line breaks.
        assertTrue(form.matches("(?s).*name=\"RefId\" value=\"REF\\d+\".*"));
        assertFalse(form.contains("Amount"));
        // Each buy call signs in a new phone itself, so the account is cleared before the next
        // one.
        AccountManager.getInstance().clearLoginInfo();

        server().setGateway("bankMellat", false);
        PurchaseFragment again = buy("9127770033", 0, "شطرنج ایرانی");
        again.getView().findViewById(R.id.bank).performClick();
        Dialog banks = ShadowDialog.getLatestDialog();
        // The bank dialog is checked with isShown, but the top-up dialog is checked for GONE. A
        // switched-off gateway there must therefore leave the layout, not just turn invisible.
        assertTrue(banks.findViewById(R.id.saman).isShown());
        assertFalse(banks.findViewById(R.id.mellat).isShown());
        banks.dismiss();
        again.getView().findViewById(R.id.credit).performClick();
        IncreaseChargeFragment increase = showing(again.requireActivity(), IncreaseChargeFragment.class);
        assertTrue(increase.getView().findViewById(R.id.saman).isShown());
        assertEquals(View.GONE, increase.getView().findViewById(R.id.mellat).getVisibility());
        AccountManager.getInstance().clearLoginInfo();

        server().setGateway("bankSaman", false);
        signInByPhone("9127770034");
        MainActivity main = profile();
        main.findViewById(R.id.textViewCredit).performClick();
        // With both gateways off, tapping the credit link shows a toast instead of the top-up
        // dialog. The wait polls the latest toast for up to 10 s.
        idleUntil(() -> main.getString(R.string.no_gateway_for_increase_charge).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
