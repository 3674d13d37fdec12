/*
 * Drives the credit payment dialog end to end for a signed-in user. A deep link opens a video or
 * app details screen, and the server's credit for that phone is then set. A tap on the play or
 * action button must raise a CreditPaymentDialog showing exactly that balance. Paying from credit
 * must reach the server only when the balance covers the price. Paying online must either hand a
 * bank URL to Chrome or, when no Chrome activity resolves, show an error toast; in both cases the
 * dialog closes.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.NewerScreens;
import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.details.AppDetailsFragment;
import app.details.VideoDetailsFragment;

public class CreditPaymentDialogTest extends SignedInNewerTestBase {

    // A device refuses to start an activity nothing answers.
    @Before
    public void startingNeedsAnActivity() {
        // With activity checks on, an intent that no registered activity resolves is not simply
        // recorded as started. The first test therefore registers Chrome before paying online, and
        // the second leaves it out.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /**
     * Registers a Chrome package whose activity answers default-category VIEW intents for http
     * data. An explicit-package VIEW intent aimed at Chrome then resolves under the activity
     * check.
     */
    private void installChrome() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.chrome";
        PackageManager pm = context().getPackageManager();
        shadowOf(pm).installPackage(info);
        ComponentName browser = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
        shadowOf(pm).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(pm).addIntentFilterForActivity(browser, filter);
    }

    /**
     * Reads whichever dialog was shown last, fresh on every call, so the helpers always see the
     * current dialog rather than a cached one.
     */
    private static Dialog payment() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the dialog has no such view.
        return ((TextView) payment().findViewById(id)).getText().toString();
    }

    @Test
    public void aVideoShowsTheBalancePaysFromItAndOpensTheBankPageInChrome() {
        String phone = "09121210051";
        installChrome();
        MainActivity main = startSignedIn(phone, link("https://appstore.example/movies/city-lights"));
        // The details must finish loading, with the 15000 price drawn, before the credit is
        // changed and the play button is tapped.
        idleUntil(() -> showsText(main, "15000 " + main.getString(R.string.tooman)), 20000);
        // 20000 covers the 15000 price, so the dialog's credit check passes and the purchase
        // request is sent.
        server().setCredit(phone, 20000);
        VideoDetailsFragment video = (VideoDetailsFragment) NewerScreens.shown(main);

        NewerScreens.tapAndDraw(video.playButton, () -> payment() instanceof CreditPaymentDialog);
        String balance = "20000 " + main.getString(R.string.toman_currency);
        // The dialog fetches the balance itself. Waiting for the 20000 figure proves it read the
        // credit set after the screen loaded.
        idleUntil(() -> text(R.id.textViewCreditAmount).equals(balance), 10000);

        payment().findViewById(R.id.payWithCredit).performClick();
        // The click works asynchronously, so only the logged POST proves the credit path actually
        // ran.
        idleUntil(() -> server().requestLog().contains("POST /api/billing/movie_purchase/credit/city-lights"), 10000);
        // the stand-in takes no payment: the credit stays and the dialog stays open for another way
        idleFor(300);
        assertEquals(20000, server().creditOf(phone));
        assertTrue(payment().isShowing());

        // the first option pays the order in mode 2
        payment().findViewById(R.id.firstOption).performClick();
        payment().findViewById(R.id.payOnline).performClick();
        // This pops the recorded intent. It is null if nothing was started, and the next assert
        // would then throw.
        Intent bank = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        assertEquals("com.android.chrome", bank.getPackage());
        // Expected URL: base URL, then the movie bank path with mode 2, the slug, and the user
        // token read at assert time.
        assertEquals(server().baseUrl() + "/api/v2/purchase/movie/bank/2/city-lights/" + AvvalMarket.appManager.getUserToken(),
                bank.getDataString());
        assertFalse(payment().isShowing());
    }

    @Test
    public void anAppDearerThanTheBalanceIsRefusedAndWithoutChromeTheBankPageSaysSo() {
        String phone = "09121210052";
        MainActivity main = startSignedIn(phone, link("https://appstore.example/apps/com.example.dictionary"));
        // On the app screen the price is joined to the install_app label with no space, unlike the
        // video screen.
        idleUntil(() -> showsText(main, "15000" + main.getString(R.string.install_app)), 20000);
        // 14999 is one toman below the 15000 price, so the refusal is checked right at the
        // boundary.
        server().setCredit(phone, 14999);
        ((AppDetailsFragment) NewerScreens.shown(main)).actionButton.performClick();
        String balance = "14999 " + main.getString(R.string.toman_currency);
        idleUntil(() -> text(R.id.textViewCreditAmount).equals(balance), 10000);

        payment().findViewById(R.id.payWithCredit).performClick();
        // The refusal is decided locally: the toast is already there straight after the click,
        // with no idling.
        assertEquals(main.getString(R.string.notEnoughCredit), ShadowToast.getTextOfLatestToast());
        idleFor(300);
        // Even after idling, no credit purchase request may reach the server.
        assertFalse(server().requestLog().contains("POST /api/v2/purchase/credit/com.example.dictionary"));

        payment().findViewById(R.id.payOnline).performClick();
        // Chrome was never registered, so the launch cannot resolve. The toast reports this, yet
        // the dialog still closes.
        assertEquals(main.getString(R.string.error_open_chrome), ShadowToast.getTextOfLatestToast());
        assertFalse(payment().isShowing());
    }
}
