/*
 * Tests the incentive packages screen opened by the home shortcut. Each row opens a phone dialog,
 * and its button opens the purchase page in Chrome with the phone appended to
 * ConstHelper.URL_BUY_INCENTIVE_PACKAGES. The dialog comes prefilled with the signed-in phone. An
 * 11-digit number loses its leading zero, while other lengths are sent as typed.
 */
package app.ui.fragments;

import static com.hrm.android.market.testing.NewerScreens.clickText;
import static com.hrm.android.market.testing.NewerScreens.shown;
import static com.hrm.android.market.testing.NewerScreens.tapAndDraw;
import static com.hrm.android.market.testing.MarketTestBase.textsIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.NewerScreens;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MenuFragmentTest extends MarketTestBase {

    /**
     * Reassigned before every test, with the packages screen already shown.
     */
    private MainActivity main;

    @Before
    public void openIncentivePackages() {
        main = NewerScreens.mainAs("09121111111");
        idleUntil(() -> showsText(main, "پرفروش‌ها"), 20000);
        tapAndDraw(main.findViewById(R.id.btn_buy_incentive_pkg), () -> shown(main) instanceof MenuFragment);
    }

    private Intent buy(Dialog dialog) {
        // Clicks the dialog's button and pops the started intent. It asserts Chrome is the target
        // and returns the intent for URL checks.
        dialog.findViewById(R.id.button).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.chrome", page.getPackage());
        return page;
    }

    @Test
    public void aPackageIsBoughtOnTheWebPageForThePhoneWithoutItsLeadingZero() {
        clickText(main, main.getString(R.string.internet_incentive_packages));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("09121111111", ((EditText) dialog.findViewById(R.id.phoneInput)).getText().toString());
        // For example, the prefilled 11-digit number is sent as its last 10 digits.
        assertEquals(ConstHelper.URL_BUY_INCENTIVE_PACKAGES + "9121111111", buy(dialog).getDataString());
    }

    @Test
    public void operatorRowsAskForThePhoneAndSendOtherLengthsAsTyped() {
        clickText(main, "بسته‌های روزانه‌ی ایرانسل");
        Dialog daily = ShadowDialog.getLatestDialog();
        // The daily row uses the daily title. Buying from it closes the dialog.
        assertTrue(textsIn(daily.getWindow().getDecorView()).contains(main.getString(R.string.input_dialog_title_daily)));
        assertEquals(ConstHelper.URL_BUY_INCENTIVE_PACKAGES + "9121111111", buy(daily).getDataString());
        assertFalse(daily.isShowing());

        clickText(main, "بسته‌های همراه اول");
        Dialog operator = ShadowDialog.getLatestDialog();
        assertTrue(textsIn(operator.getWindow().getDecorView()).contains(main.getString(R.string.input_dialog_title)));
        ((EditText) operator.findViewById(R.id.phoneInput)).setText("9351234567");
        assertEquals(ConstHelper.URL_BUY_INCENTIVE_PACKAGES + "9351234567", buy(operator).getDataString());
    }
}
