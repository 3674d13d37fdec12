/*
 * Tests the in-app billing service as another app sees it. bind creates the service and wraps its
 * binder in the IInAppBillingService stub, and call runs each binder call on a separate thread
 * while the main looper is idled. Buy intents returned by the service start BillingActivity, which
 * shows PurchaseFragment and then the bank GateWayFragment, and the server's purchase record
 * decides the result. Returned purchase data are verified against the server's billing public key
 * with SHA256withRSA. Every test signs out afterwards so the account does not carry over.
 */
package com.hrm.android.market.billing;

import static com.hrm.android.market.billing.PurchaseFragmentTest.showing;
import static com.hrm.android.market.profile.view.ProfileFragmentTest.signInByPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.hrm.android.market.R;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginActivity;
import com.hrm.android.market.testing.MarketTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class BillingActivityTest extends MarketTestBase {

    @After
    public void signOut() {
        AccountManager.getInstance().clearLoginInfo();
    }

    /** Another app bound to the market's billing service. */
    static IInAppBillingService bind() {
        // setupService creates the service. onBind with the service's action returns the binder,
        // and asInterface turns it into the client-side interface.
        InAppBillingService service = Robolectric.setupService(InAppBillingService.class);
        return IInAppBillingService.Stub.asInterface(
                service.onBind(new Intent("com.hrm.android.market.billing.InAppBillingService")));
    }

    /** Runs a call as the binder thread would, while the main looper delivers the answers. */
    static <T> T call(Callable<T> call) {
        // Holds either the call's value or its exception, so the test thread can raise the failure
        // after the worker thread ends.
        AtomicReference<Object> result = new AtomicReference<>();
        Thread binderThread = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                result.set(e);
            }
        });
        binderThread.start();
        // The test thread idles the main looper, where the answers are delivered, until the worker
        // ends or 30 seconds pass.
        idleUntil(() -> !binderThread.isAlive(), 30000);
        if (result.get() instanceof Exception) {
            throw new AssertionError((Exception) result.get());
        }
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /**
     * True only when the Base64-decoded signature is a valid SHA256withRSA signature of the UTF-8
     * bytes of data under the server's billing key.
     */
    static boolean verifies(String data, String signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(server().billingPublicKey());
        verifier.update(data.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.getDecoder().decode(signature));
    }

    @Test
    public void anotherAppBuysAnItemThroughTheServiceAndGetsTheSignedPurchaseBack() throws Exception {
        signInByPhone("9127770040");
        IInAppBillingService billing = bind();
        // In the billing API's codes, 0 means success, 1 user canceled, 3 billing unavailable, 4
        // item unavailable, 6 error, 7 already owned and 8 not owned.
        assertEquals(0, (int) call(() -> billing.isBillingSupported(3, "com.example.sudoku", "inapp")));
        Bundle skus = new Bundle();
        skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList("hint_pack", "no_ads")));
        Bundle details = call(() -> billing.getSkuDetails(3, "com.example.sudoku", "inapp", skus));
        assertEquals(2, details.getStringArrayList("DETAILS_LIST").size());

        Bundle buy = call(() -> billing.getBuyIntent(3, "com.example.sudoku", "hint_pack", "inapp", "order-7"));
        assertEquals(0, buy.getInt("RESPONSE_CODE"));
        Intent buyIntent = shadowOf((PendingIntent) buy.getParcelable("BUY_INTENT")).getSavedIntent();
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, buyIntent).setup().get();

        PurchaseFragment purchase = showing(activity, PurchaseFragment.class);
        // A click listener on the bank option marks that the purchase screen has finished loading.
        idleUntil(() -> purchase.getView().findViewById(R.id.bank).hasOnClickListeners(), 10000);
        // The price shown is 3000 with the toman unit, while the gateway form below posts an
        // Amount of 30000, ten times the shown figure.
        assertTrue(find(purchase.getView(), "3000" + activity.getString(R.string.toman)) != null);
        purchase.getView().findViewById(R.id.bank).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saman).performClick();
        GateWayFragment gateway = showing(activity, GateWayFragment.class);
        assertTrue(shadowOf((WebView) gateway.getView().findViewById(R.id.webView)).getLastLoadData().data
                .contains("name=\"Amount\" value=\"30000\""));

        // the bank took the payment: the server now holds the purchase
        server().markSkuPurchased("9127770040", "com.example.sudoku", "hint_pack");
        // Closing the gateway makes the activity ask the server. Because the purchase is now
        // recorded, the activity finishes with RESULT_OK and signed purchase data.
        gateway.getView().findViewById(R.id.buttonClose).performClick();
        idleUntil(activity::isFinishing, 20000);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getIntExtra("RESPONSE_CODE", -1));
        String data = result.getStringExtra("INAPP_PURCHASE_DATA");
        assertEquals("hint_pack", new JSONObject(data).getString("productId"));
        assertTrue(verifies(data, result.getStringExtra("INAPP_DATA_SIGNATURE")));
        // The purchase request carries apiVersion 3 and the developer payload given to
        // getBuyIntent.
        assertTrue(server().requestLog().stream().anyMatch(r -> r.startsWith(
                "POST /api/billing/apps/com.example.sudoku/purchase/sku/hint_pack?apiVersion=3&developerPayload=order-7")));

        // A null continuation token asks for the owned items from the start.
        Bundle owned = call(() -> billing.getPurchases(3, "com.example.sudoku", "inapp", null));
        assertEquals(0, owned.getInt("RESPONSE_CODE"));
        assertEquals(Arrays.asList("hint_pack"), owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
        String token = new JSONObject(owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0)).getString("purchaseToken");
        // The purchase token from the owned list is consumed with code 0.
        assertEquals(0, (int) call(() -> billing.consumePurchase(3, "com.example.sudoku", token)));
    }

    @Test
    public void theServiceMapsTheServersAnswersToBillingResponseCodes() {
        IInAppBillingService billing = bind();
        // Subscriptions are unsupported for this app and API version 2 is rejected, both giving 3,
        // while another package supports subscriptions. Signed out, an unknown sku and
        // getPurchases both give 4.
        assertEquals(3, (int) call(() -> billing.isBillingSupported(3, "com.example.sudoku", "subs")));
        assertEquals(3, (int) call(() -> billing.isBillingSupported(2, "com.example.sudoku", "inapp")));
        assertEquals(0, (int) call(() -> billing.isBillingSupported(3, "com.example.dictionary", "subs")));
        assertEquals(4, call(() -> billing.getBuyIntent(3, "com.example.sudoku", "gold", "inapp", "")).getInt("RESPONSE_CODE"));
        assertEquals(4, call(() -> billing.getPurchases(3, "com.example.sudoku", "inapp", null)).getInt("RESPONSE_CODE"));

        signInByPhone("9127770041");
        server().markSkuPurchased("9127770041", "com.example.sudoku", "no_ads");
        // Buying an sku already owned gives 7, and consuming an unknown token gives 6.
        assertEquals(7, call(() -> billing.getBuyIntent(3, "com.example.sudoku", "no_ads", "inapp", "")).getInt("RESPONSE_CODE"));
        assertEquals(6, (int) call(() -> billing.consumePurchase(3, "com.example.sudoku", "no-such-token")));
    }

    @Test
    public void buyingNeedsALoginBackingOutIsUserCanceledAndAnUnpaidGatewayIsNotOwned() {
        IInAppBillingService billing = bind();
        // The same buy intent is reused for all three activities below.
        Intent buyIntent = shadowOf((PendingIntent) call(() -> billing.getBuyIntent(3, "com.example.sudoku", "hint_pack", "inapp", ""))
                .getParcelable("BUY_INTENT")).getSavedIntent();
        BillingActivity signedOut = Robolectric.buildActivity(BillingActivity.class, buyIntent).setup().get();
        // While signed out, the activity starts LoginActivity with the billing marker and the sku,
        // then finishes.
        Intent login = shadowOf(signedOut).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("billing", login.getStringExtra(LoginActivity.CURRENT_ACTIVITY));
        assertEquals("hint_pack", login.getStringExtra(PurchaseUtil.KEY_SKU));
        assertTrue(signedOut.isFinishing());

        signInByPhone("9127770042");
        BillingActivity backedOut = Robolectric.buildActivity(BillingActivity.class, buyIntent).setup().get();
        // Backing out of the purchase dialog finishes the activity with code 1, user canceled.
        showing(backedOut, PurchaseFragment.class).getDialog().onBackPressed();
        assertTrue(backedOut.isFinishing());
        assertEquals(1, shadowOf(backedOut).getResultIntent().getIntExtra("RESPONSE_CODE", -1));

        BillingActivity unpaid = Robolectric.buildActivity(BillingActivity.class, buyIntent).setup().get();
        PurchaseFragment purchase = showing(unpaid, PurchaseFragment.class);
        idleUntil(() -> purchase.getView().findViewById(R.id.bank).hasOnClickListeners(), 10000);
        purchase.getView().findViewById(R.id.bank).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mellat).performClick();
        // Closing the gateway with no purchase recorded on the server finishes with code 8, not
        // owned.
        showing(unpaid, GateWayFragment.class).getView().findViewById(R.id.buttonClose).performClick();
        idleUntil(unpaid::isFinishing, 20000);
        assertEquals(8, shadowOf(unpaid).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
    }
}
