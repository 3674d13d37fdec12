/*
 * Checks that the install is reported only on the first splash launch, and that the main screen
 * shows the credit the server holds for the user.
 */
package com.hrm.android.market.Activity;

import static org.junit.Assert.assertEquals;

import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InstallReportAndCreditTest extends SignedInNewerTestBase {

    @Test
    public void theFirstLaunchReportsTheInstallAndLaterLaunchesDoNot() {
        long before = server().marketInstallReports();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil(() -> server().marketInstallReports() == before + 1, 20000);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The second splash gets a fixed pause, because there is no new report to wait for; the
        // count must still be one above the start.
        idleFor(2000);
        assertEquals(before + 1, server().marketInstallReports());
    }

    @Test
    public void mainShowsTheUsersCreditFromTheServer() {
        String phone = "09126000601";
        // Signing in once first lets the credit be set on the server; the second sign-in reads the
        // new amount.
        startSignedIn(phone, null);
        server().setCredit(phone, 25000);
        MainActivity main = startSignedIn(phone, null);
        idleUntil(() -> showsText(main, "میزان اعتبار: 25000 تومان"), 20000);
    }
}
